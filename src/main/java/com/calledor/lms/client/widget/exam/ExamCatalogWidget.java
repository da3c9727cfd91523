/*
 * Exam-catalog form of CatalogWidget. It supplies the loading message, the empty-result text and
 * the click intent, and it fetches the catalog list once the view exists. The fetched list is
 * stored in the inherited catalogList and drawn with loadCatalogView. Counts are pushed to the
 * hosting activity through ExecuteActionAble.
 */
package com.calledor.lms.client.widget.exam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.exam.ExamCenterActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.widget.CatalogWidget;
import com.calledor.lms.client.widget.ViewController;

import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class ExamCatalogWidget extends CatalogWidget {

	public ExamCatalogWidget(ViewController viewController) {
		super(viewController);
	}

	@Override
	protected int getLoadingWidgetMessage() {
		return R.string.data_loading;
	}

	// The hosting activity must implement ExecuteActionAble or the cast throws; action code 3
	// carries the count as a string.
	@Override
	protected void setCatalogCount(int count) {
		((ExecuteActionAble) viewController.getLearnMateActivity())
				.executeAction(3,
						String.valueOf(count));
	}

	@Override
	protected String getNoCatalogPromitText(String nextKeyWord) {
		// An empty keyword means there are no catalogs at all; a keyword gives the noSearchResult
		// text filled with that keyword and the examCatalog label.
		return StringUtil.isEmpty(nextKeyWord) ? StringUtil.getText(
				R.string.noExamCatalogInfo, new String[0]) : StringUtil
				.getText(R.string.noSearchResult, new String[] {
						nextKeyWord,
						StringUtil.getText(R.string.examCatalog, new String[0]) });
	}

	@Override
	public void onAfterViewCreated() {
		// The loading indicator is stopped on success, error and cancel alike.
		loadingWidget.start();
		viewController.getICommunication().getExamCatalogList(
				new MyCallBack<List<Catalog>>() {

					@Override
					public void onCall(List<Catalog> obj) {
						loadingWidget.stop();
						// The received list replaces catalogList and is drawn with a null keyword.
						catalogList = obj;
						loadCatalogView(null);
					}

					@Override
					public void onError(Throwable ex) {
						loadingWidget.stop();
						super.onError(ex);
					}

					@Override
					public void onCanceled(String entityName) {
						loadingWidget.stop();
						super.onCanceled(entityName);
					}

				});
	}

	@Override
	public void executeAction(Object... objs) {
		// Expects at least two arguments with a String keyword in the second; the count is reset
		// to 0 before the list is redrawn with that keyword.
		setCatalogCount(0);
		loadCatalogView((String) objs[1]);
	}

	@Override
	protected Intent getCatalogClickIntent(Catalog catalog) {
		Intent mIntent = new Intent(viewController.getLearnMateActivity(),
				ExamCenterActivity.class);
		// The selected Catalog travels to ExamCenterActivity as the EXAM_CATALOG_INFO extra.
		mIntent.putExtra("EXAM_CATALOG_INFO", catalog);
		return mIntent;
	}

}
