/*
 * Star-rating row: a horizontal LinearLayout of star ImageViews plus an optional score TextView
 * that shows a score and can let the user set one by touch. reloadStar builds the children and
 * must run before setScore or any touch, since both read the star array and image ids it stores.
 * displayScoreText and fontSize are read inside reloadStar, so their setters take effect only when
 * called before it.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class AppraiseWidget extends LinearLayout implements View.OnTouchListener{
	private ImageView[] starImgViews;
	private TextView scoreTextView;
	private boolean supportAppraise;
	private boolean displayScoreText;
	private int[] starImgResIds;
	private float score;
	//分数是否取整小数，1代表取整数，2代表保留1位小数（如2.0）...... 以此类推
	private int precisionVal = 1;
	//字体大小
	private int fontSize = R.dimen.font_size_14;
	private String scoreTextLabel = StringUtil.getText(R.string.score);
	//分数放大倍数，用于无星场景(或者少星场景)
	private float increaseVal = 1.0f;

	public AppraiseWidget(Context context) {
		super(context);
		layout();
	}

	public AppraiseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout();
	}

	public AppraiseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layout();
	}

	private void layout() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setOnTouchListener(this);
	}

	/**
	 * 重新加载星级，需要在外部对此控件最后调用一次
	 * @param starImgResIds， 显示星级的资源图片id，长度为2时顺序为：暗、亮；长度为3时顺序为：暗、半亮、亮
	 * @param starCount, 星级个数
	 * @param starWidth, 星图片宽
	 * @param starHeight, 星图片高
	 * @param starMargin, 星与星之间间隙
	 * @param textColorId, 文本颜色id
	 * @param textMargin, 文本与星之间间隙
	 */
	public final void reloadStar(final int[] starImgResIds, final int starCount,
			final int starWidth, final int starHeight, final int starMargin, final int textColorId, final int textMargin){
		this.starImgResIds = starImgResIds;
		if(this.getChildCount() > 0){
			this.removeAllViews();
		}
		// Every star starts on image index 0, the unlit one. Only stars after the first get the
		// left margin, and the score text is added last.
		starImgViews = new ImageView[starCount];
		for(int i = 0; i < starCount; i++){
			starImgViews[i] = new ImageView(getContext());
			starImgViews[i].setBackgroundResource(starImgResIds[0]);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(starWidth, starHeight);
			layoutParams.leftMargin = (i == 0 ? 0 : starMargin);
			addView(starImgViews[i], layoutParams);
		}
		scoreTextView = new TextView(getContext());
		ViewProcessUtil.setTextColor(scoreTextView, textColorId);
		ViewProcessUtil.setTextSizeByDip(scoreTextView, fontSize);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = textMargin;
		scoreTextView.setVisibility(displayScoreText ? View.VISIBLE : View.GONE);
		addView(scoreTextView, layoutParams);
	}

	public void setSupportAppraise(boolean supportAppraise){
		this.supportAppraise = supportAppraise;
	}

	public void setDisplayScoreText(boolean diaplayScoreText){
		this.displayScoreText = diaplayScoreText;
	}

	/**
	 * 设置字体大小
	 * @param fontSize 如R.dimen.font_size_14
	 */
	public void setFontSize(int fontSize){
		this.fontSize = fontSize;
	}

	/**
	 * 设置分数文字描述
	 */
	public void setScoreTextLabel(String scoreTextLabel){
		this.scoreTextLabel = scoreTextLabel;
	}

	public void setIncreaseVal(float increaseVal){
		this.increaseVal = increaseVal;
	}

	public float getScore(){
		return this.score;
	}

	public void setScore(final float score){
		this.score = score;
		// Stars are filled from score / increaseVal while the text shows the raw score; e.g. score
		// 80 with increaseVal 20 lights 4 stars and prints 80.
		final float updateScore = score / this.increaseVal;
		for(int i = 0; i < starImgViews.length; i++){
			if(starImgResIds.length == 3){
				// With three images, 2.3 gives full, full, half, dark for stars 0 to 3. A value
				// exactly at i + 0.5 shows half.
				starImgViews[i].setBackgroundResource(starImgResIds[updateScore > i ? (updateScore > i + 0.5f ? 2 : 1) : 0]);
			}else{
				// With two images the value is truncated first, so 2.7 lights only the first two
				// stars.
				starImgViews[i].setBackgroundResource(starImgResIds[(int)updateScore > i ? 1 : 0]);
			}
		}
		if(displayScoreText){
		  scoreTextView.setText(StringUtil.getStrFromFloat(score, precisionVal) + scoreTextLabel);
		}
	}

	/**
	 * 设置分数精度
	 * @param precisionVal，1代表取整， 2代表保留1位小数...... i代表保留i-1位小数
	 */
	public void setPrecisionVal(final int precisionVal){
		this.precisionVal = precisionVal;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		// Rating happens only when enabled, and only for down, move and up. Returning true for
		// these keeps the whole gesture coming to this view; other actions return false.
		if(!supportAppraise || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)){
			return false;
		}
		// Raw X is compared with each star's on-screen left edge, so both sides are in screen
		// coordinates.
		final float touchX = event.getRawX();
		boolean needCleanScore = true;
		for(int i = 0; i < starImgViews.length; i++){
			int[] xy = new int[2];
			starImgViews[i].getLocationOnScreen(xy);
			if(starImgResIds.length == 3){ //半星打分
				// Half-star mode example: stars 40px wide from x=100 with no margin, touch at 150.
				// Star 0 becomes full (score 1), star 1 half (score 1.5), and star 2 onward dark.
				// The score ends at 1.5 * increaseVal because the last star reached sets it.
				if(touchX < xy[0]){
					starImgViews[i].setBackgroundResource(starImgResIds[0]);
					continue;
				}
				if(touchX <= xy[0] + starImgViews[i].getWidth() / 2.0f){
					needCleanScore = false;
					score = (i + 0.5f) * this.increaseVal;
					starImgViews[i].setBackgroundResource(starImgResIds[1]);
				}else{
					needCleanScore = false;
					score = (i + 1.0f) * this.increaseVal;
					starImgViews[i].setBackgroundResource(starImgResIds[2]);
				}
			}else{ //整星打分
				// Whole-star mode lights a star only once the touch passes its midpoint; a touch
				// at 130 in the layout above lights star 0 only, giving 1 * increaseVal.
				if(touchX <= xy[0] + starImgViews[i].getWidth() / 2.0f){
					starImgViews[i].setBackgroundResource(starImgResIds[0]);
					continue;
				}else{
					needCleanScore = false;
					score = (i + 1.0f) * this.increaseVal;
					starImgViews[i].setBackgroundResource(starImgResIds[1]);
				}
			}
		}
		// If no star was reached, e.g. a touch left of the first star, the score resets to 0.
		if(needCleanScore){
			score = 0;
		}
		if(displayScoreText){
		  scoreTextView.setText(StringUtil.getStrFromFloat(score, precisionVal) + scoreTextLabel);
		}
		return true;
	}
}
