/*
 * Shows a vertical column of text rows that the user drags or flings to step a current value up or
 * down, like a picker wheel. A subclass calls layout with a row count and row height, and then
 * initCurrentScrollVal fills the rows with values around the current one. Touch events go through
 * a GestureDetector. A drag moves the row layout by a sub-row offset and rewrites the row texts
 * each time a whole row is passed, while a spare hidden row shows the value sliding in at the
 * edge. On release, or when a fling's timed steps run out, the offset either snaps forward to the
 * next row through a background task or animates back to rest, and the listener hears each change
 * of the current value.
 */
package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll Select View.<br>
 * 1.Onetime velocity added raw y = BaseApplication.getWidth(10).<br>
 * 2.One velocity scroll count = 5.<br>
 * 3.Max velocity scroll count = 25.<br>
 * 4.Velocity scroll speed = 50.<br>
 * 5.Animation play duration = 260.<br>
 * 
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "ClickableViewAccessibility" })
public class ScrollSelectView extends FrameLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {
	protected float animDuration = 260;
	protected float oneTimeVelocityAddedRawY = BaseApplication.getWidth(10);
	protected float veloScrollCount = 5;
	protected int maxVeloScrollCount = 25;
	protected long veloScrollSpeed = 50;

	protected int colorBlack;
	protected int colorGray1;
	protected int colorGray2;

	public LinearLayout scrollViewLayout;
	public LinearLayout replaceView;
	public TextView[] scrollViews;

	protected GestureDetector gestureDetector;
	protected Handler mHandler;
	protected Runnable veloScrollRunnable;
	protected UpAnimAsyncTask upAnimAsyncTask;

	// Drag positions are in the doubled coordinate from getRawYVal. movedRawY is downRawY minus
	// the latest position, so it is positive when the finger moves up. downRawY is advanced by
	// whole rows as they are committed, so movedRawY stays under one row after each step.
	protected float downRawY;
	protected float movedRawY;
	// Extra offset added by each fling step, so a fling keeps moving the rows while the touch
	// point stays fixed; stopVelocityScroll resets it to zero.
	protected float velocityAddedRawY;

	protected int currentScrollVal;
	protected int sunScrollViewCount;
	protected float sunScrollViewHeight;
	// Drags shorter than this change nothing, and releases below it reset at once.
	protected float minMoveDistance;

	protected OnScrollChangedListener onScrollChangedListener;

	public ScrollSelectView(Context context) {
		super(context);
	}

	public ScrollSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Must run before the row and touch methods, since it creates the detector, the handler and
	// both row layouts they use. The colour fields should already be set, because createText reads
	// them.
	protected void layout(Context context, int sum, float height) {
		gestureDetector = new GestureDetector(context, this);
		mHandler = new Handler();

		this.sunScrollViewCount = sum;
		this.sunScrollViewHeight = height;

		minMoveDistance = sunScrollViewHeight / oneTimeVelocityAddedRawY;

		createReplacedView(context);
		createScrolledView(context);
	}

	protected TextView createText(Context context, int colorResId) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) sunScrollViewHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getWidth(18));
		tv.setTextColor(context.getResources().getColor(colorResId));
		return tv;
	}

	protected void createReplacedView(Context context) {
		if (replaceView != null) {
			removeView(replaceView);
		}
		replaceView = new LinearLayout(context);
		replaceView.setGravity(Gravity.CENTER_HORIZONTAL);
		replaceView.setOrientation(LinearLayout.VERTICAL);
		replaceView.setVisibility(GONE);
		addView(replaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		replaceView.addView(createText(context, colorGray1));
	}

	protected void createScrolledView(Context context) {
		String[] items = null;
		// Rebuilding keeps the texts of the old rows, so the row count must not exceed the one
		// they were built with.
		if (scrollViewLayout != null) {
			items = new String[sunScrollViewCount];
			for (int i = 0; i < sunScrollViewCount; i++) {
				items[i] = ((TextView) scrollViewLayout.getChildAt(i)).getText().toString();
			}

			removeView(scrollViewLayout);
		}
		scrollViewLayout = new LinearLayout(context);
		scrollViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		scrollViewLayout.setOrientation(LinearLayout.VERTICAL);
		scrollViewLayout.setOnTouchListener(this);
		addView(scrollViewLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Offset from the current value to the value just above the top row. With 5 rows it is -3,
		// so the rows hold offsets -2..2: the middle row (offset 0) is black, its neighbours use
		// colorGray2 and the rest colorGray1. With 4 rows it is -2, giving -1..2.
		int replaceScrollVal = -(sunScrollViewCount / 2 + sunScrollViewCount % 2);
		scrollViews = new TextView[sunScrollViewCount];
		for (int i = 0; i < sunScrollViewCount; i++) {
			int changedVal = replaceScrollVal + i + 1;
			scrollViews[i] = createText(context,
					changedVal == 0 ? colorBlack : (Math.abs(changedVal) < 2 ? colorGray2 : colorGray1));

			if (items != null) {
				scrollViews[i].setText(items[i]);
			}

			scrollViewLayout.addView(scrollViews[i]);
		}
	}

	protected boolean limitTouch() {
		return true;
	}

	// Doubles the finger movement and adds the fling offset; every touch position used by the
	// scrolling code passes through here.
	protected float getRawYVal(float rawYVal) {
		return 2 * rawYVal + velocityAddedRawY;
	}

	// Text shown for a value. scrollSelect reads row values back from their texts through
	// getScrollIntVal, so overriding one of the two requires overriding the other, keeping the
	// number as the text before its first space.
	protected String getScrollResultVal(int scrollVal) {
		return scrollVal + " #";
	}

	protected int getScrollIntVal(String scrollVal) {
		return Integer.valueOf(scrollVal.substring(0, scrollVal.indexOf(" ")));
	}

	protected int getScrollVal(int currentScrollVal, int scrollVal) {
		return currentScrollVal + scrollVal;
	}

	// Rewrites all row texts and the spare row from the given value without touching the scroll
	// offsets; the listener is told only when needListener is true.
	public final void initCurrentScrollVal(int currentScrollVal, boolean needListener) {
		this.currentScrollVal = currentScrollVal;

		int replaceScrollVal = -(sunScrollViewCount / 2 + sunScrollViewCount % 2);
		TextView tv = (TextView) replaceView.getChildAt(0);
		tv.setText(getScrollResultVal(getScrollVal(currentScrollVal, replaceScrollVal)));
		for (int i = 0; i < sunScrollViewCount; i++) {
			scrollViews[i].setText(getScrollResultVal(getScrollVal(currentScrollVal, replaceScrollVal + i + 1)));
		}
		if (needListener && onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, currentScrollVal, getScrollResultVal(currentScrollVal));
		}
	}

	public final int getCurrentScrollVal() {
		return this.currentScrollVal;
	}

	public final void setAnimDuration(float animDuration) {
		this.animDuration = animDuration;
	}

	public final void setOneTimeVelocityAddedRawY(float oneTimeVelocityAddedRawY) {
		this.oneTimeVelocityAddedRawY = oneTimeVelocityAddedRawY;
	}

	public final void setVeloScrollCount(float veloScrollCount) {
		this.veloScrollCount = veloScrollCount;
	}

	public final void setMaxVeloScrollCount(int maxVeloScrollCount) {
		this.maxVeloScrollCount = maxVeloScrollCount;
	}

	public final void setVeloScrollSpeed(long veloScrollSpeed) {
		this.veloScrollSpeed = veloScrollSpeed;
	}

	public final void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	// Called on every touch down. It drops pending fling steps and cancels a running snap task,
	// whose onCancelled resets the offsets; with no running task it resets them here. The fling
	// offset is zeroed before onDown reads the new down position through getRawYVal.
	public final void stopVelocityScroll() {
		if (veloScrollRunnable != null) {
			mHandler.removeCallbacks(veloScrollRunnable);
			veloScrollRunnable = null;
		}
		if (upAnimAsyncTask != null && upAnimAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			upAnimAsyncTask.cancel(true);
		} else {
			rebackScrollVal();
		}

		velocityAddedRawY = 0;
		downRawY = 0;
		movedRawY = 0;
	}

	// Moves the rows to match a touch position in the doubled coordinate.
	private final void scrollSelect(float rawYVal) {
		movedRawY = downRawY - rawYVal;
		if (!limitTouch()) {
			return;
		}
		if (Math.abs(movedRawY) >= minMoveDistance) {
			if (Math.abs(movedRawY) >= sunScrollViewHeight) {
				// Counts the whole rows passed, truncated toward zero. With rows 100 high and
				// movedRawY 250, scrollSize is 2: every row value and the current value rise by 2
				// and the listener is called. downRawY then moves by 200, so movedRawY becomes 50.
				int scrollSize = (int) (movedRawY / sunScrollViewHeight);
				for (int i = 0; i < sunScrollViewCount; i++) {
					String scrollResultVal = scrollViews[i].getText().toString().trim();
					int scrollIntVal = getScrollVal(getScrollIntVal(scrollResultVal), scrollSize);
					scrollViews[i].setText(getScrollResultVal(scrollIntVal));
				}
				int nextScrollVal = getScrollVal(currentScrollVal, scrollSize);
				if (nextScrollVal != currentScrollVal) {
					currentScrollVal = nextScrollVal;
					if (onScrollChangedListener != null) {
						onScrollChangedListener.onScrollChanged(this, currentScrollVal,
								getScrollResultVal(currentScrollVal));
					}
				}
				downRawY -= scrollSize * sunScrollViewHeight;
				movedRawY = downRawY - rawYVal;
			}
			if (Math.abs(movedRawY) >= minMoveDistance) {
				scrollViewLayout.scrollTo(0, (int) movedRawY);
				TextView tv = (TextView) replaceView.getChildAt(0);
				// The spare row shows the value entering at the edge: the one below the bottom row
				// when moving up, the one above the top row when moving down.
				int replaceScrollVal = getScrollVal(currentScrollVal,
						movedRawY > 0 ? (sunScrollViewCount / 2 + 1) : -(sunScrollViewCount / 2 + sunScrollViewCount % 2));
				tv.setText(getScrollResultVal(replaceScrollVal));
				if (replaceView.getVisibility() == GONE) {
					replaceView.setVisibility(VISIBLE);
				}
				// Places the spare row's text just outside the shifted rows. With 5 rows of 100
				// and movedRawY 30, it scrolls to -470, putting the text at y 470 under the last
				// row. With movedRawY -30, it scrolls to 70, leaving 30 px of it visible at the
				// top.
				replaceView.scrollTo(0, (int) (movedRawY > 0 ? -(sunScrollViewHeight * sunScrollViewCount - movedRawY)
						: sunScrollViewHeight + movedRawY));
			} else {
				rebackScrollVal();
			}
		}
	}

	// Clears the sub-row offset and hides the spare row; the row texts keep the committed values.
	private final void rebackScrollVal() {
		scrollViewLayout.scrollTo(0, 0);
		replaceView.setVisibility(GONE);
		replaceView.scrollTo(0, 0);
	}

	// Runs on release and at the end of a fling. Whole rows still pending are committed first. A
	// remainder of at least half a row is finished by UpAnimAsyncTask, a smaller one slides back,
	// and one under minMoveDistance resets at once.
	private final void setUpScrollSelect(float rawYVal) {
		if (limitTouch() && Math.abs(movedRawY) >= sunScrollViewHeight) {
			scrollSelect(rawYVal);
		}
		if (limitTouch()) {
			if (Math.abs(movedRawY) >= sunScrollViewHeight / 2.0f) {
				upAnimAsyncTask = new UpAnimAsyncTask(rawYVal);
				upAnimAsyncTask.execute();
				return;
			} else if (Math.abs(movedRawY) >= minMoveDistance) {
				// TranslateAnimation values are fractions of each view's own height. The layout
				// starts from its current scroll offset turned into a translation and ends at
				// rest. The spare row slides to its off-screen position and is hidden when done.
				returnTouchUpAnim(scrollViewLayout,
						(float) (0.0f - scrollViewLayout.getScrollY()) / scrollViewLayout.getHeight(), 0, false);
				returnTouchUpAnim(replaceView, (float) (0.0f - replaceView.getScrollY()) / replaceView.getHeight(),
						(movedRawY > 0 ? sunScrollViewHeight * sunScrollViewCount : -sunScrollViewHeight)
								/ replaceView.getHeight(),
						true);
				return;
			}
		}
		rebackScrollVal();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int actionId = event.getAction();
		// The detector runs first, so on ACTION_UP onFling can set veloScrollRunnable before the
		// check below; a fling then does its own snap when its steps run out.
		boolean returnObj = gestureDetector.onTouchEvent(event);
		switch (actionId) {
		case MotionEvent.ACTION_UP:
			if (veloScrollRunnable == null) {
				setUpScrollSelect(getRawYVal(event.getRawY()));
			}
			break;
		}
		return returnObj;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		stopVelocityScroll();
		downRawY = getRawYVal(e.getRawY());
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scrollSelect(getRawYVal(e2.getRawY()));
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// Only flings faster than 600 px/s count. The step count is (|velocityY| - 600) divided by
		// a row height over veloScrollCount, capped so the total extra travel is at most
		// maxVeloScrollCount rows. With rows 100 high and veloScrollCount 5, a fling of 1600 gives
		// 1000 / 20 = 50 steps.
		if (limitTouch() && Math.abs(velocityY) > 600) {

			int temVeloScrollVal = (int) ((Math.abs(velocityY) - 600) / (sunScrollViewHeight / veloScrollCount));

			int maxVeloScrollVal = (int) (maxVeloScrollCount * sunScrollViewHeight / oneTimeVelocityAddedRawY);

			final int veloScrollVal = temVeloScrollVal > maxVeloScrollVal ? maxVeloScrollVal : temVeloScrollVal;
			if (veloScrollVal > 0) {

				final float fillRowYVal = e2.getRawY();

				veloScrollRunnable = new Runnable() {
					private int hasScrolledCount;

					@Override
					public void run() {
						// Each step moves the offset by one increment in the fling's direction and
						// replays the fixed fling position, so scrollSelect sees movement without
						// new touches.
						velocityAddedRawY += velocityY > 0 ? oneTimeVelocityAddedRawY : -oneTimeVelocityAddedRawY;
						scrollSelect(getRawYVal(fillRowYVal));

						hasScrolledCount++;
						// Later steps are delayed by getVeloScrollSpeed. After the last step the
						// remainder is snapped and the runnable is cleared, so ACTION_UP handling
						// works again.
						if (limitTouch() && hasScrolledCount < veloScrollVal) {
							mHandler.postDelayed(this, getVeloScrollSpeed(hasScrolledCount, veloScrollVal));
						} else {
							setUpScrollSelect(getRawYVal(fillRowYVal));
							veloScrollRunnable = null;
						}
					}
				};
				mHandler.post(veloScrollRunnable);
			}
		}
		return false;
	}

	private final void returnTouchUpAnim(final View animView, float fromYValue, float toYValue,
			final boolean hidView) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration((long) animDuration);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The translation's starting value already reproduces the scroll offset, so
				// clearing the offset here keeps the view from showing it twice.
				animView.scrollTo(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hidView) {
					animView.setVisibility(GONE);
				}
			}
		});
		animView.startAnimation(anim);
	}

	private final long getVeloScrollSpeed(int hasScrolledCount, int veloScrollVal) {

		// slow down linearly over the last fifth of the velocity scroll
		if (((float) hasScrolledCount) / veloScrollVal >= 0.8f) {
			// Works out to 20·speed·count/steps − 15·speed, which is 1× the speed at 80% and 5× at
			// the last step; with speed 50 the delay climbs from 50 ms to 250 ms.
			return (long) ((4 * veloScrollSpeed) / (0.19999999f * veloScrollVal) * hasScrolledCount
					+ (veloScrollSpeed - 4 * veloScrollSpeed) / 0.19999999f);
		} else {
			return veloScrollSpeed;
		}
	}

	// Snaps a partial drag forward to the next row. The background thread computes a decelerating
	// series of distances and sleeps 10 ms between them, while each published distance moves the
	// rows on the UI thread through scrollSelect.
	private class UpAnimAsyncTask extends AsyncTask<Integer, Float, Integer> {
		private float upRawYVal;
		private final float timeInterval;
		private float allScrollHeight;

		public UpAnimAsyncTask(float upRawYVal) {
			this.timeInterval = 10f;
			this.upRawYVal = upRawYVal;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Remaining distance to a full row: with rows 100 high and movedRawY 60 or -60, it is
			// 40.
			allScrollHeight = movedRawY > 0 ? (sunScrollViewHeight - movedRawY) : (sunScrollViewHeight + movedRawY);

			List<Float> scrolledHeightList = new ArrayList<Float>();
			// Constant deceleration from speed 2D/T down to zero over animDuration T, so s(t) =
			// v·t − a·t²/2 reaches D at t = T; with T 260 and a 10 ms interval there are 26
			// samples.
			float a = allScrollHeight * 2 / (animDuration * animDuration), v = allScrollHeight / animDuration * 2;
			for (float rt = timeInterval; rt <= animDuration; rt += timeInterval) {
				float scrolledHeight = v * rt - a * rt * rt / 2;
				if (!scrolledHeightList.contains(scrolledHeight)) {
					scrolledHeightList.add(scrolledHeight);
				}
			}
			// Float rounding can leave the last sample just off D, so D is appended to make sure
			// the row is completed.
			if (!scrolledHeightList.contains(allScrollHeight)) {
				scrolledHeightList.add(allScrollHeight);
			}

			for (Float scrolledHeight : scrolledHeightList) {
				publishProgress(scrolledHeight);
				try {
					// A cancel(true) from stopVelocityScroll interrupts this sleep, which ends the
					// loop.
					Thread.sleep((long) timeInterval);
				} catch (Exception e) {
					return 0;
				}
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			float scrolledHeight = values[0];
			// Shifts the release position further in the drag's direction by the distance covered
			// so far, so the offset grows toward a full row and scrollSelect commits it.
			scrollSelect(upRawYVal + (movedRawY > 0 ? -scrolledHeight : scrolledHeight));
		}

		@Override
		protected void onPostExecute(Integer result) {
			rebackScrollVal();

		}

		@Override
		protected void onCancelled() {
			rebackScrollVal();
		}
	}

	// Called whenever the current value changes by drag, fling or snap, and by
	// initCurrentScrollVal when asked, with the value and its display text.
	public static interface OnScrollChangedListener {
		/**
		 * @param scrollSelectView
		 *            - ScrollSelectView
		 * @param scrollVal
		 *            - current scroll value
		 * @param scrollValResult
		 *            - current scroll value result
		 */
		public void onScrollChanged(ScrollSelectView scrollSelectView, int scrollVal, String scrollValResult);
	}
}
