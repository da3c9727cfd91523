/*
 * Loads the know-question catalog list and shows it in a catalog widget. A loading indicator runs
 * while the list is fetched through the view controller's communication object; the result is
 * stored and rendered without search text. Search actions reset the host activity's count and
 * render again with the given text. Tapping a catalog opens the question center activity with that
 * catalog attached.
 */
package com.calledor.lms.client.widget.knowquestion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.knowquestion.KnowQuestionCenterActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.widget.CatalogWidget;
import com.calledor.lms.client.widget.ViewController;

import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class KnowQuestionCatalogWidget extends CatalogWidget {

	@Override
	protected int getLoadingWidgetMessage() {
		return R.string.data_loading;
	}

	public KnowQuestionCatalogWidget(ViewController viewController) {
		super(viewController);
	}

	@Override
	protected void setCatalogCount(int size) {
		((ExecuteActionAble) viewController.getLearnMateActivity())
				.executeAction(2,
						String.valueOf(size));
	}

	@Override
	protected String getNoCatalogPromitText(String searchText) {
		// Empty search text gives the general no-catalog message; otherwise the no-result message
		// is built from the search text and the catalog label.
		return StringUtil.isEmpty(searchText) ? StringUtil
				.getText(R.string.noKnowCatalogInfo) : StringUtil.getText(
				R.string.noSearchResult, searchText,
				StringUtil.getText(R.string.knowCatalog));
	}

	public void onAfterViewCreated() {
		// 加载提示
		loadingWidget.start();

		viewController.getICommunication().getKnowQuestionCatalogList(
				new MyCallBack<List<Catalog>>() {
					@Override
					public void onCall(List<Catalog> catalogList) {
						// Each of the three callbacks stops the indicator first so it never keeps
						// spinning.
						loadingWidget.stop();
						KnowQuestionCatalogWidget.this.catalogList = catalogList;
						loadCatalogView(null);
					}

					@Override
					public void onError(Throwable throwable) {
						loadingWidget.stop();
						super.onError(throwable);
					}

					@Override
					public void onCanceled(String msg) {
						loadingWidget.stop();
						super.onCanceled(msg);
					}
				}, true);
	}

	@Override
	public void executeAction(Object... params) {
		setCatalogCount(0);

		// params[0] must be a String or null, and an empty params array throws.
		loadCatalogView((String) params[0]);
	}

	@Override
	protected Intent getCatalogClickIntent(Catalog catalog) {
		Intent mIntent = new Intent(viewController.getLearnMateActivity(),
				KnowQuestionCenterActivity.class);
		mIntent.putExtra("KNOW_CATALOG_INFO", catalog);

		return mIntent;
	}

}
