/*
 * Shows the question categories, lets the user pick one, and submits the question text received
 * from AskQuestionEditActivity. onCreate shows a loading dialog and fetches the catalog list
 * asynchronously. loadKnowQuestionCatalogView then builds one inflated widget per top-level
 * catalog, with a collapsed panel of child buttons laid out three per row. Clicks go through
 * onClick, which keeps the selected top-level and second-level buttons in two fields. playPackAnim
 * uses those fields to expand or collapse panels. Submit sends the id of the most specific
 * selection together with the text.
 */
package com.calledor.lms.client.activity.knowquestion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.ResponseResult;

import java.util.List;

/**
 * 选择问题所属分类界面
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "RtlHardcoded", "InflateParams" })
public class ChoiceQuesCategoryActivity extends LearnMateActivity implements View.OnClickListener {

	// Computed once when the activity object is constructed, through getWidth, and reused for
	// every size below. dp_20 also serves as a panel's collapsed height and as the marker for the
	// smaller corner radius.
	private final int dp_4 = this.getWidth(4);
	private final int dp_6 = this.getWidth(6);
	private final int dp_10 = this.getWidth(10);
	private final int dp_12 = this.getWidth(12);
	private final int dp_18 = this.getWidth(18);
	private final int dp_20 = this.getWidth(20);
	private final int dp_32 = this.getWidth(32);
	private final int dp_84 = this.getWidth(84);
	private final int dp_296 = this.getWidth(296);

	private TextView headTextView;
	private Button rightTopBtn;
	// playPackAnim animates the panel next to this button, so this field must point at the right
	// button before each call.
	private Button currentOneCatalogBtn;// 当前选中的一级分类按钮
	private Button currentTowCatalogBtn;// 当前选中的二级分类按钮
	// A single drawable instance shared by every collapsed panel; expanded panels get a new
	// drawable sized to their content.
	private BitmapDrawable oldBitmapDrawable;// 收缩状态的背景图
	private LayoutInflater layoutInflater;
	private LinearLayout categoryContentLayout;
	private String questionContent;
	private DataDownloadDialog dataDownloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_ques_category);

		// Built before any panel exists, because loadKnowQuestionCatalogView assigns it to each
		// new panel.
		oldBitmapDrawable = this.getTowKnowCategoryBitmapDrawable(dp_20);

		layoutInflater = LayoutInflater.from(this);

		// Held until submit, where it is sent unchanged together with the chosen catalog id.
		questionContent = this.getIntent().getStringExtra(AskQuestionEditActivity.QUESTION_CONTENT_EXTRA);

		headTextView = (TextView) this.findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.choiceCategoryTitle);

		this.findViewById(R.id.getBackBtnId).setOnClickListener(this);

		rightTopBtn = (Button) this.findViewById(R.id.rightTopBtnId);
		ViewProcessUtil.setTextColor(rightTopBtn, R.color.white);
		rightTopBtn.setText(R.string.submit);
		rightTopBtn.setPadding(0, 0, 0, 0);
		rightTopBtn.setBackgroundResource(R.drawable.orange_btn);
		RelativeLayout.LayoutParams rightTopParams = (RelativeLayout.LayoutParams) rightTopBtn.getLayoutParams();
		rightTopParams.width = this.getWidth(69);
		rightTopParams.height = dp_32;
		rightTopParams.rightMargin = dp_6;
		rightTopBtn.setLayoutParams(rightTopParams);
		rightTopBtn.setOnClickListener(this);

		categoryContentLayout = (LinearLayout) this.findViewById(R.id.categoryContentLayoutId);

		// 获取在线知问分类列表
		if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
			dataDownloadDialog = new DataDownloadDialog(this, true);
			dataDownloadDialog.show();
			// Each callback closes the loading dialog first, so the dialog does not stay over the
			// built list or over an error. onError and onCanceled then fall through to
			// MyCallBack's own handling.
			dataDownloadDialog.addAsyncTask(communication.getKnowQuestionCatalogList(new MyCallBack<List<Catalog>>() {

				@Override
				public void onCall(List<Catalog> catalogList) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					loadKnowQuestionCatalogView(catalogList);
				}

				@Override
				public void onError(Throwable t) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					super.onError(t);
				}

				@Override
				public void onCanceled(String object) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					super.onCanceled(object);
				}
			}, true));
		}

	}

	/**
	 * 生成指定高度的白色圆角背景图（高度为收缩高度时圆角较小）
	 * 
	 * @param height
	 * @return
	 */
	private BitmapDrawable getTowKnowCategoryBitmapDrawable(int height) {
		// Draws a fully opaque white bitmap dp_296 wide and the requested height, which ImageUtil
		// then rounds.
		Bitmap bitMap = Bitmap.createBitmap(dp_296, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitMap);
		canvas.drawARGB(255, 255, 255, 255);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
				ImageUtil.getRoundRectBitmap(bitMap, height == dp_20 ? dp_4 : dp_6, 3, true));
		// The source bitmap is recycled once ImageUtil has produced the bitmap that the drawable
		// wraps.
		bitMap.recycle();
		return bitmapDrawable;
	}

	/**
	 * 根据分类加载分类视图
	 * 
	 * @param catalogList
	 */
	private void loadKnowQuestionCatalogView(List<Catalog> catalogList) {
		// A null or empty list leaves categoryContentLayout untouched, so no categories appear.
		if (!ListUtil.isEmpty(catalogList)) {
			for (Catalog catalog : catalogList) {
				RelativeLayout knowCategoryMainLayout = (RelativeLayout) layoutInflater.inflate(R.layout.know_category_widget, null, false);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height of its
				// content.
				LinearLayout.LayoutParams knowCategoryMainParams = new LinearLayout.LayoutParams(-1, -2);
				knowCategoryMainParams.topMargin = dp_12;
				categoryContentLayout.addView(knowCategoryMainLayout, knowCategoryMainParams);

				Button oneKnowCategoryBtn = (Button) knowCategoryMainLayout.findViewById(R.id.oneKnowCategoryBtnId);
				// The Catalog tag is how onClick tells category buttons apart from the back and
				// submit buttons, and where submit reads the id.
				oneKnowCategoryBtn.setTag(catalog);
				oneKnowCategoryBtn.setText(catalog.getText());
				oneKnowCategoryBtn.setOnClickListener(this);

				LinearLayout towKnowCategoryContent = (LinearLayout) knowCategoryMainLayout.findViewById(R.id.towKnowCategoryContentId);
				towKnowCategoryContent.setBackgroundDrawable(oldBitmapDrawable);// 布局默认为收缩状态

				Catalog[] childrenCatalogs = catalog.getChildren();
				if (childrenCatalogs != null && childrenCatalogs.length > 0) {
					int childrenLen = childrenCatalogs.length;
					LinearLayout towKnowCategoryLineLayout;
					LinearLayout.LayoutParams towKnowCategoryLineParams;
					LinearLayout.LayoutParams towKnowCategoryParams;
					Button towKnowCategoryBtn;
					Catalog childrenCatalog;
					for (int i = 0; i < childrenLen; i++) {
						childrenCatalog = childrenCatalogs[i];

						// Every third child starts a new hidden horizontal row; the other children
						// go into the panel's last child, which relies on rows being the only
						// children. For 7 children, indexes 0, 3 and 6 open rows holding 3, 3 and
						// 1 buttons.
						if (i % 3 == 0) {
							towKnowCategoryLineLayout = new LinearLayout(this);
							towKnowCategoryLineLayout.setOrientation(LinearLayout.HORIZONTAL);
							towKnowCategoryLineLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							towKnowCategoryLineLayout.setVisibility(View.GONE);
							towKnowCategoryLineParams = new LinearLayout.LayoutParams(-2, -2);
							// Only the first row gets a dp_18 top margin, and every row gets a
							// dp_18 bottom margin; playPackAnim's height formula adds up exactly
							// these.
							towKnowCategoryLineParams.setMargins(0, i == 0 ? dp_18 : 0, 0, dp_18);
							towKnowCategoryContent.addView(towKnowCategoryLineLayout, towKnowCategoryLineParams);
						} else {
							towKnowCategoryLineLayout = (LinearLayout) towKnowCategoryContent.getChildAt(towKnowCategoryContent.getChildCount() - 1);
						}

						towKnowCategoryBtn = new Button(this);
						ViewProcessUtil.setTextColor(towKnowCategoryBtn, R.color.hint_1);
						ViewProcessUtil.setTextSizeByDip(towKnowCategoryBtn, R.dimen.font_size_14);
						towKnowCategoryBtn.setTag(childrenCatalog);
						towKnowCategoryBtn.setText(childrenCatalog.getText());
						towKnowCategoryBtn.setPadding(dp_4, 0, dp_4, 0);
						towKnowCategoryBtn.setSingleLine(true);// 只允许显示一行
						towKnowCategoryBtn.setEllipsize(TextUtils.TruncateAt.END);// 当文本超长时，在后面以“...”显示
						towKnowCategoryBtn.setBackgroundResource(R.drawable.tow_category_btn_bg);
						towKnowCategoryBtn.setOnClickListener(this);
						// The fixed dp_32 height is the per-row button height that playPackAnim
						// assumes.
						towKnowCategoryParams = new LinearLayout.LayoutParams(dp_84, dp_32);
						// The first button in a row is indented dp_12 from the panel edge, and
						// later ones are spaced dp_10 apart.
						towKnowCategoryParams.leftMargin = i % 3 == 0 ? dp_12 : dp_10;
						towKnowCategoryLineLayout.addView(towKnowCategoryBtn, towKnowCategoryParams);
					}
				}
			}
		}
	}

	/**
	 * 播放收缩或者展开动画
	 * 
	 * @param packUp 收缩，还是张开
	 * @param catalog 当前选中的一级分类
	 */
	private void playPackAnim(final boolean packUp, Catalog catalog) {
		// Takes the panel of currentOneCatalogBtn, not of catalog: it uses child 0 of the button's
		// RelativeLayout parent. So the caller must set currentOneCatalogBtn first, and catalog
		// must be that button's tag.
		final LinearLayout towKnowCategoryContent = (LinearLayout) (((RelativeLayout) currentOneCatalogBtn.getParent()).getChildAt(0));

		int childCatalogCount;
		// 根据当前分类的子分类来计算布局高度值
		if (catalog.getChildren() == null) {
			childCatalogCount = 0;
		} else {
			childCatalogCount = catalog.getChildren().length;
		}

		// 当前布局高度值
		int finalHeight;
		if (childCatalogCount == 0) {
			finalHeight = dp_20;
		} else {
			// 每行3个
			int lineHeight = dp_32 + dp_18;
			// The row count is the child count divided by 3, rounded up. Each row adds a button
			// height plus its bottom margin, and the trailing dp_18 is the first row's top margin.
			// If getWidth returned its argument unchanged, 5 children would give 2 × (32 + 18) +
			// 18 = 118.
			finalHeight = (childCatalogCount / 3 + (childCatalogCount % 3 == 0 ? 0 : 1)) * lineHeight + dp_18;
		}

		// When expanding, the full-height background and visible rows are set before the
		// animation, so the panel is already laid out at its final height while the scale grows it
		// from the collapsed fraction.
		if (!packUp) {
			// 动画播放前先把布局状态同步
			towKnowCategoryContent.setBackgroundDrawable(getTowKnowCategoryBitmapDrawable(finalHeight));
			for (int i = 0; i < towKnowCategoryContent.getChildCount(); i++) {
				towKnowCategoryContent.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator());
		// Only Y scales, pivoting on the top edge, between 1 and dp_20 / finalHeight. With 20 and
		// 118 that is about 0.17, so the panel opens from, or shuts to, the collapsed strip. With
		// no children the ratio is 1 and nothing visibly moves.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, packUp ? 1.0f : (float) dp_20 / finalHeight, packUp ? (float) dp_20 / finalHeight : 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		scaleAnimation.setDuration(300);// 设置动画持续时间
		animationSet.addAnimation(scaleAnimation);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The scale does not change layout, and the view snaps back when it ends. The
				// collapse is therefore made real here: the shared small background is restored
				// and the rows are hidden, so the content stays visible while it shrinks.
				if (packUp) {
					towKnowCategoryContent.setBackgroundDrawable(oldBitmapDrawable);
					for (int i = 0; i < towKnowCategoryContent.getChildCount(); i++) {
						towKnowCategoryContent.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}

		});
		// 开始动画
		towKnowCategoryContent.startAnimation(animationSet);

	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.getBackBtnId) {
			this.finish();
		} else if (vId == R.id.rightTopBtnId) {
			// A top-level choice is required; a second-level choice is optional.
			if (currentOneCatalogBtn == null) {
				ShowText.showToast(R.string.choiceCategoryTitle);
			} else {
				// While a dialog is still showing, the tap is ignored, so repeated taps do not
				// send the question twice.
				if ((dataDownloadDialog == null || !dataDownloadDialog.isShowing())) {
					dataDownloadDialog = new DataDownloadDialog(this, true);
					dataDownloadDialog.setMessage(R.string.knowQuestionSubmiting);
					dataDownloadDialog.show();
					// Sends the type "QUE", then the id from the selected second-level button's
					// tag or, if there is none, the top-level button's tag, then the question
					// text.
					dataDownloadDialog.addAsyncTask(communication.submitKnowQuestion(new MyCallBack<ResponseResult>() {

						@Override
						public void onCall(ResponseResult responseResult) {
							if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
								dataDownloadDialog.cancel();
							}
							// On success the broadcast lets listeners for that action reload their
							// list. The dialog then offers asking again or going back, and both
							// options use CLEAR_TOP to return to a screen and drop the screens
							// above it.
							if (responseResult.isSucceed()) {
								// 发送刷新已提交的知问广播
								ChoiceQuesCategoryActivity.this.sendBroadcast(new Intent("com.calledor.lms.client.RELOAD_KNOW_QUESTION_LIST_ACTION"));
								new BaseAlertDialog(ChoiceQuesCategoryActivity.this, false, 0)
										.setMessage(responseResult.getMsg()).setSureButton(R.string.continueAsk, new BaseAlertDialog.OnClickListener() {
											@Override
											public void onClick(Button btn) {
												// AskQuestionEditActivity was never finished, so it
												// lies below this screen and this one is cleared off
												// it.
												Intent mIntent = new Intent(ChoiceQuesCategoryActivity.this, AskQuestionEditActivity.class);
												mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												ChoiceQuesCategoryActivity.this.startActivity(mIntent);
											}
										}).setCancelButton(R.string.get_back, new BaseAlertDialog.OnClickListener() {
											@Override
											public void onClick(Button btn) {
												Intent mIntent = new Intent(ChoiceQuesCategoryActivity.this, KnowQuestionCenterActivity.class);
												mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												ChoiceQuesCategoryActivity.this.startActivity(mIntent);
											}
										}).show();
							} else {
								// A failed submit keeps the current selection, so the user can tap
								// submit again.
								ShowText.showInDialog(R.string.knowQuestionUnSubmited);
							}
						}

						@Override
						public void onError(Throwable t) {
							if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
								dataDownloadDialog.cancel();
							}
							super.onError(t);
						}

						@Override
						public void onCanceled(String object) {
							if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
								dataDownloadDialog.cancel();
							}
							super.onCanceled(object);
						}
					}, "QUE", ((Catalog) (currentTowCatalogBtn != null ? currentTowCatalogBtn : currentOneCatalogBtn).getTag()).getId(),
							questionContent));
				}
			}
		} else if (v.getTag() != null && v.getTag() instanceof Catalog) {
			// A pid of zero or below marks a top-level catalog; any other value is a child shown
			// inside a panel.
			Catalog catalog = (Catalog) v.getTag();
			if (catalog.getPid() <= 0) {// 一级分类
				if (currentOneCatalogBtn != null) {// 先收缩上个一级分类
					currentOneCatalogBtn.setSelected(false);
					// Called while currentOneCatalogBtn still points at the old button, so the old
					// panel collapses. The second-level choice is cleared because it belonged to
					// that panel.
					playPackAnim(true, (Catalog) currentOneCatalogBtn.getTag());
					if (currentTowCatalogBtn != null) {
						currentTowCatalogBtn.setSelected(false);
						currentTowCatalogBtn = null;
					}
				}
				if (v != currentOneCatalogBtn) {// 是否重复选择，否则收缩
					// 展开新的一级分类
					currentOneCatalogBtn = (Button) v;
					currentOneCatalogBtn.setSelected(true);
					playPackAnim(false, catalog);
				} else {
					// Tapping the open category again only collapses it. Nothing is left selected,
					// so submit is blocked.
					currentOneCatalogBtn = null;
				}
			} else {// 二级分类
				// Selecting a child moves the highlight to it and visually unselects the top-level
				// button. currentOneCatalogBtn keeps its reference, so the panel stays open and
				// submit stays allowed. Tapping the same child again changes nothing.
				if (currentTowCatalogBtn != null && v != currentTowCatalogBtn) {
					currentTowCatalogBtn.setSelected(false);
				}
				if (v != currentTowCatalogBtn) {
					currentTowCatalogBtn = (Button) v;
					currentTowCatalogBtn.setSelected(true);
				}

				if (currentOneCatalogBtn != null && currentOneCatalogBtn.isSelected()) {
					currentOneCatalogBtn.setSelected(false);
				}
			}
		}
	}

}
