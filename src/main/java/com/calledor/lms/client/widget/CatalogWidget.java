/*
 * Builds an abstract two-column grid of catalogs, each showing its own text plus a comma-style
 * list of its children's text. loadCatalogView filters the in-memory catalogList by substring and
 * then fills the grid. Subclasses supply the loading message, empty-result text, count header and
 * click Intent. Catalog taps are debounced: the first tap starts an activity and sets clicked, and
 * this Runnable clears it 2000 ms later through mHandler. onBeforeViewDestroyed drops that pending
 * reset and stops loading work.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ViewActivityController;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.entity.Catalog;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: CatalogWidget 
 * @Description: 目录组件,能够加载目录信息并且根据查询条件过滤相应的目录数据
 */
@SuppressLint({ "NewApi", "ResourceAsColor","InflateParams" })
public abstract class CatalogWidget extends LinearLayout implements ViewActivityController,ExecuteActionAble,View.OnClickListener,Runnable{
	
	protected LayoutInflater layoutInflater;
	protected TextView searchResultText;
	protected LoadingWidget loadingWidget;
	protected LinearLayout catalogContentLayout;
	protected ViewController viewController;
	// Must be non-null before loadCatalogView runs. The unfiltered path displays this same list
	// object.
	protected List<Catalog> catalogList;
	// True between a catalog tap and the delayed run() that clears it; while true, further catalog
	// taps are ignored.
	protected boolean clicked;
	// Created on the first catalog tap, so it is bound to the thread handling clicks.
	protected Handler mHandler;
	
	public CatalogWidget(ViewController viewController) {
		super(viewController.getLearnMateActivity());
		this.viewController=viewController;
		// Called from the superclass constructor, so subclass overrides such as
		// getLoadingWidgetMessage run before the subclass's own field initializers.
		layout();
	}
	
	/**
	 * @Description 界面布局
	 * @return void
	 * @level 1
	 */
	protected void layout(){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutInflater=LayoutInflater.from(viewController.getLearnMateActivity());
		layoutInflater.inflate(R.layout.catalog_list,this,true);
		catalogContentLayout=(LinearLayout) findViewById(R.id.catalogContentLayoutId);
		loadingWidget=(LoadingWidget)findViewById(R.id.loadingWidgetId);
		loadingWidget.setMessage(getLoadingWidgetMessage());
		searchResultText=(TextView)findViewById(R.id.searchResultTextId);
	}

	/**
	 * @Description 从内存catalogList变量加入目录UI视图
	 * @param catalogName 查询条件(为空时返回所有目录信息)
	 * @return void
	 * @level 1
	 */
	protected void loadCatalogView(String catalogName){
		
		// Each call rebuilds the grid from scratch.
		if(catalogContentLayout.getChildCount()>0){
			catalogContentLayout.removeAllViews();
		}
		
		List<Catalog> searchedCatalogList=null;
		if(StringUtil.isEmpty(catalogName)){
			//无查询条件时不过滤,使用全部目录
			searchedCatalogList=catalogList;
		}else{
			searchedCatalogList=new ArrayList<Catalog>(catalogList.size());
		}
		
		if(!StringUtil.isEmpty(catalogName)){
			// For example, "Math" with children "Algebra" and "Geometry" becomes
			// "Math|_|_|Algebra|_|_|Geometry", so the query "Alg" keeps the parent catalog.
			StringBuilder allCatalogText=null;//主目录和子目录文本以|_|_|拼接后匹配查询内容
			Catalog[] childCatalogs=null;//子目录信息
			for(Catalog catalog:catalogList){
				
				allCatalogText=new StringBuilder(catalog.getText()==null?"":catalog.getText());
				childCatalogs=catalog.getChildren();
				if(childCatalogs!=null && childCatalogs.length>0){
					for(Catalog childCatalog:childCatalogs){
						allCatalogText.append("|_|_|").append(childCatalog.getText()==null?"":childCatalog.getText());
					}
				}
				
				// indexOf is a case-sensitive substring test, and null texts were replaced with
				// "", so a catalog matches on its own text or any child's text.
				if(allCatalogText.toString().indexOf(catalogName)!=-1){
					searchedCatalogList.add(catalog);
				}
			}
		}

		//设置目录总数及无结果提示
		setCatalogCount(searchedCatalogList.size());
		searchResultText.setVisibility(ListUtil.isEmpty(searchedCatalogList)?View.VISIBLE:View.GONE);
		if(ListUtil.isEmpty(searchedCatalogList)){
			searchResultText.setText(getNoCatalogPromitText(catalogName));
		}
		
		if(ListUtil.isEmpty(searchedCatalogList)){
			return ;
		}
		
		LinearLayout mainCatalogLayout=null;
		TextView parentTextView = null;
		TextView childTextView=null;
		Catalog mainCatalog=null;
		Catalog[] childCatalogs=null;
		StringBuffer childCatalogText=null;
		String dhAndSpace=StringUtil.getText(R.string.dhAndSpace);
		for(int i=0;i<searchedCatalogList.size();i++){
			mainCatalog=searchedCatalogList.get(i);
			childCatalogs=mainCatalog.getChildren();
			// Two catalogs share one inflated row. An even index creates the row and fills its
			// left half.
			if(i%2==0){
				mainCatalogLayout=(LinearLayout)layoutInflater.inflate(R.layout.catalog_info, null,false);
				catalogContentLayout.addView(mainCatalogLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			}else{
				// An odd index reuses the last row and reveals its right half. With three
				// catalogs, the second row keeps its right half as inflated.
				mainCatalogLayout=(LinearLayout)catalogContentLayout.getChildAt(catalogContentLayout.getChildCount()-1);
				mainCatalogLayout.findViewById(R.id.rightCatalogLayoutId).setVisibility(View.VISIBLE);
			}

			ImageButton catalogBtn=(ImageButton)mainCatalogLayout.findViewById((i%2==0)?R.id.leftCatalogBtnId:R.id.rightCatalogBtnId);
			catalogBtn.setTag(mainCatalog);
			catalogBtn.setOnClickListener(this);
			parentTextView=(TextView)mainCatalogLayout.findViewById((i%2==0)?R.id.leftParentTextViewId:R.id.rightParentTextViewId);
			parentTextView.setText(StringUtil.replaceNullToHg(mainCatalog.getText()));
			childTextView=(TextView)mainCatalogLayout.findViewById((i%2==0)?R.id.leftChildTextViewId:R.id.rightChildTextViewId);
			// Catalogs without children leave the child TextView with whatever text the layout
			// inflated.
			if(childCatalogs!=null && childCatalogs.length>0){
				childCatalogText=new StringBuffer();
				for(int j=0;j<childCatalogs.length;j++){
					childCatalogText.append(childCatalogs[j].getText());
					// The separator goes only between names, never after the last one.
					if((j+1)<childCatalogs.length){
						childCatalogText.append(dhAndSpace);
					}
				}
				childTextView.setText(childCatalogText.toString());
			}
		}
	}
	
	@Override
	public void onBeforeViewCreated() {
	}
	
	@Override
	public void onViewCreatedAnim() {
	}


	@Override
	public void onBeforeViewDestroyed() {
		loadingWidget.stop();
		if(mHandler!=null){
			// Removes the pending reset so run() does not fire after the view is torn down.
			mHandler.removeCallbacks(this);
		}
		viewController.getLearnMateActivity().cancelAllAsyncTask();
	}
	
	@Override
	public void onAfterViewDestroyed() {
	}
	

	@Override
	public void onClick(View v) {
		Object tag=v.getTag();
		// Only views tagged with a Catalog act, and only when no tap is pending within the
		// debounce window.
		if(clicked==false && tag!=null && tag instanceof Catalog){
			viewController.getLearnMateActivity().startActivity(getCatalogClickIntent((Catalog)tag));
			clicked=true;
			if(mHandler==null){
				mHandler=new Handler();
			}
			// Clicks stay blocked for 2000 ms, which guards against double taps opening the
			// activity twice.
			mHandler.postDelayed(this, 2000);
		}
	}
	
	/**
	 * @Description 获取目录点击跳转Intent
	 * @param catalog目录
	 * @return Intent
	 * @level 1
	 */
	protected abstract Intent getCatalogClickIntent(Catalog catalog);
	/**
	 * @Description 加载目录信息显示的提示数据
	 * @return 目录message提示信息
	 * @level 1
	 */
	protected abstract int getLoadingWidgetMessage();
	/**
	 * @Description 无目录信息显示的提示信息
	 * @param catalogName 目录查询名称
	 * @return String 目录提示信息
	 * @level 1
	 */
	protected abstract String getNoCatalogPromitText(String catalogName);
	/**
	 * @Description 设置目录信息Header目录信息总数
	 * @param totalSize 目录总数
	 * @return void
	 * @level 1
	 */
	protected abstract void setCatalogCount(int totalSize);
	
	@Override
	public void run() {
		// Re-enables catalog taps once the debounce delay has passed.
		clicked=false;
	}
}
