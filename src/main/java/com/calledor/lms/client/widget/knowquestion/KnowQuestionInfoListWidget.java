/*
 * Shows a scrollable grid of know-question entries for one catalog and status, fetched from the
 * server ten rows per page and newest-modified first. The first page loads when the view is
 * created. Scrolling to the bottom runs a handshake: onPreLoadDataInBackground advances the page
 * and sends a request without the spinner, loadDataInBackground polls the volatile
 * knowQuestionPagination until the callback fills it, and notifyViewChanged appends the rows or
 * rolls the page back. A search through executeAction or a reload broadcast resets the list. The
 * inner adapter builds each item view and downloads avatars asynchronously, tracking one task per
 * position.
 */
package com.calledor.lms.client.widget.knowquestion;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.enhance.wzlong.widget.ViewActivityController;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.knowquestion.KnowQuestionDetailsActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.Category;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionInfo;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionPagination;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.widget.ListLoadingWidget;
import com.calledor.lms.client.widget.LoadingWidget;
import com.calledor.lms.client.widget.ViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams", "ViewHolder" })
public class KnowQuestionInfoListWidget extends LinearLayout implements ViewActivityController,ExecuteActionAble,ScrollGridView.OnItemClickListener,ScrollGridView.OnScrollLoadDataListener
{
       // Broadcasting an intent with this action makes the receiver registered in
       // onAfterViewCreated drop the list and refetch every page loaded so far.
       public  final static String RELOAD_KNOW_QUESTION_LIST_ACTION="com.calledor.lms.client.RELOAD_KNOW_QUESTION_LIST_ACTION";
	
	  // Item height for the current user's own questions, which hide the bottom operation bar;
	  // scaled through BaseApplication.getWidth like the other sizes here.
	  private final int dp_view_height_1=BaseApplication.getWidth(148f);
	  
	  // Taller item height for other users' questions, which show the answer count and answer
	  // button.
	  private final int dp_view_height_2=BaseApplication.getWidth(182f);
	  
	  // Footer height returned by getLoadDataMinHeight while the server still has rows that are
	  // not loaded.
	  private final int dp_40=BaseApplication.getWidth(40f);
	  
	  private BroadcastReceiver reloadViewBroadcastReceiver;

	  private TextView searchResultText;
	  
	  private ViewController viewController;
	  
	  private LayoutInflater layoutInflater;
	  
	  private ScrollGridView knowInfoGridView;
	  
	  private LoadingWidget loadingWidget;
	  
	  private KnowQuestionInfoAdapter knowInfoAdapter;
	  
	  // Current search text, sent as the last request argument; when empty the list message says
	  // there is no data instead of naming the search.
	  private String knowQuestionText="";
	  
	  // Total row count from the latest response; compared with the loaded list size to decide
	  // whether bottom loading is offered.
	  private long total;
	  
	  // One-based index of the last requested page; with a page size of 10, page 3 covers rows 20
	  // to 29.
	  private long page=1;
	  
	  private List<KnowQuestionInfo> knowQuestionInfoList;
	  
	  // Handoff slot between the request callback, which writes it, and loadDataInBackground,
	  // which polls it; null means the result is still pending, so error and cancel paths store an
	  // empty pagination to end the wait.
	  private volatile KnowQuestionPagination knowQuestionPagination;
	  
	  // Read once when the widget is built; compared with each question's user id to choose the
	  // own-question layout.
	  private final long currentUserId=LearnMateActivity.getUserId_2();
	  
	  private Catalog knowCatalog;
	  private String knowstatus;
	  // The catalog may be null, in which case requests use catalog id 0; knowstatus is passed to
	  // the server unchanged.
	  public KnowQuestionInfoListWidget(ViewController viewController,Catalog knowCatalog,String knowstatus)
	  {
		super(viewController.getLearnMateActivity());
		this.viewController=viewController;
		this.layoutInflater=LayoutInflater.from(this.viewController.getLearnMateActivity());
		this.knowCatalog=knowCatalog;
		this.knowstatus=knowstatus;
		layout();
	  }
	  
	  // The loading widget and result text are found with this.findViewById, so their ids must
	  // come from the inflated grid layout added just before.
	  private void layout()
	  {
		  this.setOrientation(LinearLayout.VERTICAL);
		  this.setGravity(Gravity.CENTER_HORIZONTAL);
		  
		  this.knowInfoGridView=(ScrollGridView)layoutInflater.inflate(R.layout.entity_info_list,null,false);
		  this.addView(this.knowInfoGridView,new LinearLayout.LayoutParams(BaseApplication.getWidth(304f),LayoutParams.MATCH_PARENT));
		  
		  this.knowInfoGridView.setHorizontalSpacing(BaseApplication.getWidth(8f));
		  
		  this.knowInfoGridView.setOnItemClickListener(this);
		  this.knowInfoGridView.setOnScrollLoadDataListener(this);
		  
		  this.loadingWidget=(LoadingWidget)this.findViewById(R.id.loadingWidgetId);
		  
		  this.searchResultText=(TextView)this.findViewById(R.id.searchResultTextId);
	  }

	  // Appends a response's rows to the list, reports the new total to the activity as action 1,
	  // and rebinds the adapter. The second setScrollBaseAdapter argument is -1 for a full reload,
	  // otherwise the index of the last row before the current page: with page 3 it is (3-1)*10-1
	  // = 19.
	  private void loadKnowQuestionView(KnowQuestionPagination knowQuestionPagination,int movedDistanceVal,boolean loadAllInOneTime)
	  {
		 this.total=knowQuestionPagination.getTotal();
		 ((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(1,String.valueOf(this.total));
		 
		 // The list is set to null by searches and reloads, so it is created again here on the
		 // first response after a reset.
		 if(this.knowQuestionInfoList==null)
			 this.knowQuestionInfoList=new ArrayList<KnowQuestionInfo>();
		 
		 KnowQuestionInfo[] knowQuestionInfos=knowQuestionPagination.getRows();
		 if(knowQuestionInfos!=null && knowQuestionInfos.length>0)
		 {
			 for(int i=0;i<knowQuestionInfos.length;i++)
			   this.knowQuestionInfoList.add(knowQuestionInfos[i]);
		 }
		 
		 if(this.knowInfoAdapter==null)
			 this.knowInfoAdapter=new KnowQuestionInfoAdapter();
		 
		 // Adds the distance to the adapter's running total; every call in this class passes 0, so
		 // the total only changes through executeAction's reset.
		 if(movedDistanceVal!=0)
		    this.knowInfoAdapter.setTotalMovedVal(this.knowInfoAdapter.getTotalMovedVal()+movedDistanceVal);
		
		 this.knowInfoGridView.setScrollBaseAdapter(this.knowInfoAdapter,loadAllInOneTime? -1:(int)((this.page-1)*10-1));
		 
		 // The empty message appears only when no row has been loaded, and names the search text
		 // when one is set.
		 this.searchResultText.setVisibility(this.knowQuestionInfoList.isEmpty()?View.VISIBLE:View.GONE);
	     if(this.knowQuestionInfoList.isEmpty())
	     {
	    	 if(StringUtil.isEmpty(this.knowQuestionText))
	    	 {
	    		 this.searchResultText.setText(StringUtil.getText(R.string.noKnowInfo));
	    	 }else
	    	    this.searchResultText.setText(StringUtil.getText(R.string.noSearchResult,this.knowQuestionText,StringUtil.getText(R.string.ho_fun_knowledge)));
	     }
	  }
	  
	   // With loadView the spinner shows and the callback renders the result directly; without it
	   // the slot is cleared first so the poller waits for this request's result. A full load asks
	   // for page 1 with page*10 rows, so page 3 requests 30 rows in one call and leaves page
	   // unchanged.
	   public void loadKnowQuestionInfo(final boolean loadView,final boolean loadAllInOneTime)
	   {
		   if(loadView)
		      this.loadingWidget.start();
		   else
			  this.knowQuestionPagination=null;
		   viewController.getICommunication().getKnowQuestionPagination(new MyCallBack<KnowQuestionPagination>() {

			@Override
			public void onCall(KnowQuestionPagination knowQuestionPagination) 
			{
			   if(loadView)
			   {
				loadingWidget.stop();
				loadKnowQuestionView(knowQuestionPagination,0,loadAllInOneTime);
			   }else
				   KnowQuestionInfoListWidget.this.knowQuestionPagination=knowQuestionPagination;
			}

			@Override
			public void onError(Throwable error) 
			{
			  // The empty pagination has no rows, so notifyViewChanged treats it as a failed page
			  // and steps page back.
			  if(loadView)
			  {
				loadingWidget.stop();
			  }else
				  KnowQuestionInfoListWidget.this.knowQuestionPagination=new KnowQuestionPagination();
			   super.onError(error);
			}

			@Override
			public void onCanceled(String entityName) {
			    // Mirrors onError: a canceled background request also fills the slot so the
			    // polling loop can finish.
			    if(loadView)
				  {
					loadingWidget.stop();
				  }else
					  KnowQuestionInfoListWidget.this.knowQuestionPagination=new KnowQuestionPagination();
					   super.onCanceled(entityName);
			}
		},this.knowCatalog==null? 0:this.knowCatalog.getId(),this.knowstatus,loadAllInOneTime? 1:this.page, loadAllInOneTime?(int)(this.page*10):10,
		  "knowModifiedDate","DESC",this.knowQuestionText);
	   }
	   
	   
	@Override
	public void onBeforeViewCreated() 
	{
	}

	// Registers the reload receiver only once, even if this is called again, then loads the first
	// page with the spinner.
	@Override
	public void onAfterViewCreated() 
	{
	  if(this.reloadViewBroadcastReceiver==null)
	  {
		 this.reloadViewBroadcastReceiver=new BroadcastReceiver()
		 {
			@Override
			public void onReceive(Context context, Intent intent)
			{
			    releaseAllResource(false);	
			    KnowQuestionInfoListWidget.this.total=0;
			    KnowQuestionInfoListWidget.this.knowQuestionInfoList=null;
			    ((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(1,"0");
			    KnowQuestionInfoListWidget.this.knowInfoGridView.setScrollBaseAdapter(null);  
			    loadKnowQuestionInfo(true,true);
			}
		 };
		 
		 this.viewController.getLearnMateActivity().registerReceiver(this.reloadViewBroadcastReceiver,new IntentFilter
				  (KnowQuestionInfoListWidget.RELOAD_KNOW_QUESTION_LIST_ACTION));
	  }
	  
	  loadKnowQuestionInfo(true,false);
	}

	@Override
	public void onViewCreatedAnim()
	{
	}

	// Only the final release unregisters the receiver, so searches and reloads keep it. Passing -1
	// to the adapter releases every tracked position, since all positions are above -1; the
	// activity's async tasks are canceled as well.
	private void releaseAllResource(boolean isExecuteForLastProc)
	{
		if(isExecuteForLastProc)
		{
		    if(this.reloadViewBroadcastReceiver!=null) 
		    {
		         this.viewController.getLearnMateActivity().unregisterReceiver(this.reloadViewBroadcastReceiver);
		         this.reloadViewBroadcastReceiver=null;
		    }
		}
		this.loadingWidget.stop();
		
		if(this.knowInfoAdapter!=null)
			this.knowInfoAdapter.releaseAllViewResource(-1);
		
		this.viewController.getLearnMateActivity().cancelAllAsyncTask();
	}
	
	// Final cleanup before the view goes away, including the receiver unregister that the other
	// release paths skip.
	@Override
	public void onBeforeViewDestroyed() 
	{
		releaseAllResource(true);
	}

	@Override
	public void onAfterViewDestroyed() 
	{
	}

	// params[0] must be the new search text as a String. Everything tied to the old query is
	// reset, page back to 1, before the first page of the new query is requested.
	@Override
	public void executeAction(Object... params) 
	{
		releaseAllResource(false);
		
		 this.knowQuestionText=(String)params[0];
		 this.page=1;
		 this.total=0;
		 this.knowQuestionInfoList=null;
		 ((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(1,"0");
		 if(this.knowInfoAdapter!=null)
		    this.knowInfoAdapter.setTotalMovedVal(0);
		 this.knowInfoGridView.setScrollBaseAdapter(null);  
		 loadKnowQuestionInfo(true,false);
	}
  
	// The bounds check ignores clicks that arrive after the list was cleared or for positions
	// beyond it. The details screen receives the question id and the asker's id and name as
	// extras.
	@Override
	public void onItemClick(View itemView, int position, long itemId,int percentOfRawX,int percentOfRawY)
	{
	  if(!ListUtil.isEmpty(this.knowQuestionInfoList) && position<this.knowQuestionInfoList.size())
	  {
		KnowQuestionInfo knowQuestionInfo=this.knowQuestionInfoList.get(position);
	    Intent mIntent=new Intent(viewController.getLearnMateActivity(),KnowQuestionDetailsActivity.class);
	    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    mIntent.putExtra("ENTITY_ID", knowQuestionInfo.getId());
	    mIntent.putExtra("ASKER_USER_ID_EXTRA", knowQuestionInfo.getUserid());
	    mIntent.putExtra("ASKER_USER_NAME_EXTRA", knowQuestionInfo.getUsername());
	    viewController.getLearnMateActivity().startActivity(mIntent);
	  }
	}

	// Only the bottom edge is handled. The footer is built the first time as a layout holding one
	// ListLoadingWidget; later calls reuse child 0 of child 0, the same structure
	// notifyViewChanged reads when it stops and removes the footer.
	@Override
	public void onScrollToTopOrBottom(boolean top,LinearLayout topOrBottomLayout,int topOrBottom_offset_y,boolean reboundLoading)
	{
		if(!top)
		{
		  ListLoadingWidget listLoadingWidget=null;
		  if(topOrBottomLayout.getChildCount()==0)
		  {
			LinearLayout mainLayout=new LinearLayout(viewController.getLearnMateActivity());
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			mainLayout.setPadding(0,0,0,BaseApplication.getWidth(10f));
			
			topOrBottomLayout.addView(mainLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			
		    listLoadingWidget=new ListLoadingWidget(viewController.getLearnMateActivity());
		    mainLayout.addView(listLoadingWidget,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		  }else
			  listLoadingWidget=(ListLoadingWidget)((LinearLayout)topOrBottomLayout.getChildAt(0)).getChildAt(0);
		 
		  if(reboundLoading)
			 listLoadingWidget.start();
		  else
		    listLoadingWidget.stop(false);
		}
	}
   
	// Returns the footer height only at the bottom and only while fewer rows are loaded than the
	// total: 20 loaded of 25 gives dp_40, 25 of 25 gives 0.
	@Override
	public int getLoadDataMinHeight(boolean top,LinearLayout topOrBottomLayout)
	{
	   return !top && (this.knowQuestionInfoList==null? 0:this.knowQuestionInfoList.size())<this.total ? this.dp_40:0;
	}
	
	// The page is advanced before the request so the callback result belongs to the new page;
	// notifyViewChanged undoes the step when no rows come back.
	@Override
	public void onPreLoadDataInBackground(boolean top,LinearLayout topOrBottomLayout)
	{
	  if(!top)
	  {
	     this.page+=1;
	     loadKnowQuestionInfo(false,false);
	  }
	}
	
	// Blocks by polling every 64 ms until the callback stores a result; on interrupt it restores
	// the interrupt flag and returns without a result.
	@Override
	public void loadDataInBackground(boolean top,LinearLayout topOrBottomLayout)
	{
		  if(!top)
		  {
			  // wait until the callback has delivered the next page
			  while(this.knowQuestionPagination==null)
			  {
				  try 
				  {
					  Thread.sleep(64);
				  } catch (InterruptedException e)
				  {
					  Thread.currentThread().interrupt();
					  return;
				  }
			  }
		  }
	}

	// Stops and removes the bottom footer, then appends the fetched rows when the response has a
	// positive total and at least one row. Otherwise page steps back so the next scroll asks for
	// the same page again. The slot is cleared either way, and true is returned only when rows
	// were appended.
	@Override
	public boolean notifyViewChanged(boolean top,LinearLayout topOrBottomLayout) 
	{
		boolean ownerChanged=false;
		 if(!top)
		 {
			 if(topOrBottomLayout.getChildCount()>0)
			 {
               ListLoadingWidget listLoadingWidget=(ListLoadingWidget)((LinearLayout)topOrBottomLayout.getChildAt(0)).getChildAt(0);
			   listLoadingWidget.stop();
		       topOrBottomLayout.removeAllViews();
			 }
			 
		     if(this.knowQuestionPagination!=null && this.knowQuestionPagination.getTotal()>0 && this.knowQuestionPagination.getRows()!=null
		    		 && this.knowQuestionPagination.getRows().length>0)
		     {
		    	 loadKnowQuestionView(this.knowQuestionPagination,0,false);
		    	 ownerChanged=true;
		     }else if(this.page>1)
		    	this.page-=1;
		     this.knowQuestionPagination=null;
		 }
		 return ownerChanged;
	}
	
	// Reads the outer widget's list directly, so getCount needs that list to be non-null whenever
	// the adapter is attached.
	private final class KnowQuestionInfoAdapter extends ScrollGridView.ScrollBaseAdapter implements OnClickListener
	{
		/**
		 * Maps a row position to its avatar download; wrapped in a synchronized map, and
		 * releaseAllViewResource iterates over a copy of the keys because releaseViewResource
		 * removes entries.
		 */
		private final Map<Integer,AsynDownloadTask> asynDownloadTaskMap=Collections.synchronizedMap(new LinkedHashMap<Integer,AsynDownloadTask>());
		
		@Override
		public int getCount() 
		{
			return knowQuestionInfoList.size();
		}

		@Override
		public void onClick(View v)
		{
			if(v.getId()==R.id.userHeadPortraitImgId)
			{
			   IntentUtil.jumpToPersonalCenterActivity(viewController.getLearnMateActivity(), (User)v.getTag());
			}else if(v.getId()==R.id.immediatelyAnswerBtnId)
			{
				if(v.getTag()!=null && (v.getTag() instanceof KnowQuestionInfo))
				{
				  KnowQuestionInfo knowQuestionInfo=(KnowQuestionInfo)v.getTag();
				  KnowQuestionDetailsActivity.enterQuestionAnswer(viewController.getLearnMateActivity(), knowQuestionInfo.getId(), 0);
				}
			}
		}
		
		/**
		 * Inflates a fresh item layout on every call without reusing convertView. The status flag
		 * compares the status with "SOLVED", so a null status would fail here.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		  KnowQuestionInfo knowQuestionInfo=knowQuestionInfoList.get(position);
		  RelativeLayout contentLayout=(RelativeLayout)layoutInflater.inflate(R.layout.know_info,null,false);
	
		  ImageView knowStatusImageView = (ImageView) contentLayout.findViewById(R.id.knowStatusImageViewId);
		  knowStatusImageView.setBackgroundResource(knowQuestionInfo.getKnowstatus().equals("SOLVED")?R.drawable.solved_flag:
			  R.drawable.wait_solve_flag);
		  
		  ImageView userHeadPortraitImageView=(ImageView)contentLayout.findViewById(R.id.userHeadPortraitImgId);
		  userHeadPortraitImageView.setTag(new User(knowQuestionInfo.getUserid(),knowQuestionInfo.getUsername()));
		  userHeadPortraitImageView.setOnClickListener(this);
		  
		  // The default portrait is set first and stays visible when the question has no image or
		  // the download does not complete.
		  userHeadPortraitImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(viewController.getLearnMateActivity().getResources(),
				 R.drawable.user_head_portrait),0f));
		  
		  String userImgDownloadUrl=knowQuestionInfo.getUserimg();
		  if(!StringUtil.isEmpty(userImgDownloadUrl))
		  {
		   // A path under the user photo folder means an earlier download finished and onCompleted
		   // stored the local path, so the file is decoded directly.
		   if(userImgDownloadUrl.startsWith(LearnMateActivity.getFolderMainPath(Constants.USER_PHOTO_FOLDER)))
		    userHeadPortraitImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(userImgDownloadUrl),0f));
		   else if(!this.asynDownloadTaskMap.containsKey(position))
		   {
		     // Saves under the photo folder for the asker's id, using the part after the last '/'
		     // as the file name: "/img/a/b.png" is saved as "b.png".
		     String fileSavedPath=new StringBuffer(LearnMateActivity.getFolderMainPath(Constants.USER_PHOTO_FOLDER+File.separator+knowQuestionInfo.getUserid())).
					               append(userImgDownloadUrl.substring(userImgDownloadUrl.lastIndexOf("/")+1)).toString();
		     // URLs without an http or https scheme are treated as relative and prefixed with the
		     // server's main URL.
		     AsynDownloadTask asynDownloadTask=new AsynDownloadTask((userImgDownloadUrl.startsWith("http://") || userImgDownloadUrl.startsWith("https://"))? userImgDownloadUrl:viewController.getICommunication().getServerMainUrl()+userImgDownloadUrl,
			      null,null,fileSavedPath,true,new KnowImgDownloadedCallBack(knowQuestionInfo,contentLayout,userHeadPortraitImageView));
		     this.asynDownloadTaskMap.put(position, asynDownloadTask);
		     
		     // Each download gets its own new SerialExecutor instance.
		     asynDownloadTask.executeOnExecutor(new SerialExecutor(),new Integer[0]);
		   }
		  }
		  
		  TextView askQuestionUserText=(TextView)contentLayout.findViewById(R.id.askQuestionUserTextId);
		  // The asker is shown as the "i" string for the current user's questions and by user name
		  // otherwise.
		  askQuestionUserText.setText(StringUtil.getText(R.string.whoAskLabel,currentUserId!=knowQuestionInfo.getUserid()? knowQuestionInfo.getUsername():StringUtil.getText(R.string.i)));

		  TextView questionTimeText=(TextView)contentLayout.findViewById(R.id.questionTimeTextId);
		  questionTimeText.setText(knowQuestionInfo.getKnowCreateDate());
		  // The question time is shown only for questions not marked "SOLVED".
		  questionTimeText.setVisibility(knowQuestionInfo.getKnowstatus().equals("SOLVED")? View.GONE:View.VISIBLE);
		  
		  TextView knowQuestionTextView=(TextView)contentLayout.findViewById(R.id.knowQuestionTextViewId);
		  knowQuestionTextView.setText(knowQuestionInfo.getText());
		  
		  // Category names are joined with single spaces and no trailing space; with no categories
		  // the text is empty.
		  TextView knowCategoryText=(TextView)contentLayout.findViewById(R.id.knowCategoryTextId);
		  Category[] categorys=knowQuestionInfo.getCategory();
		  StringBuffer knowCategoryStr=new StringBuffer();
		  if(categorys!=null && categorys.length>0)
		  {
			for(int i=0;i<categorys.length;i++)
			{
			  knowCategoryStr.append(categorys[i].getName());
			  if(i+1<categorys.length)
			     knowCategoryStr.append(" ");
			}
		  }
		  knowCategoryText.setText(knowCategoryStr.toString());
		  
		  TextView answerPersonCountText=(TextView)contentLayout.findViewById(R.id.answerPersonCountTextId);
		  answerPersonCountText.setText(StringUtil.getText(R.string.askQuePersonCount,String.valueOf(knowQuestionInfo.getAnswercount())));
		  // Own questions show the answer count here; other users' questions show the bottom bar
		  // instead, which matches the two heights in getViewHeight.
		  answerPersonCountText.setVisibility(currentUserId!=knowQuestionInfo.getUserid()? View.GONE:View.VISIBLE);
		  
		  RelativeLayout bottomOperateLayout=(RelativeLayout)contentLayout.findViewById(R.id.bottomOperateLayoutId);
		  bottomOperateLayout.setVisibility(currentUserId!=knowQuestionInfo.getUserid()? View.VISIBLE:View.GONE);
		  
		  if(currentUserId!=knowQuestionInfo.getUserid())
		  {
		    TextView answersCountText=(TextView)contentLayout.findViewById(R.id.answersCountTextId);
		    answersCountText.setText(String.valueOf(knowQuestionInfo.getAnswercount()));
		  
		    Button immediatelyAnswerBtn=(Button)contentLayout.findViewById(R.id.immediatelyAnswerBtnId);
		    immediatelyAnswerBtn.setTag(knowQuestionInfo);
		    immediatelyAnswerBtn.setOnClickListener(this);
		  }
		  return contentLayout;
		}

		/**
		 * Cancels the task only while it is running and not already canceled, but removes its
		 * entry in every case so a later getView can start a new download for that position.
		 */
		@Override
		public void releaseViewResource(int position) 
		{
			AsynDownloadTask asynDownloadTask=this.asynDownloadTaskMap.get(position);
			if(asynDownloadTask!=null && ! asynDownloadTask.isCancelled() && AsyncTask.Status.RUNNING==asynDownloadTask.getStatus())
			{
			  if(asynDownloadTask.isRunning())
		        asynDownloadTask.cancel(true);
		    }
			
			if(asynDownloadTask!=null)
			  this.asynDownloadTaskMap.remove(position);
		}
		
		/**
		 * Releases positions greater than maxMovePosition and keeps the rest; -1 releases every
		 * position.
		 */
		@Override
		public void releaseAllViewResource(int maxMovePosition)
		{
		  if(!this.asynDownloadTaskMap.isEmpty())
		  {		
			Set<Integer> keys=new LinkedHashSet<Integer>(this.asynDownloadTaskMap.keySet());
			for(int key : keys)
			{
			   if(key>maxMovePosition)
			     releaseViewResource(key);
			}
		  }
		}
		
		@Override
		public int getViewWidth(int position) 
		{
		 return KnowQuestionInfoListWidget.this.knowInfoGridView.getWidth();
		}

		/**
		 * Uses the same own-question test as getView; positions outside the list fall back to the
		 * shorter height.
		 */
		@Override
		public int getViewHeight(int position) 
		{
		  if(!ListUtil.isEmpty(KnowQuestionInfoListWidget.this.knowQuestionInfoList) && position<KnowQuestionInfoListWidget.this.knowQuestionInfoList.size())
		  {
			KnowQuestionInfo knowQuestionInfo=KnowQuestionInfoListWidget.this.knowQuestionInfoList.get(position);
			return KnowQuestionInfoListWidget.this.currentUserId!=knowQuestionInfo.getUserid()?dp_view_height_2:dp_view_height_1;
		  }
		  
		  return dp_view_height_1;
		}

		@Override
		public int getItemPressDownResId(int position) {
          return R.color.content_bg;
		}
	}
	
	// Receives one avatar download's result and updates the view that requested it.
	private final class KnowImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack
	{
		private KnowQuestionInfo knowQuestionInfo;
		
		private RelativeLayout contentLayout;
		
		private ImageView userImgView;
		
		public KnowImgDownloadedCallBack(KnowQuestionInfo knowQuestionInfo,RelativeLayout contentLayout,ImageView userImgView)
		{
		  this.knowQuestionInfo=knowQuestionInfo;
		  this.contentLayout=contentLayout;
		  this.userImgView=userImgView;
		}

		/**
		 * Failures leave the default portrait, and the map entry stays, so that position does not
		 * download again until it is released.
		 */
		@Override
		public void onError(Throwable error, String downloadCode,String downloadUrl, String fileSavedPath) 
		{
		}

		/**
		 * Stores the saved path in the entity so views rebuilt later decode the local file instead
		 * of downloading it again. The image is set only while the layout is still attached to a
		 * parent.
		 */
		@Override
		public void onCompleted(String downloadCode, String downloadUrl,String fileSavedPath) 
		{
			this.knowQuestionInfo.setUserimg(fileSavedPath);
			if(this.contentLayout.getParent()!=null)
			{
			  BitmapFactory.Options opts=new BitmapFactory.Options();
			  // First pass reads only the image bounds, so computeSampleSize can pick a sample
			  // size aimed at about 128*128 pixels before the real decode.
			  opts.inJustDecodeBounds=true;
			  BitmapFactory.decodeFile(fileSavedPath,opts);
			  opts.inSampleSize=IntentUtil.computeSampleSize(opts, -1, 128*128);
	          opts.inJustDecodeBounds=false;
			  // If decoding runs out of memory, the default portrait stays in place.
			  try
			  {
			    this.userImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(fileSavedPath,opts),0f));
			  }catch(OutOfMemoryError ex)
			  {
			  }
			}
		}
	}
}
