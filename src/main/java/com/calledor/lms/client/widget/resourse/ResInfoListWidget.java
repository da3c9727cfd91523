/*
 * A vertical layout that shows a paged grid of resource entries fetched through the view
 * controller's communication service, with optional name filtering, a sort field and a
 * collected-only mode. Once the view is created, loadResInfo requests the first page and
 * loadResView appends its rows to the shared resInfoList and rebinds the adapter. At the bottom
 * edge, onPreLoadDataInBackground advances page and starts a request whose answer lands in the
 * volatile resoursePagination field. loadDataInBackground waits until that field is set, and
 * notifyViewChanged then appends the rows or steps page back. executeAction resets all paging
 * state for a new query, item clicks open a play activity, and each row's collection button
 * toggles its favorite state.
 */
package com.calledor.lms.client.widget.resourse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.enhance.wzlong.widget.ViewActivityController;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.resourse.ResourcePlayActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.CacheInfo;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.Category;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.resourse.ResourseInfo;
import com.calledor.lms.client.entity.resourse.ResoursePagination;
import com.calledor.lms.client.service.CacheService;
import com.calledor.lms.client.widget.ListLoadingWidget;
import com.calledor.lms.client.widget.LoadingWidget;
import com.calledor.lms.client.widget.ViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：资源列表
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams", "ViewHolder" })
public class ResInfoListWidget extends LinearLayout implements ViewActivityController, ExecuteActionAble, ScrollGridView.OnItemClickListener, ScrollGridView.OnScrollLoadDataListener {
    // Pixel sizes scaled by BaseApplication.getWidth: dp_84 is each row's height, and dp_40 is the
    // footer height that enables loading at the bottom edge.
    private final int dp_84 = BaseApplication.getWidth(84),
                      dp_40 = BaseApplication.getWidth(40);
    private ViewController viewController;
    private LayoutInflater layoutInflater;
    private Catalog resCatalog;
    private boolean myCollectedind;
    // resName is the search filter; while it is empty, an empty list shows the plain no-resources
    // text instead of the no-search-result text.
    private String sortname, resName = "";
    // page is 1-based and each page holds 10 rows, which both the request sizes and the
    // scroll-position arithmetic assume; total is the count the server reports and decides whether
    // more pages remain.
    private long total, page = 1;
    private LoadingWidget loadingWidget;
    private ScrollGridView resInfoGridView;
    private TextView searchResultText;
    private List<ResourseInfo> resInfoList;
    private ResInfoAdapter resInfoAdapter;
    private DataDownloadDialog dataDownloadDialog;
    // Hand-off between a background page request and the scroll callbacks: null means no answer
    // yet, and an empty ResoursePagination marks a failed or cancelled request. It is volatile so
    // that a write from the callback is seen by the waiting loop in loadDataInBackground.
    private volatile ResoursePagination resoursePagination;

    // resCatalog may be null, which makes requests use catalog id 0; myCollectedind switches the
    // listing to collected resources only.
    public ResInfoListWidget(ViewController viewController, Catalog resCatalog, boolean myCollectedind, String sortname) {
        super(viewController.getLearnMateActivity());

        this.viewController     = viewController;
        this.layoutInflater     = LayoutInflater.from(viewController.getLearnMateActivity());
        this.resCatalog         = resCatalog;
        this.myCollectedind     = myCollectedind;
        this.sortname           = sortname;

        layout();
    }

    private void layout() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        // The grid, loading widget and empty-result text are looked up by id from this inflated
        // layout with no null checks, so the layout must contain all three.
        layoutInflater.inflate(R.layout.entity_info_list, this, true);

        resInfoGridView = (ScrollGridView)findViewById(R.id.entityInfoGridViewId);
        resInfoGridView.setHorizontalSpacing(BaseApplication.getWidth(6));
        // The widget handles both item clicks and edge loading itself.
        resInfoGridView.setOnItemClickListener(this);
        resInfoGridView.setOnScrollLoadDataListener(this);

        loadingWidget = (LoadingWidget)findViewById(R.id.loadingWidgetId);

        searchResultText = (TextView)findViewById(R.id.searchResultTextId);
    }

    /**
     * 功能描述：加载资源列表
     *
     * @param resoursePagination 分页数据
     * @param movedDistanceVal 移动的距离
     * @param loadAllInOneTime 是否一次性加载所有数据
     */
    private void loadResView(ResoursePagination resoursePagination, int movedDistanceVal, boolean loadAllInOneTime) {
        // Reports the total to the hosting activity, using action code 2 for the collected list
        // and 1 otherwise.
        total = resoursePagination.getTotal();
        ((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(myCollectedind?2:1, String.valueOf(total));

        // Rows are only ever appended; callers that want a fresh list set resInfoList to null
        // first, as executeAction and the favorite callback do.
        if(resInfoList == null) {
            resInfoList = new ArrayList<ResourseInfo>();
        }

        ResourseInfo[] resourseInfos    = resoursePagination.getRows();
        if(resourseInfos != null && resourseInfos.length > 0) {
            for(int i = 0; i < resourseInfos.length; i ++) {
                resInfoList.add(resourseInfos[i]);
            }
        }

        if(resInfoAdapter == null) {
            resInfoAdapter = new ResInfoAdapter();
        }
        // The adapter's accumulated scroll offset changes only for a nonzero distance.
        if(movedDistanceVal != 0) {
            resInfoAdapter.setTotalMovedVal(resInfoAdapter.getTotalMovedVal() + movedDistanceVal);
        }
        // The second argument is the row index before the new page: page 3 gives (3-1)*10-1 = 19,
        // so index 20 is its first row; page 1 and an all-at-once load both give -1.
        resInfoGridView.setScrollBaseAdapter(resInfoAdapter, loadAllInOneTime?/*全部加载*/-1:(int)((page - 1) * 10L - 1)/*当前页的第一个*/);

        // The empty-state text appears only for an empty list, and it names the search text when a
        // filter is set.
        searchResultText.setVisibility(resInfoList.isEmpty()?VISIBLE:GONE);
        if(resInfoList.isEmpty()) {
            searchResultText.setText(StringUtil.isEmpty(resName)?
                    StringUtil.getText(R.string.noResInfo):StringUtil.getText(R.string.noSearchResult, resName, StringUtil.getText(R.string.ho_fun_resourse))
            );
        }
    }

    /**
     * 功能描述：加载资源列表信息
     *
     * @param loadResView 是否加载资源列表控件
     * @param loadAllInOneTime 是否一次性加载所有数据
     */
    public void loadResInfo(final boolean loadResView, final boolean loadAllInOneTime) {
        // In foreground mode a spinner runs and the result is drawn directly. In background mode
        // the slot is cleared first, so the waiting loop blocks until this request answers.
        if(loadResView) {
            loadingWidget.start();
        } else {
            resoursePagination = null;
        }

        // Arguments: catalog id, collected flag and name, then page and size. An all-at-once load
        // asks for page 1 with page*10 rows, so with page 3 it asks for 30 rows, covering every
        // page seen so far; otherwise it asks for the current page with 10 rows. Results are
        // sorted by sortname descending.
        viewController.getICommunication().getResoursePagination(new MyCallBack<ResoursePagination>() {
            @Override
            public void onCall(ResoursePagination resoursePagination) {
                if(loadResView) {
                    loadingWidget.stop();
                    loadResView(resoursePagination, 0, loadAllInOneTime);
                } else {
                    // Only stored here; notifyViewChanged decides whether the rows get appended.
                    ResInfoListWidget.this.resoursePagination = resoursePagination;
                }
            }

            @Override
            public void onError(Throwable t) {
                if(loadResView) {
                    loadingWidget.stop();
                } else {
                    // Storing an empty pagination lets loadDataInBackground stop waiting;
                    // notifyViewChanged then finds no rows and steps page back.
                    ResInfoListWidget.this.resoursePagination = new ResoursePagination();
                }
                super.onError(t);
            }

            @Override
            public void onCanceled(String entityName) {
                if(loadResView) {
                    loadingWidget.stop();
                } else {
                    // A cancelled request is handled like an error, so the waiting loop still
                    // ends.
                    ResInfoListWidget.this.resoursePagination = new ResoursePagination();
                }
                super.onCanceled(entityName);
            }
        }, resCatalog == null?0:resCatalog.getId(), myCollectedind, resName, loadAllInOneTime?1:page, loadAllInOneTime?(int)(page * 10L):10, sortname, "DESC");
    }

    @Override
    public void onBeforeViewCreated() {
        //do nothing
    }

    @Override
    public void onAfterViewCreated() {
        // The first page is fetched once the view exists, with the spinner shown.
        loadResInfo(true, false);
    }

    @Override
    public void onViewCreatedAnim() {
        //do nothing
    }

    @Override
    public void onBeforeViewDestroyed() {
        // Stops the spinner and cancels the activity's pending async tasks; executeAction relies
        // on this before starting a new query.
        loadingWidget.stop();
        viewController.getLearnMateActivity().cancelAllAsyncTask();
    }

    @Override
    public void onAfterViewDestroyed() {
        //do nothing
    }

    @Override
    public void executeAction(Object... params) {
        onBeforeViewDestroyed();
        // params[0] is the sort field and params[1] the search name; both are cast to String, so
        // callers must pass at least two values.
        sortname                    = (String)params[0];
        resName                     = (String)params[1];
        page                        = 1/*设置为第一页*/;
        total                       = 0;
        resInfoList                 = null;
        ((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(!myCollectedind?1:2, "0");
        if(resInfoAdapter != null) {
            resInfoAdapter.setTotalMovedVal(0);//重置为0
        }
        // Detaching the adapter empties the grid before the first page of the new query arrives.
        resInfoGridView.setScrollBaseAdapter(null);
        loadResInfo(true, false);
    }

    @Override
    public void onItemClick(View itemView, int position, long itemId, int percentOfRawX, int percentOfRawY) {
        // Ignores clicks while the list is null or empty, or beyond the loaded rows.
        if(ListUtil.isEmpty(resInfoList) || position >= resInfoList.size()) {
            return ;
        }

        ResourseInfo resourseInfo   = resInfoList.get(position);

        // Resources with these css names are not opened; a dialog says so instead.
        if("scorm".equals(resourseInfo.getCssname())
                || "aicc".equals(resourseInfo.getCssname())
                || "flash".equals(resourseInfo.getCssname())) {
            //此类资源禁止播放
            ShowText.showInDialog(R.string.resourceNotOpenned);
            return ;
        }

        Intent mIntent = new Intent(viewController.getLearnMateActivity(), ResourcePlayActivity.class);
        // The play activity receives the resource id, name and type code as extras.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("ENTITY_ID", resourseInfo.getId());
        mIntent.putExtra("ENTITY_NAME", resourseInfo.getName());
        mIntent.putExtra("ENTITY_TYPE", resourseInfo.getTypecode());
        viewController.getLearnMateActivity().startActivity(mIntent);
    }

    /**
     * 功能描述：资源列表的适配器
     */
    private final class ResInfoAdapter extends ScrollGridView.ScrollBaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // Assumes resInfoList is non-null; loadResView creates it before it attaches this
            // adapter.
            return resInfoList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourseInfo resourseInfo   = resInfoList.get(position);

            // A fresh row is inflated on every call and convertView is never reused.
            RelativeLayout contentLayout = (RelativeLayout)layoutInflater.inflate(R.layout.resourse_info, null, false);

            ImageView resourseImgView   = (ImageView)contentLayout.findViewById(R.id.resourseImgViewId);
            resourseImgView.setImageResource(resourseInfo.getResourseImgResId());
            TextView resourseNameTextView = (TextView)contentLayout.findViewById(R.id.resourseNameTextViewId);
            resourseNameTextView.setText(resourseInfo.getName());
            TextView attemptCountText = (TextView)contentLayout.findViewById(R.id.attemptCountTextId);
            attemptCountText.setText(StringUtil.getText(R.string.attemptLabel)+resourseInfo.getAttemptuser());
            TextView commentcountText = (TextView)contentLayout.findViewById(R.id.commentcountTextId);
            commentcountText.setText(StringUtil.getText(R.string.commentLabel)+resourseInfo.getCommentcount());
            TextView favoriteCountText = (TextView)contentLayout.findViewById(R.id.favoriteCountTextId);
            favoriteCountText.setText(StringUtil.getText(R.string.favoritedLabel)+resourseInfo.getFavoritecount());
            TextView resCategoryText = (TextView)contentLayout.findViewById(R.id.resCategoryTextId);
            Category[] categories = resourseInfo.getCategory();
            // Category names are joined by single spaces with none trailing, so ["A","B"] gives "A
            // B"; a null or empty array leaves the text empty.
            StringBuffer resCategoryStr = new StringBuffer();
            if(categories != null && categories.length > 0) {
                for(int i = 0; i < categories.length; i ++) {
                    resCategoryStr.append(categories[i].getName());
                    if(i + 1 < categories.length) {
                        resCategoryStr.append(" ");
                    }
                }
            }
            resCategoryText.setText(resCategoryStr.toString());

            LinearLayout collectionBtn = (LinearLayout)contentLayout.findViewById(R.id.collectionBtnId);
            /*资源收藏状态 favid：收藏ID。 <= 0：未收藏。 > 0：已收藏*/
            collectionBtn.getChildAt(0).setSelected(resourseInfo.getFavid() <= 0);
            // The row position is stored as the tag so onClick can find the entry in resInfoList.
            collectionBtn.setTag(position);
            collectionBtn.setOnClickListener(this);

            //隐藏缓存按钮
            contentLayout.findViewById(R.id.cacheBtnId).setVisibility(GONE);

            return contentLayout;
        }

        @Override
        public void onClick(View v) {
            int vId                 = v.getId();
            // The tag set in getView gives the row's index in resInfoList.
            final ResourseInfo resourseInfo    = resInfoList.get((Integer)v.getTag());
            if(vId == R.id.collectionBtnId) {
                // A request starts only when no progress dialog is showing, so taps during a
                // pending request are ignored.
                if(dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
                    dataDownloadDialog = new DataDownloadDialog(viewController.getLearnMateActivity(), true);
                    dataDownloadDialog.setMessage(resourseInfo.getFavid() <= 0?R.string.favoriting:R.string.cancelingFavorite);
                    dataDownloadDialog.show();
                    // The boolean sent is true to add a favorite when favid <= 0, and false to
                    // remove one.
                    dataDownloadDialog.addAsyncTask(
                            viewController.getICommunication().setCollectedResourse(new MyCallBack<ResponseResult>(){
                                @Override
                                public void onCall(ResponseResult responseResult) {
                                    if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                                        dataDownloadDialog.cancel();
                                    }
                                    if(responseResult.isSucceed()){
                                        if(!StringUtil.isEmpty(responseResult.getMsg())) {
                                            ShowText.showToast(responseResult.getMsg());
                                        }
                                        // In the collected-only list a toggle changes which rows
                                        // belong, so the list is rebuilt and every page seen so
                                        // far is fetched again in one request.
                                        if(myCollectedind) {
                                            total = 0;
                                            resInfoList = null;
                                            ((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(!myCollectedind?1:2, "0");
                                            resInfoGridView.setScrollBaseAdapter(null);

                                            loadResInfo(true, true);
                                        } else {
                                            // Outside that mode only local state changes: favid
                                            // becomes 1 (any positive value means favorited) or 0,
                                            // and the icon selection follows it.
                                            resourseInfo.setFavid(resourseInfo.getFavid() <= 0?1/*收藏了，设置为一个数字，且****>0*****/:0/*非收藏*/);
                                            ((LinearLayout)v).getChildAt(0).setSelected(resourseInfo.getFavid() > 0?false:true);
                                        }
                                    }
                                }
                                @Override
                                public void onError(Throwable t) {
                                    // On error only the dialog closes, and the row keeps its
                                    // state.
                                    if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                                        dataDownloadDialog.cancel();
                                    }
                                    super.onError(t);
                                }

                                @Override
                                public void onCanceled(String entityName) {
                                    // On cancel only the dialog closes, as with an error.
                                    if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
                                        dataDownloadDialog.cancel();
                                    }
                                    super.onCanceled(entityName);
                                }
                            }, resourseInfo.getId(), resourseInfo.getFavid() <= 0)
                    );
                }
            } else if(vId == R.id.cacheBtnId) {
                // Only resources that allow download are cached; the others produce a toast.
                if(resourseInfo.isAllowdownload()) {
                    cacheResourceFile(resourseInfo);
                } else {
                    ShowText.showToast(R.string.notAllowDownload);
                }
            }
        }

        /**
         * 功能描述：下载文件缓存到本地
         */
        private void cacheResourceFile(ResourseInfo resourseInfo) {
            // Files go under the app's main path in a folder named from 2 and the resource id, for
            // example cache/2_15 for id 15.
            String savedPath = LearnMateActivity.getFolderMainPath("cache" + File.separator + 2/*资源文件夹*/+"_"+resourseInfo.getId());

            String downloadUrl          = StringUtil.encodeUrl(resourseInfo.getUrl().startsWith(/*http协议*/"http://")?resourseInfo.getUrl():viewController.getICommunication().getServerMainUrl()+resourseInfo.getUrl(), "UTF-8");
            // The saved file name is the decoded last path segment of the URL, appended to the
            // folder path; 2 is the same type code used in the folder name.
            CacheInfo cacheInfo     = new CacheInfo(2, resourseInfo.getTypecode(), resourseInfo.getName(), downloadUrl, savedPath + StringUtil.decode(downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1)));
            CacheService.cacheResourseFile(viewController.getLearnMateActivity(), cacheInfo, true);
        }

        @Override
        public int getViewWidth(int position) {
            // Each item is as wide as the grid, giving one item per row.
            return resInfoGridView.getWidth();
        }

        @Override
        public int getViewHeight(int position) {
            return dp_84;
        }

        @Override
        public int getItemPressDownResId(int position) {
            // Colour shown while an item is pressed.
            return R.color.content_bg;
        }
    }

    @Override
    public void onScrollToTopOrBottom(boolean isTop, LinearLayout topOrBottomLayout, int topOrBottomHeight, boolean reboundLoading) {
        // Only the bottom edge loads data, and top-edge events are ignored.
        if(!isTop) {
            ListLoadingWidget listLoadingWidget;
            // The footer spinner is built once and found later as the first child of the first
            // child, which matches the structure built here.
            if(topOrBottomLayout.getChildCount() == 0) {
                LinearLayout mainLayout = new LinearLayout(viewController.getLearnMateActivity());
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                mainLayout.setPadding(0, 0, 0, BaseApplication.getWidth(10));
                topOrBottomLayout.addView(mainLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                listLoadingWidget = new ListLoadingWidget(viewController.getLearnMateActivity());
                mainLayout.addView(listLoadingWidget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                listLoadingWidget = (ListLoadingWidget)((LinearLayout)topOrBottomLayout.getChildAt(0)).getChildAt(0);
            }

            // The spinner runs while rebound loading is active and stops otherwise.
            if(reboundLoading) {
                listLoadingWidget.start();
            } else {
                listLoadingWidget.stop(false);
            }
        }
    }

    @Override
    public int getLoadDataMinHeight(boolean isTop, LinearLayout topOrBottomLayout) {
        // A bottom footer of dp_40 is offered only while fewer rows are loaded than the total: 20
        // of 25 gives dp_40, and 25 of 25 gives 0, which disables loading.
        return (!isTop && (resInfoList == null?0:resInfoList.size()) < total)?dp_40:0;
    }

    @Override
    public void onPreLoadDataInBackground(boolean isTop, LinearLayout topOrBottomLayout) {
        if(!isTop) {
            // page advances before the request, and notifyViewChanged undoes this if no rows come
            // back.
            page += 1;
            loadResInfo(false, false);
        }
    }

    @Override
    public void loadDataInBackground(boolean isTop, LinearLayout topOrBottomLayout) {
        if(!isTop) {
            //等待onPreLoadDataInBackground发起的请求返回数据
            while (true) {
                if (resoursePagination != null) {
                    break;
                }

                try {
                    Thread.sleep(64);
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    @Override
    public boolean notifyViewChanged(boolean isTop, LinearLayout topOrBottomLayout) {
        if(!isTop) {
            //取消bottomLoadWidget
            if(topOrBottomLayout.getChildCount() > 0) {
                ListLoadingWidget listLoadingWidget = (ListLoadingWidget)((LinearLayout)topOrBottomLayout.getChildAt(0)).getChildAt(0);
                listLoadingWidget.stop();
                topOrBottomLayout.removeAllViews();
            }

            // Rows are appended only when the response reports a positive total and a non-empty
            // rows array.
            if(resoursePagination != null && resoursePagination.getTotal() > 0//有数据
                    && resoursePagination.getRows() != null
                    && resoursePagination.getRows().length > 0){
                loadResView(resoursePagination, 0, false);
                // Cleared after use so the next bottom load waits for fresh data.
                resoursePagination = null;
                return true;
            }//否则，没有数据
            // With no rows, the earlier page advance is undone, and page never goes below 1.
            if(page > 1) {
                page -= 1;
            }
            resoursePagination = null;
            return false;
        }

        // The top edge never changes the view.
        return false;
    }
}
