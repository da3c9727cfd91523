/*
 * Lists course catalogs and opens the course center for the one tapped, reusing the list,
 * filtering and empty-state logic of CatalogWidget. When the view is created, a loading indicator
 * runs while the catalog list is fetched once. The result is kept in catalogList and drawn
 * unfiltered. Later searches come in through executeAction and re-filter that cached list without
 * fetching again.
 */
package com.calledor.lms.client.widget.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.course.CourseCenterActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.widget.CatalogWidget;
import com.calledor.lms.client.widget.ViewController;

import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class CourseCatalogWidget extends CatalogWidget {

	/*
	 * 课程or培训
	 */
	private String type;

	public CourseCatalogWidget(ViewController viewController,String type) {
		super(viewController);
		this.type = type; 
	}
	
	@Override
	protected int getLoadingWidgetMessage() {
		return R.string.data_loading;
	}

	@Override
	protected void setCatalogCount(int itemsCount) {
		((ExecuteActionAble) viewController.getLearnMateActivity()).executeAction(
				2, String.valueOf(itemsCount));
		
	}

	@Override
	protected String getNoCatalogPromitText(String filterPromit) {
		String noCatalogPromit = null;
		// An empty filter means no search is active, so the generic message is shown. Otherwise
		// the message names the search text and the catalog label.
		if(StringUtil.isEmpty(filterPromit)) {
			noCatalogPromit = StringUtil.getText(R.string.noCourseCatalogInfo);
		} else {
			noCatalogPromit = StringUtil.getText(R.string.noSearchResult, 
					filterPromit, StringUtil.getText(R.string.courseCatalog));
		}
		return noCatalogPromit;
	}
	
	@Override
	public void onAfterViewCreated() {
		loadingWidget.start();
		viewController.getICommunication().getCourseCatalogList(new MyCallBack<List<Catalog>>(){

			@Override
			public void onCall(List<Catalog> result) {
				loadingWidget.stop();
				catalogList = result;
				// A null filter draws the whole list.
				loadCatalogView(null);
			}
			
			// On both failure and cancellation the indicator is stopped first, so it never keeps
			// spinning, and then the base callback's handling runs.
			@Override
			public void onError(Throwable t) {
				loadingWidget.stop();
				super.onError(t);
			}
			
			@Override
			public void onCanceled(String reason) {
				loadingWidget.stop();
				super.onCanceled(reason);
			}
		}, true);
	}
	
	@Override
	public void executeAction(Object... params){
		// Expects at least one parameter, the filter text as a String.
		String filterText = (String)params[0];
		// Resets the count before filtering.
		setCatalogCount(0);
		loadCatalogView(filterText);
	}

	@Override
	protected Intent getCatalogClickIntent(Catalog catalog) {
		Intent mIntent = new Intent(viewController.getLearnMateActivity(),CourseCenterActivity.class);
		mIntent.putExtra("COURSE_CATALOG_INFO", catalog);
		mIntent.putExtra("ENTITY_TYPE", type);
		return mIntent;
	}

}
