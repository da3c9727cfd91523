/*
 * Shows one view per adapter item in a ViewFlipper, lets the user drag sideways to reveal the
 * neighbouring item and fling to it, and can advance pages on a timer. setBaseAdapter builds every
 * child view up front. While a finger drags, onTouch scrolls the current child and puts a freshly
 * built copy of the neighbour in a FrameLayout beneath the flipper. On release it either animates
 * to the neighbour with showNext/showPrevious or animates both views back. The flipper's
 * setDisplayedChild override wraps the index, keeps currentPageNumber in step and fires the view
 * and page listeners. isAnimating blocks a new drag while a transition runs, and isPlaying records
 * whether auto-play should resume after a drag or jump.
 */
package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

@SuppressLint({"NewApi", "ResourceAsColor","ClickableViewAccessibility"})
public class FlingGallery extends RelativeLayout implements View.OnTouchListener {
	private BaseAdapter baseAdapter;
	private ViewFlipper viewFlipper;
	private FrameLayout bottomFrameLayout;
	private View currentView,nextView;
	// bottomFrameIndex is the adapter position whose view sits in bottomFrameLayout, or -1 when
	// none, so a drag builds a neighbour only when its target position changes; currentPageNumber
	// is -1 while there are no pages.
	private int bottomFrameIndex = -1,currentPageNumber = -1;
	// Width and height given to each flipper child's FrameLayout.LayoutParams; the default -1
	// equals MATCH_PARENT.
	private int layoutParamsWidthMode = -1,layoutParamsHeightMode = -1;
	// Controls which views setBaseAdapter reports to onCurrentViewChangedListener as it builds
	// them: with 2, positions 0, 1 and 2 and the last two positions are reported.
	private int befLoadExtraViewCount = 2;
	// minMoveDistance is the drag length needed to change page on release; viewOffset is the gap,
	// as a fraction of the width, kept between the current view and its neighbour while dragging
	// and sliding.
	private float rawX,rawY,currentMovedDistance,minMoveDistance = BaseApplication.getWidth(40),viewOffset = 0.005f;
	private OnCurrentViewChangedListener onCurrentViewChangedListener;
	private OnPageChangedListener onPageChangedListener;
	private OnGalleryClickListener onGalleryClickListener;
	// leftMove true means a leftward drag advances to the next page; movedAble records whether the
	// current gesture began while no animation ran; stopMove turns dragging off.
	private boolean isAnimating,isPlaying,leftMove = true,movedAble,stopMove;
	// Length of every slide and snap-back animation; milliseconds is the auto-play interval handed
	// to the flipper.
	private long durationMillis = 256;
	private int milliseconds = 3000;

	public FlingGallery(Context context) {
		super(context);
		layout(context);
	}

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout(context);
	}

	public FlingGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layout(context);
	}
	
	// The bottom layer is added first and the flipper over it, so a neighbour view placed beneath
	// shows where the current child has been scrolled aside.
	private final void layout(Context context){
		setOnTouchListener(this);
		// 底层
		bottomFrameLayout = new FrameLayout(context);
		RelativeLayout.LayoutParams bottomFrameLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bottomFrameLayoutParam.addRule(CENTER_IN_PARENT);
		addView(bottomFrameLayout,bottomFrameLayoutParam);
		viewFlipper = new ViewFlipper(context) {
			@Override
			public void onDetachedFromWindow() {
				// If the superclass detach throws, the exception is swallowed and, with auto-play
				// on, flipping is restarted, then the standard forward slides are reinstalled.
				try {
					super.onDetachedFromWindow();
				} catch (Exception ex) {
					if (isPlaying && isFlipping()) {
						stopFlipping();
					}
					if (isPlaying && !isFlipping()) {
						setInAnimation(null);
						setOutAnimation(null);
						startFlipping();
						setInAnimation(getInMoveAnimation(0,true));
						setOutAnimation(getOutMoveAnimation(0,true));
					}
				}
			}
			@Override
			public void setDisplayedChild(final int whichChild) {
				// showNext/showPrevious can pass one past either end; wrapping keeps
				// currentPageNumber a valid child index, e.g. with 5 pages 5 becomes 0 and -1
				// becomes 4.
				currentPageNumber = getRealPageNumber(whichChild);
				if(onCurrentViewChangedListener != null && viewFlipper.getChildCount() > currentPageNumber){
					onCurrentViewChangedListener.onCurrentViewChanged(viewFlipper.getChildAt(currentPageNumber),currentPageNumber);
				}
				super.setDisplayedChild(currentPageNumber);
				if(onPageChangedListener != null){
					onPageChangedListener.onPageChanged(currentPageNumber);
				}
			}
		};
		RelativeLayout.LayoutParams viewFlipperParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewFlipperParam.addRule(CENTER_IN_PARENT);
		addView(viewFlipper,viewFlipperParam);
	}

	// Builds the entering child's slide. With a zero fraction it starts one width plus viewOffset
	// away on the side set by showNext and leftMove (next with leftMove comes from the right);
	// otherwise it starts at -fraction, where the dragged neighbour was left, so motion continues
	// from the finger.
	private final Animation getInMoveAnimation(final float scrollXRelativePersent, final boolean showNext) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());
		TranslateAnimation translateAnimation = null;
		if(scrollXRelativePersent == 0){
			translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, showNext ? (!leftMove ? -1.0f -viewOffset :  1.0f +viewOffset) : (leftMove ? -1.0f -viewOffset :  1.0f +viewOffset),
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		}else{
			translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -scrollXRelativePersent, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		}
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// When the entering child lands, the neighbour copy in the bottom layer is
				// discarded and auto-play, paused by the drag, is restarted.
				if (bottomFrameLayout.getChildCount() > 0) {
					bottomFrameLayout.removeAllViews();
				}
				if (isPlaying && !viewFlipper.isFlipping()) {// 执行播放
					if(scrollXRelativePersent != 0){// 恢复设置
						viewFlipper.setInAnimation(null);
						viewFlipper.setOutAnimation(null);
					}
					viewFlipper.startFlipping();
					// After a drag the standard forward slides are reinstalled so timed flips do
					// not reuse the drag offsets.
					if(scrollXRelativePersent != 0){// 恢复设置
						viewFlipper.setInAnimation(getInMoveAnimation(0,true));
						viewFlipper.setOutAnimation(getOutMoveAnimation(0,true));
					}
				}
				isAnimating = false;
			}
		});
		translateAnimation.setDuration(durationMillis);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	// Builds the leaving child's slide out by one width; after a drag the end point is shortened
	// by the fraction already scrolled, e.g. 0.3 slides to -0.7, since scrollTo has already moved
	// the content 0.3 widths. The scroll is reset at the end so the view is at rest when shown
	// again.
	private final Animation getOutMoveAnimation(final float scrollXRelativePersent, final boolean showNext) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());
		TranslateAnimation translateAnimation = null;
		if(scrollXRelativePersent == 0){
			translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, (showNext ? leftMove : !leftMove) ? -1.0f : 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		}else{
			translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, scrollXRelativePersent > 0.0f ? scrollXRelativePersent - 1.0f : 1.0f + scrollXRelativePersent, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		}
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}
			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if(currentView != null) {
					currentView.scrollTo(0, 0);
				}
			}
		});
		translateAnimation.setDuration(durationMillis);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	// Snap-back for the current child: its scroll is cleared at once and the translation starts at
	// -fraction, so the content stays where the finger left it and decelerates to rest.
	private final Animation getBackInAnimation(final float scrollXRelativePersent) {
		if(currentView != null) {
			currentView.scrollTo(0, 0);
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -scrollXRelativePersent, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setDuration(durationMillis);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}
			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
			}
		});
		return translateAnimation;
	}

	// Slides the bottom-layer neighbour from its dragged spot back off-screen on its own side,
	// then empties the bottom layer.
	private final Animation getBackOutAnimation(final float scrollXRelativePersent) {
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, scrollXRelativePersent > 0.0f ? scrollXRelativePersent - 1.0f : 1.0f + scrollXRelativePersent, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setDuration(durationMillis);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (bottomFrameLayout.getChildCount() > 0) {
					bottomFrameLayout.removeAllViews();
				}
			}
		});
		return translateAnimation;
	}
	public final int getCurrentPageNumber() {
		return currentPageNumber;
	}
	// Rebuilds every child from the adapter, pausing auto-play during the rebuild and resuming it
	// after; with a null or empty adapter the flipper stays empty and the page is -1. Each view is
	// made with no convertView and no parent.
	public final void setBaseAdapter(BaseAdapter baseAdapter) {
		this.baseAdapter = baseAdapter;
		viewFlipper.setInAnimation(getInMoveAnimation(0,true));
		viewFlipper.setOutAnimation(getOutMoveAnimation(0,true));
		if (isPlaying && viewFlipper.isFlipping()) {
			viewFlipper.stopFlipping();
		}
		if (viewFlipper.getChildCount() > 0) {
			viewFlipper.removeAllViews();
		}
		if (baseAdapter != null && baseAdapter.getCount() > 0) {
			for (int i = 0; i < baseAdapter.getCount(); i++) {
				View view = baseAdapter.getView(i, null, null);
				viewFlipper.addView(view,new FrameLayout.LayoutParams(layoutParamsWidthMode,layoutParamsHeightMode));
				if (onCurrentViewChangedListener != null) {
					if (i < (befLoadExtraViewCount + 1) || (baseAdapter.getCount() - i) < (befLoadExtraViewCount + 1)) {
						onCurrentViewChangedListener.onCurrentViewChanged(view, i);
					}
				}
			}
			if (baseAdapter.getCount() > 0) {
				// Starts at 0, the child the flipper shows after the views are reloaded.
				// It is -1 whenever there are no pages.
				currentPageNumber = 0;
			}
		}else{
			currentPageNumber = -1;
		}
		if (isPlaying && !viewFlipper.isFlipping()) {
			viewFlipper.startFlipping();
		}
	}

	public final BaseAdapter getBaseAdapter() {
		return baseAdapter;
	}

	public void setLayoutParamsWidthMode(int layoutParamsWidthMode) {
		this.layoutParamsWidthMode = layoutParamsWidthMode;
	}
	public void setLayoutParamsHeightMode(int layoutParamsHeightMode) {
		this.layoutParamsHeightMode = layoutParamsHeightMode;
	}

	public final void setBefLoadExtraViewCount(int befLoadExtraViewCount) {
		this.befLoadExtraViewCount = befLoadExtraViewCount;
	}

	public final int getBefLoadExtraViewCount() {
		return befLoadExtraViewCount;
	}

	public final void setMinMoveDistance(float minMoveDistance) {
		// The value passes through BaseApplication.getWidth before it is stored, as the default 40
		// does.
		this.minMoveDistance = BaseApplication.getWidth(minMoveDistance);
	}
	public final void setViewOffset(float viewOffset) {
		this.viewOffset = viewOffset;
	}

	// The default animations are rebuilt because their directions depend on leftMove.
	public final void setLeftMove(boolean leftMove) {
		this.leftMove = leftMove;
		viewFlipper.setInAnimation(getInMoveAnimation(0,true));
		viewFlipper.setOutAnimation(getOutMoveAnimation(0,true));
	}

	public final void setStopMove(boolean stopMove) {
		this.stopMove = stopMove;
	}
	
	public final void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}
	
	public final void setFlipInterval(int milliseconds) {
		this.milliseconds = milliseconds;
		viewFlipper.setFlipInterval(this.milliseconds);
	}
	
	public final void setOnCurrentViewChangedListener(OnCurrentViewChangedListener onCurrentViewChangedListener) {
		this.onCurrentViewChangedListener = onCurrentViewChangedListener;
	}

	public final void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}

	public final void setOnGalleryClickListener(
			OnGalleryClickListener onGalleryClickListener) {
		this.onGalleryClickListener = onGalleryClickListener;
	}
	
	// Wraps by one adapter length only, so results are valid for inputs from -count to 2*count-1;
	// the adapter must be set. With 4 pages, -1 gives 3 and 4 gives 0.
	public final int getRealPageNumber(final int pageNumber){
		int page = pageNumber;
		if (page < 0) {
			page += baseAdapter.getCount();
		} else if (page >= baseAdapter.getCount()) {
			page -= baseAdapter.getCount();
		}
		return page;
	}
	
	public final View getFlipperChildView(int page){
		return baseAdapter != null && baseAdapter.getCount() > 0 ? viewFlipper.getChildAt(getRealPageNumber(page)) : null;
	}
	
	// Direction is chosen so a step across the wrap reads as adjacent: from 0 to the last page
	// slides backwards, from the last page to 0 slides forwards, otherwise a larger index slides
	// forwards. Without animation the slides are installed only after the jump so later flips
	// animate; paused auto-play restarts with forward slides.
	public final void setPageNumber(int page,boolean isAnima) {
		int realPage = getRealPageNumber(page);
		if (realPage != currentPageNumber) {
			if (isPlaying && viewFlipper.isFlipping()) {// 先停掉播放 再设置当前
				viewFlipper.stopFlipping();
			}
			boolean showNext = false;
			if (realPage > currentPageNumber 
					&& !(currentPageNumber == 0 && realPage + 1 == baseAdapter.getCount()) 
					|| (currentPageNumber + 1 == baseAdapter.getCount() && realPage == 0)) {
				showNext = true;
			}
			viewFlipper.setInAnimation(isAnima ? getInMoveAnimation(0,showNext): null);
			viewFlipper.setOutAnimation(isAnima ? getOutMoveAnimation(0,showNext) : null);
			viewFlipper.setDisplayedChild(realPage);
			// 恢复设置
			if(!isAnima) {
				viewFlipper.setInAnimation(getInMoveAnimation(0,showNext));
				viewFlipper.setOutAnimation(getOutMoveAnimation(0,showNext));
			}
			if (isPlaying && !viewFlipper.isFlipping()) {// 执行播放
				viewFlipper.setInAnimation(null);
				viewFlipper.setOutAnimation(null);
				viewFlipper.startFlipping();
				viewFlipper.setInAnimation(getInMoveAnimation(0,true));
				viewFlipper.setOutAnimation(getOutMoveAnimation(0,true));
			}
		}
	}

	// Handles a drag only when dragging is on and there are at least two pages; returns false
	// otherwise, and for a down that lands during an animation, which then leaves the whole
	// gesture unhandled.
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = true;
		if(!stopMove && baseAdapter != null && baseAdapter.getCount() > 1){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				movedAble = !isAnimating;
				if(movedAble){
					rawX = event.getRawX();
					rawY = event.getRawY();
					if (isPlaying && viewFlipper.isFlipping()) {
						viewFlipper.stopFlipping();
					}
					return consume;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (movedAble) {
					// A positive distance means the finger moved left; it is clamped to 95% of the
					// flipper width, e.g. a 1000 px flipper allows ±950.
					currentMovedDistance = rawX - event.getRawX();
					final float maxDeistance = viewFlipper.getWidth() * 0.95f;
					currentMovedDistance = Math.abs(currentMovedDistance) > maxDeistance ? (currentMovedDistance > 0 ? maxDeistance : -maxDeistance) : currentMovedDistance;
					if (Math.abs(currentMovedDistance) >= BaseApplication.getWidth(4)) {
						// Leftward drag with leftMove targets currentPageNumber + 1, wrapped; a
						// rightward drag targets the page before.
						int changedPosition = getRealPageNumber(currentPageNumber + (currentMovedDistance > 0 ? (leftMove ? 1 : -1) : (leftMove ? -1 : 1)));
						// The neighbour is built only when the target changes, e.g. when the drag
						// reverses; it is a new adapter view, separate from the flipper's child at
						// that position.
						if(changedPosition != bottomFrameIndex){
							nextView = baseAdapter.getView(changedPosition, null, null);
							nextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
							if (bottomFrameLayout.getChildCount() > 0) {
								bottomFrameLayout.removeAllViews();
							}
							bottomFrameLayout.addView(nextView);
							if (onCurrentViewChangedListener != null) {
								onCurrentViewChangedListener.onCurrentViewChanged(nextView, changedPosition);
							}
							bottomFrameIndex = changedPosition;
						}
						currentView = viewFlipper.getChildAt(currentPageNumber);
						currentView.scrollTo((int)(currentMovedDistance), 0);
						// The neighbour is placed one width plus viewOffset beyond the current
						// view on the side the drag exposes, so both move together.
						if(nextView != null){
							if(currentMovedDistance > 0){
								nextView.scrollTo((int) (currentMovedDistance - bottomFrameLayout.getWidth() - viewOffset * bottomFrameLayout.getWidth()), 0);
							}else{
								nextView.scrollTo((int) (currentMovedDistance + bottomFrameLayout.getWidth() + viewOffset * bottomFrameLayout.getWidth()), 0);
							}
						}
					} else {
						// Below the small threshold both views are returned to zero scroll.
						if(currentView != null) {
							currentView.scrollTo(0, 0);
						}
						if(nextView != null){
							nextView.scrollTo(0, 0);
						}
					}
					return consume;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (movedAble) {
					currentMovedDistance = rawX - event.getRawX();
					final boolean canceled = event.getAction() == MotionEvent.ACTION_CANCEL;
					// A release within a small radius of the down point counts as a tap on the
					// current page; a cancel never does.
					if((float) Math.hypot(currentMovedDistance, rawY - event.getRawY()) < BaseApplication.getWidth(4) 
							&& onGalleryClickListener != null && !canceled){
						onGalleryClickListener.onGalleryClicked(currentPageNumber);
					}
					final float maxDeistance = viewFlipper.getWidth() * 0.95f;
	                currentMovedDistance = Math.abs(currentMovedDistance) > maxDeistance ? (currentMovedDistance > 0 ? maxDeistance : -maxDeistance) : currentMovedDistance;
					// A long enough release turns both views' scroll fractions into animation
					// start points and moves one page; the entering animation's end empties the
					// bottom layer and restarts auto-play.
					if (!canceled && Math.abs(currentMovedDistance) >= minMoveDistance) {
						bottomFrameIndex = -1;
						viewFlipper.setInAnimation(getInMoveAnimation((float)(nextView == null ? 0 : nextView.getScrollX()) / bottomFrameLayout.getWidth(),true));
						viewFlipper.setOutAnimation(getOutMoveAnimation((float)(currentView == null ? 0 : currentView.getScrollX()) / viewFlipper.getWidth(),true));
						if (currentMovedDistance > 0.0f) {
							if (leftMove) {
								viewFlipper.showNext();
							}else {
								viewFlipper.showPrevious();
							}
						} else {
							if (leftMove) {
								viewFlipper.showPrevious();
							}else {
								viewFlipper.showNext();
							}
						}
					}else {// 复位
						// Otherwise the current child animates back from its scroll; re-selecting
						// the same child applies that animation and fires the page listeners
						// again, unless auto-play restarts instead.
						bottomFrameIndex = -1;
						viewFlipper.setInAnimation(currentView == null || currentView.getScrollX() == 0 ? null : getBackInAnimation((float)currentView.getScrollX() / viewFlipper.getWidth()));
						viewFlipper.setOutAnimation(null);
						if(isPlaying && !viewFlipper.isFlipping()){
							viewFlipper.startFlipping();
						}else {// 恢复设置
							viewFlipper.setDisplayedChild(currentPageNumber);
						}
						if(nextView != null && nextView.getScrollX() != 0){
							nextView.startAnimation(getBackOutAnimation((float)nextView.getScrollX() / bottomFrameLayout.getWidth()));
						}
						// The forward slides are reinstalled for timed flips and later gestures.
						viewFlipper.setInAnimation(getInMoveAnimation(0,true));
						viewFlipper.setOutAnimation(getOutMoveAnimation(0,true));
					}
					return consume;
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	// Needs at least two pages; isPlaying then makes drags and jumps resume auto-play once they
	// finish.
	public final void startFlipping(){
		if(!isPlaying && baseAdapter != null && baseAdapter.getCount() > 1){
			isPlaying = true;
			if(!viewFlipper.isFlipping()){
				viewFlipper.startFlipping();
			}
		}
	}

	public final void stopFlipping(){
		if(isPlaying){
			isPlaying = false;
			if(viewFlipper.isFlipping()){
				viewFlipper.stopFlipping();
			}
		}
	}
	// setPageNumber wraps the index, so next from the last page goes to page 0.
	public final void showNext(){
		setPageNumber(currentPageNumber + 1, true);
	}
	
	public final void showPrevious(){
		setPageNumber(currentPageNumber - 1, true);
	}
	
	public final boolean isFlipping() {
		return viewFlipper.isFlipping();
	}

	public interface OnPageChangedListener {
		void onPageChanged(int pageNumber);
	}
	public interface OnCurrentViewChangedListener {
		void onCurrentViewChanged(View currentView, int currentPageNumber);
	}
	public interface OnGalleryClickListener {
		void onGalleryClicked(int pageNumber);
	}
}
