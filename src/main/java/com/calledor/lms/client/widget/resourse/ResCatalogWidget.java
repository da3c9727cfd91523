/*
 * Resource-catalog version of the shared catalog widget. Once its view exists it starts a loading
 * indicator, fetches the resource catalog list through the communication layer and hands the
 * result to the inherited view loading. Counts and keyword searches flow back through the hosting
 * activity's executeAction, and clicking a catalog opens the resource center activity.
 */
package com.calledor.lms.client.widget.resourse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.resourse.ResourseCenterActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.widget.CatalogWidget;
import com.calledor.lms.client.widget.ViewController;

import java.util.List;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class ResCatalogWidget extends CatalogWidget {

	public ResCatalogWidget(ViewController viewController) {
		super(viewController);
	}

	@Override
	protected int getLoadingWidgetMessage() {
		return R.string.data_loading;
	}

	@Override
	protected void setCatalogCount(int count) {
		// action 3 passes the catalog count on to the hosting activity
		((ExecuteActionAble) viewController.getLearnMateActivity())
				.executeAction(3,
						String.valueOf(count));
	}

	@Override
	protected String getNoCatalogPromitText(String keyWord) {
		// An empty keyword gives the plain no-catalog message; otherwise the search message embeds
		// the keyword and the catalog label.
		return StringUtil.isEmpty(keyWord) ?
				StringUtil.getText(R.string.noResCatalogInfo) :
				StringUtil.getText(R.string.noSearchResult, keyWord,
						StringUtil.getText(R.string.resCatalog));
	}

	@Override
	public void onAfterViewCreated() {
		loadingWidget.start();
		// Each callback path stops the indicator; on success the list is stored before
		// loadCatalogView(null) renders it with no search term.
		viewController.getICommunication().getResourseCatalogList(
				new MyCallBack<List<Catalog>>() {
			@Override
			public void onCall(List<Catalog> _catalogList) {
				loadingWidget.stop();
				catalogList = _catalogList;
				loadCatalogView(null);
			}
			@Override
			public void onError(Throwable t) {
				loadingWidget.stop();
				super.onError(t);
			}
			@Override
			public void onCanceled(String actionName) {
				loadingWidget.stop();
				super.onCanceled(actionName);
			}
		}, true);
	}

	@Override
	public void executeAction(Object... paramz) {
		// Callers must pass at least two parameters with a String at index 1, otherwise the access
		// or cast throws.
		setCatalogCount(0);
		loadCatalogView((String) paramz[1]);
	}

	@Override
	protected Intent getCatalogClickIntent(Catalog catalog) {
		Intent mIntent = new Intent(viewController.getLearnMateActivity(),
				ResourseCenterActivity.class);
		// Catalog must be Serializable or Parcelable for this putExtra overload.
		mIntent.putExtra("RES_CATALOG_INFO", catalog);
		return mIntent;
	}

}
