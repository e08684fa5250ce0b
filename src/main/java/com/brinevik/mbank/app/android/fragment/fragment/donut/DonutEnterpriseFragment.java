/*
 * Shows an enterprise feed screen: a swipe-refreshable RecyclerView whose header holds up to three
 * message-board entries and three stories, above a paged list of items. All three are fetched from
 * the same enterpriseMomentQry.do endpoint with different MSG_TYPE, SORT_TYPE and PAGE_SIZE
 * parameters. initView wires the scrolling and pull-to-refresh triggers. initData builds the
 * adapter and header and starts the three loads, which fill the shared list, messageList and
 * storiesList fields and stop the spinner. Tapping an item that is neither free nor marked paid
 * first queries enterpriseMomentDetail.do for its pay flag, then offers a pay dialog whose confirm
 * posts to that endpoint again and opens the content. Header entries and list items of message
 * type 16 or 17 open in WebViewActivity, and other list items open in PDFActivity.
 */
package com.brinevik.mbank.app.android.fragment.fragment.donut;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.PDFActivity;
import com.brinevik.mbank.app.android.activity.donut.OnRcvScrollListener;
import com.brinevik.mbank.app.android.adapter.DonutEnterpriseAdapter;
import com.brinevik.mbank.app.android.entity.donut.EnterpriseMomentList;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.fragment.fragment.event.EnterpriseTabClickEvent;
import com.brinevik.mbank.app.android.fragment.listener.EnterpriseRefreshListener;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.CornerTransform;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/*************************************************************
 * 功能说明：甜豆（企业圈）子模块
 ************************************************************/

public class DonutEnterpriseFragment extends YTBaseFragment implements View.OnClickListener{

    /**
     * Next page number to send as NEXT_KEY. A refresh resets it to 1 and bumps it to 2 when the
     * first page is non-empty. Each non-empty load-more sends the current value and then adds one,
     * so after a refresh and two more pages it stands at 4. An empty load-more leaves it
     * unchanged.
     */
    private int loadPage = -1;

    /**
     * True while a load-more request is pending, so further bottom scrolls wait for it.
     */
    private boolean isLoadingMore = false;
    private RecyclerView rv_enterprise;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Backing data for the adapter's paged rows. A refresh replaces this reference with the
     * server's list, or with a new empty one, while load-more appends to it. The pay handlers
     * index it with the clicked position and hand it back to the adapter through setData.
     */
    private ArrayList<EnterpriseMomentList.EnterpriseItem> list;
    /**
     * Latest message-board entries, requested three at a time and kept so header clicks can read
     * the tapped entry's id by index. It is null until a board load succeeds, and after a reply
     * that carries no list.
     */
    private ArrayList<EnterpriseMomentList.EnterpriseItem> messageList;
    /**
     * Latest stories for the three header slots. The story click cases read it, and the story pay
     * handlers mark entries paid in place. It is null until a stories load succeeds, and after a
     * reply that carries no list.
     */
    private ArrayList<EnterpriseMomentList.EnterpriseItem> storiesList;
    private DonutEnterpriseAdapter enterpriseAdapter;
    /**
     * Inflated once in initHeader and handed to the adapter. Every board and story widget below is
     * looked up inside it.
     */
    private ViewGroup headerView;

    //企业热点header部分控件
    private LinearLayout ll_message_board;
    private LinearLayout ll_enterprise_news;
    private LinearLayout ll_enterprise_stories;
    private LinearLayout ll_month_report;
    private LinearLayout ll_new_people;
    private LinearLayout ll_board_first;
    private LinearLayout ll_board_second;
    private LinearLayout ll_board_third;
    private ImageView iv_board_more;
    private ImageView iv_stories_more;
    private TextView tv_board_first;
    private TextView tv_board_second;
    private TextView tv_board_third;
    private TextView tv_story_first;
    private TextView tv_story_second;
    private TextView tv_story_third;
    private ImageView iv_story_first;
    private ImageView iv_story_second;
    private ImageView iv_story_third;
    private TextView tv_bean_sum_first;
    private TextView tv_free_first;
    private TextView tv_bean_sum_second;
    private TextView tv_free_second;
    private TextView tv_bean_sum_third;
    private TextView tv_free_third;

    /**
     * Optional callback that is told each time a full, non-load-more list refresh succeeds, just
     * before the list is replaced. While it is null, nobody is told.
     */
    private EnterpriseRefreshListener refreshListener;

    /**
     * Finds the list and the refresh layout, gives the list a vertical linear layout, and installs
     * the bottom-scroll and pull-to-refresh triggers that call the loaders.
     */
    @Override
    protected void initView() {
        super.initView();
        rv_enterprise = (RecyclerView)findViewById(R.id.rv_enterprise);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        rv_enterprise.setLayoutManager(new LinearLayoutManager(activity));

        //到达低端时就加载更多
        rv_enterprise.setOnScrollListener(new OnRcvScrollListener(){
            // Bottom events can repeat while a page is still in flight, so isLoadingMore lets only
            // one load-more request out at a time. The flag is set before the call and cleared in
            // that request's onFinish.
            @Override
            public void onBottom() {
                super.onBottom();
                if (isLoadingMore) {
                    return;
                }
                isLoadingMore = true;
                loadListData(true);
            }

        });

        //下拉刷新
        refreshLayout.setColorSchemeResources(R.color.main);
        // Pull-to-refresh reloads the header sections and the list together. Each success handler
        // stops the spinner, so it turns off as soon as the first of the three calls succeeds.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBoardData();
                loadStoriesData();
                loadListData(false);
            }
        });
    }

    /**
     * Creates the list and adapter, attaches the header, then starts the three independent loads.
     * initHeader has to run before setHeaderView because headerView is null until it is inflated,
     * and the adapter goes onto the RecyclerView only once it has its header.
     */
    @Override
    protected void initData() {
        super.initData();


        list = new ArrayList<>();
        enterpriseAdapter = new DonutEnterpriseAdapter(activity,list);
        // List taps: free or already-paid items open directly, and all others go through the
        // pay-status query first.
        enterpriseAdapter.setOnItemClickedListener(new DonutEnterpriseAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(EnterpriseMomentList.EnterpriseItem item, int position) {
                if(checkPaid(item)){
                    //已支付或不需要支付
                    //根据MSG_TYPE跳转不同页面
                    if(StringUtil.isNotEmpty(item.getMSG_TYPE()) && (item.getMSG_TYPE().equals("16") || item.getMSG_TYPE().equals("17"))){
                        // Types 16 and 17 open the news page in the web view, with the item's own
                        // id and type in the query. For example, an item with id A and type 16
                        // ends in msgId=A&msgType=16.
                        goToWeb("/page/android.html#page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId="+item.getPK_QYQ_INFO()+ "&msgType=" + item.getMSG_TYPE());
                    }else{
                        // Any other message type opens as a PDF. A missing RES_PATH is replaced
                        // with an empty string before getServiceAbsUrl builds the URL, and the
                        // item's id, type and title travel with it as extras.
                        goToPDF(ServiceUrlManager.getServiceAbsUrl(StringUtil.isNotEmpty(item.getRES_PATH())?item.getRES_PATH():""),item.getPK_QYQ_INFO(),item.getMSG_TYPE(),item.getMSG_TITLE());
                    }
                }else{
                    //点击后先查询支付状态，已支付则直接跳转查看，没有支付跳转到选择支付页面
                    checkPayStatus(item,position);
                }
            }
        });
        initHeader();
        enterpriseAdapter.setHeaderView(headerView);
        rv_enterprise.setAdapter(enterpriseAdapter);

        //获取留言板数据
        loadBoardData();
        //获取企业故事数据
        loadStoriesData();
        //获取列表数据
        loadListData(false);
    }

    /** 初始化列表头部 */
    private void initHeader(){
        // The header is inflated with a null parent, so it carries no layout params of its own.
        // Explicit params are set next so that it spans the list's width and wraps its height.
        headerView = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.view_enterprise_header,null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        //企业动态部分
        ll_message_board = (LinearLayout)headerView.findViewById(R.id.ll_message_board);
        ll_enterprise_news = (LinearLayout)headerView.findViewById(R.id.ll_enterprise_news);
        ll_enterprise_stories = (LinearLayout)headerView.findViewById(R.id.ll_enterprise_stories);
        ll_month_report = (LinearLayout)headerView.findViewById(R.id.ll_month_report);
        ll_new_people = (LinearLayout)headerView.findViewById(R.id.ll_new_people);
        iv_board_more = (ImageView)headerView.findViewById(R.id.iv_board_more);
        iv_stories_more = (ImageView)headerView.findViewById(R.id.iv_stories_more);
        tv_board_first = (TextView)headerView.findViewById(R.id.tv_board_first);
        tv_board_second = (TextView)headerView.findViewById(R.id.tv_board_second);
        tv_board_third = (TextView)headerView.findViewById(R.id.tv_board_third);
        tv_story_first = (TextView)headerView.findViewById(R.id.tv_story_first);
        tv_story_second = (TextView)headerView.findViewById(R.id.tv_story_second);
        tv_story_third = (TextView)headerView.findViewById(R.id.tv_story_third);
        iv_story_first= (ImageView)headerView.findViewById(R.id.iv_story_first);
        iv_story_second = (ImageView)headerView.findViewById(R.id.iv_story_second);
        iv_story_third = (ImageView)headerView.findViewById(R.id.iv_story_third);
        tv_bean_sum_first = (TextView)headerView.findViewById(R.id.tv_bean_sum_first);
        tv_free_first = (TextView)headerView.findViewById(R.id.tv_free_first);
        tv_bean_sum_second = (TextView)headerView.findViewById(R.id.tv_bean_sum_second);
        tv_free_second = (TextView)headerView.findViewById(R.id.tv_free_second);
        tv_bean_sum_third = (TextView)headerView.findViewById(R.id.tv_bean_sum_third);
        tv_free_third = (TextView)headerView.findViewById(R.id.tv_free_third);


        // The section entries, the two more arrows, and the three board rows and three story rows
        // all route to onClick, which switches on the view id.
        ll_message_board.setOnClickListener(this);
        ll_enterprise_news.setOnClickListener(this);
        ll_enterprise_stories.setOnClickListener(this);
        ll_month_report.setOnClickListener(this);
        ll_new_people.setOnClickListener(this);
        iv_board_more.setOnClickListener(this);
        iv_stories_more.setOnClickListener(this);
        // The six rows are looked up here only to attach the click listener.
        headerView.findViewById(R.id.ll_board_first).setOnClickListener(this);
        headerView.findViewById(R.id.ll_board_second).setOnClickListener(this);
        headerView.findViewById(R.id.ll_board_third).setOnClickListener(this);
        headerView.findViewById(R.id.rl_story_first).setOnClickListener(this);
        headerView.findViewById(R.id.rl_story_second).setOnClickListener(this);
        headerView.findViewById(R.id.rl_story_third).setOnClickListener(this);
    }

    /**
     * Requests ten list items for page loadPage. A refresh (isLoadMore false) resets loadPage to 1
     * first and on success replaces list. A load-more sends the current loadPage and on success
     * appends to list.
     */
    private void loadListData(final boolean isLoadMore){
        if(!isLoadMore)loadPage = 1;
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("NEXT_KEY",String.valueOf(loadPage));
        params.put("PAGE_SIZE","10");
        String tag = CryptoUtil.genRandomKey();
        String requestUrl = ServiceUrlManager.getServiceAbsUrl("ttq/enterpriseMomentQry.do");
        APPRestClient.post(requestUrl,params,new APPResponseHandler<EnterpriseMomentList>(EnterpriseMomentList.class,tag){
            @Override
            public void onFinish() {
                // Only a load-more clears the guard, and a refresh never sets it. So a load-more
                // still in flight keeps blocking bottom scrolls even when a refresh finishes
                // first.
                if (isLoadMore) {
                    isLoadingMore = false;
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Codes 005 and 006 for a logged-in user trigger a silent fast login. The list is
                // reloaded after it succeeds, and the spinner is stopped if it fails.
                if (StringUtil.isNotEmpty(code) && (code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onSuccess(UserInfoVo userInfo) {
                            loadListData(isLoadMore);
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            // If the silent login fails, its message is shown and the spinner is
                            // stopped, which ends this refresh without data.
                            ToastTools.showShort(activity, errorMsg);
                            if(refreshLayout.isRefreshing()){
                                refreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(code) && (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103"))) {
                    // Codes 009, 101, 102 and 103 show the session-timeout dialog with the server
                    // message instead of a toast.
                    UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                } else {
                    // Any other code, including an empty one, just shows the server message and
                    // stops the spinner.
                    ToastTools.showShort(activity, msg);
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onSuccess(EnterpriseMomentList result) {
                if(isLoadMore){
                    // A null or empty page on load-more marks the end. The toast is shown and the
                    // method returns before loadPage or the adapter changes, so the next bottom
                    // scroll asks for the same page again.
                    if(result.getLIST()==null || result.getLIST().size()<=0){
                        ToastTools.showShort(activity,"阿哦，到底了！");
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        return;
                    }
                    list.addAll(result.getLIST());
                    loadPage = loadPage + 1;
                }else{
                    // The listener is told before the list is swapped, and only on a refresh.
                    if(refreshListener!=null)refreshListener.enterpriseRefresh();
                    // The old reference is dropped for the server's list, so items added by
                    // earlier load-mores disappear. A null or empty reply becomes a new empty list
                    // and leaves loadPage at 1, so the next scroll asks for page 1 again.
                    list = result.getLIST();
                    if(list!=null && list.size()>0){
                        loadPage = loadPage + 1;
                    }else{
                        list = new ArrayList<>();
                    }
                }
                // setData is needed because a refresh gives list a new reference, and the adapter
                // must see that new reference before notifyDataSetChanged redraws everything.
                enterpriseAdapter.setData(list);
                enterpriseAdapter.notifyDataSetChanged();
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
            }
        },tag);
    }

    /**
     * Fetches the first three board messages (MSG_TYPE 15, SORT_TYPE 1) and fills up to three
     * header text rows. Its success also stops the spinner, like the other two loaders.
     */
    private void loadBoardData(){
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("NEXT_KEY","1");
        params.put("PAGE_SIZE","3");
        params.put("MSG_TYPE","15");
        params.put("SORT_TYPE","1");
        String tag = CryptoUtil.genRandomKey();
        String requestUrl = ServiceUrlManager.getServiceAbsUrl("ttq/enterpriseMomentQry.do");
        APPRestClient.post(requestUrl,params,new APPResponseHandler<EnterpriseMomentList>(EnterpriseMomentList.class,tag){
            @Override
            public void onFailure(String code, String msg) {
                if (StringUtil.isNotEmpty(code) && (code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        // Unlike the list, the board is not refetched after a silent login
                        // succeeds. The next refresh loads it.
                        @Override
                        public void onSuccess(UserInfoVo userInfo) {

                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            ToastTools.showShort(activity, errorMsg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(code) && (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                } else {
                    ToastTools.showShort(activity,msg);
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onSuccess(EnterpriseMomentList result) {
                // Stored for onClick, which looks up each entry's id by its row index.
                messageList = result.getLIST();
                if(messageList == null || messageList.size()<1){
                    tv_board_first.setText("");
                    tv_board_second.setText("");
                    tv_board_third.setText("");
                }else{
                    // Each size step fills its own row and blanks the rows after it, and the next
                    // step overwrites those blanks. For example, two entries set row one, then row
                    // two, and row three stays empty.
                    if(result.getLIST().size()>=1){
                        tv_board_first.setText(result.getLIST().get(0).getMSG_CONTENT());
                        tv_board_second.setText("");
                        tv_board_third.setText("");
                    }
                    if(result.getLIST().size()>=2){
                        tv_board_second.setText(result.getLIST().get(1).getMSG_CONTENT());
                        tv_board_third.setText("");
                    }
                    if(result.getLIST().size()>=3){
                        tv_board_third.setText(result.getLIST().get(2).getMSG_CONTENT());
                    }
                }
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
            }
        },tag);

    }

    /**
     * Fetches the first three stories (MSG_TYPE 17, SORT_TYPE 0). Each header slot gets a title,
     * an image, and either a free label or a price.
     */
    private void loadStoriesData(){
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("NEXT_KEY","1");
        params.put("PAGE_SIZE","3");
        params.put("MSG_TYPE","17");
        params.put("SORT_TYPE","0");
        String tag = CryptoUtil.genRandomKey();
        String requestUrl = ServiceUrlManager.getServiceAbsUrl("ttq/enterpriseMomentQry.do");
        APPRestClient.post(requestUrl,params,new APPResponseHandler<EnterpriseMomentList>(EnterpriseMomentList.class,tag){
            @Override
            public void onFailure(String code, String msg) {
                if (StringUtil.isNotEmpty(code) && (code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        // As with the board, a successful silent login does not refetch the
                        // stories.
                        @Override
                        public void onSuccess(UserInfoVo userInfo) {

                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            ToastTools.showShort(activity, errorMsg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(code) && (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                } else {
                    ToastTools.showShort(activity,msg);
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onSuccess(EnterpriseMomentList result) {
                storiesList = result.getLIST();
                // With no stories, the texts are cleared and both price labels become GONE. The
                // images become INVISIBLE, so the slots keep their space.
                if(storiesList == null || storiesList.size()<=0){
                    tv_story_first.setText("");
                    iv_story_first.setVisibility(View.INVISIBLE);
                    tv_free_first.setVisibility(View.GONE);
                    tv_bean_sum_first.setVisibility(View.GONE);
                    tv_story_second.setText("");
                    iv_story_second.setVisibility(View.INVISIBLE);
                    tv_free_second.setVisibility(View.GONE);
                    tv_bean_sum_second.setVisibility(View.GONE);
                    tv_story_third.setText("");
                    iv_story_third.setVisibility(View.INVISIBLE);
                    tv_free_third.setVisibility(View.GONE);
                    tv_bean_sum_third.setVisibility(View.GONE);
                }else{
                    if(storiesList.size()>=1){
                        tv_story_first.setText(storiesList.get(0).getMSG_TITLE());
                        iv_story_first.setVisibility(View.VISIBLE);
                        showImage(ServiceUrlManager.getServiceAbsUrl(storiesList.get(0).getRES_PATH()),iv_story_first);
                        // AMT is expected to be an integer string, and any other value is shown
                        // as a price. A value of 0 or less shows the free label, and a positive
                        // value shows the price. For example, AMT "5" shows "5甜豆".
                        if(isFreeAmt(storiesList.get(0).getAMT())){
                            tv_free_first.setVisibility(View.VISIBLE);
                            tv_bean_sum_first.setVisibility(View.GONE);
                        }else{
                            tv_free_first.setVisibility(View.GONE);
                            tv_bean_sum_first.setVisibility(View.VISIBLE);
                            tv_bean_sum_first.setText(storiesList.get(0).getAMT()+"甜豆");
                        }
                        // The later slots are blanked as in the board rows, so a shorter reply
                        // never leaves older stories showing in the unused slots.
                        tv_story_second.setText("");
                        iv_story_second.setVisibility(View.INVISIBLE);
                        tv_free_second.setVisibility(View.GONE);
                        tv_bean_sum_second.setVisibility(View.GONE);
                        tv_story_third.setText("");
                        iv_story_third.setVisibility(View.INVISIBLE);
                        tv_free_third.setVisibility(View.GONE);
                        tv_bean_sum_third.setVisibility(View.GONE);
                    }
                    if(storiesList.size()>=2){
                        tv_story_second.setText(storiesList.get(1).getMSG_TITLE());
                        iv_story_second.setVisibility(View.VISIBLE);
                        showImage(ServiceUrlManager.getServiceAbsUrl(storiesList.get(1).getRES_PATH()),iv_story_second);
                        if(isFreeAmt(storiesList.get(1).getAMT())){
                            tv_free_second.setVisibility(View.VISIBLE);
                            tv_bean_sum_second.setVisibility(View.GONE);
                        }else{
                            tv_free_second.setVisibility(View.GONE);
                            tv_bean_sum_second.setVisibility(View.VISIBLE);
                            tv_bean_sum_second.setText(storiesList.get(1).getAMT()+"甜豆");
                        }
                        tv_story_third.setText("");
                        iv_story_third.setVisibility(View.INVISIBLE);
                        tv_free_third.setVisibility(View.GONE);
                        tv_bean_sum_third.setVisibility(View.GONE);
                    }
                    if(storiesList.size()>=3){
                        tv_story_third.setText(storiesList.get(2).getMSG_TITLE());
                        iv_story_third.setVisibility(View.VISIBLE);
                        showImage(ServiceUrlManager.getServiceAbsUrl(storiesList.get(2).getRES_PATH()),iv_story_third);
                        if(isFreeAmt(storiesList.get(2).getAMT())){
                            tv_free_third.setVisibility(View.VISIBLE);
                            tv_bean_sum_third.setVisibility(View.GONE);
                        }else{
                            tv_free_third.setVisibility(View.GONE);
                            tv_bean_sum_third.setVisibility(View.VISIBLE);
                            tv_bean_sum_third.setText(storiesList.get(2).getAMT()+"甜豆");
                        }
                    }
                }
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
            }
        },tag);
    }

    /**
     * Returns true only when AMT parses as an integer of 0 or less. Null, empty or non-integer
     * text counts as not free and falls through to the price label. For example, "0" and "-3" give
     * true, while "5" and "1.5" give false.
     */
    private boolean isFreeAmt(String amt){
        try{
            return Integer.parseInt(amt) <= 0;
        }catch(NumberFormatException e){
            return false;
        }
    }

    /** 显示图片 */
    private void showImage(String url, ImageView imageView) {
        // Loads the image with a center crop and then a corner transform of radius 5, fades it in,
        // and keeps the downloaded source data in the disk cache.
        Glide.with(activity)
                .load(ServiceUrlManager.getServiceAbsUrl(url))
                .transform(new CenterCrop(activity), new CornerTransform(activity, 5))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Dispatches header taps by view id after dropping quick repeat taps reported by
     * isFastDoubleClick. Section entries and more arrows open fixed web pages, and board rows open
     * the tapped message. Story rows go through the same paid check as list items, but always open
     * the news page with type 17.
     */
    @Override
    public void onClick(View v) {
        if (isFastDoubleClick()) return;
        switch (v.getId()) {
            // The more arrow and its section row share a target page.
            case R.id.iv_board_more:
            case R.id.ll_message_board://进入更多留言板
                goToWeb("/page/android.html#page/doughnut/doughnut.html");
                break;
            case R.id.iv_stories_more:
            case R.id.ll_enterprise_stories://进入更多企业故事
                goToWeb("/page/android.html#page/newsinformation/newsinformation.html?msgType=17");
                break;
            case R.id.ll_board_first://留言板第一条
                // Each row first checks that its index exists in messageList, so a tap on a blank
                // row does nothing. That covers taps before any load and after a reply with fewer
                // than three entries.
                if(messageList == null || messageList.size()<=0) return;
                goToWeb("/page/android.html#page/doughnut/doughnut.html?pageFlag=clientDoughnut&msgId="+messageList.get(0).getPK_QYQ_INFO());
                break;
            case R.id.ll_board_second://留言板第二条
                if(messageList == null || messageList.size()<=1) return;
                goToWeb("/page/android.html#page/doughnut/doughnut.html?pageFlag=clientDoughnut&msgId="+messageList.get(1).getPK_QYQ_INFO());
                break;
            case R.id.ll_board_third://留言板第三条
                if(messageList == null || messageList.size()<=2) return;
                goToWeb("/page/android.html#page/doughnut/doughnut.html?pageFlag=clientDoughnut&msgId="+messageList.get(2).getPK_QYQ_INFO());
                break;
            case R.id.ll_enterprise_news://进入更多企业新闻
                goToWeb("/page/android.html#page/newsinformation/newsinformation.html?msgType=16");
                break;
            case R.id.ll_month_report://进入人企月报
                goToWeb("/page/android.html#page/suzhourentmonthly/suzhourentmonthly.html?msgType=12");
                break;
            case R.id.ll_new_people://进入新人专区
                goToWeb("/page/android.html#page/suzhourentmonthly/suzhourentmonthly.html?msgType=13");
                break;
            case R.id.rl_story_first://企业故事第一条
                // A free or paid story opens directly. Otherwise the story pay flow runs with the
                // story's index, so its paid flag can later be set on storiesList.
                if(storiesList == null || storiesList.size()<=0) return;
                if(checkPaid(storiesList.get(0))){
                    //已支付或不需要支付
                    goToWeb("/page/android.html#page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId="+storiesList.get(0).getPK_QYQ_INFO()+ "&msgType=17");
                }else{
                    //点击后先查询支付状态，已支付则直接跳转查看，没有支付跳转到选择支付页面
                    checkStoryPayStatus(storiesList.get(0),0);
                }
                break;
            case R.id.rl_story_second://企业故事第二条
                if(storiesList == null || storiesList.size()<=1) return;
                if(checkPaid(storiesList.get(1))){
                    //已支付或不需要支付
                    goToWeb("/page/android.html#page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId="+storiesList.get(1).getPK_QYQ_INFO()+ "&msgType=17");
                }else{
                    //点击后先查询支付状态，已支付则直接跳转查看，没有支付跳转到选择支付页面
                    checkStoryPayStatus(storiesList.get(1),1);
                }
                break;
            case R.id.rl_story_third://企业故事第三条
                if(storiesList == null || storiesList.size()<=2) return;
                if(checkPaid(storiesList.get(2))){
                    //已支付或不需要支付
                    goToWeb("/page/android.html#page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId="+storiesList.get(2).getPK_QYQ_INFO()+ "&msgType=17");
                }else{
                    //点击后先查询支付状态，已支付则直接跳转查看，没有支付跳转到选择支付页面
                    checkStoryPayStatus(storiesList.get(2),2);
                }
                break;
        }
    }

    //h5，文章
    private void goToWeb(String url){
        // Every web path here is relative and is made absolute before it is passed as the URL
        // extra.
        Intent intent = new Intent(activity,WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        startActivity(intent);
    }

    //打开pdf文件
    private void goToPDF(String url,String msgId,String msgType,String title){
        // The url arrives already absolute. source is fixed to Enterprise, and the id, type and
        // title go along as extras.
        Intent intent = new Intent(activity, PDFActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("source","Enterprise");
        intent.putExtra("msgId",msgId);
        intent.putExtra("msgType",msgType);
        intent.putExtra("title",title);
        // Started through the host activity rather than through the fragment.
        activity.startActivity(intent);
    }

    /** 查看是否支付*/
    private boolean checkPaid(EnterpriseMomentList.EnterpriseItem item){
        // Free is checked first: a non-empty AMT of 0 or less needs no payment, whatever PAY_FLAG
        // says. Otherwise only PAY_FLAG "1" counts as paid. For example, AMT "0" with PAY_FLAG "0"
        // gives true, and AMT "5" with PAY_FLAG "0" gives false.
        if(StringUtil.isNotEmpty(item.getAMT()) && Integer.parseInt(item.getAMT()) <= 0){
            //AMT<=0则代表不需要支付，直接进入查看页面
            return true;
        }else if(StringUtil.isNotEmpty(item.getPAY_FLAG()) && item.getPAY_FLAG().equals("1")){
            //PAY_FLAG==1已支付，进入查看页面
            return true;
        }else{
            //没有支付标志或支付标志等于0，说明没有充值，跳转到选择支付页面
            return false;
        }
    }

    /** 查看支付状态 */
    private void checkPayStatus(final EnterpriseMomentList.EnterpriseItem item,final int position){
        // Asks the detail endpoint, with PAY_FLAG_QRY set to 1, whether the clicked item is paid,
        // so the server's flag decides before the pay dialog is shown.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PK_QYQ_INFO",item.getPK_QYQ_INFO());
        params.put("PAY_FLAG_QRY","1");
        String tag = CryptoUtil.genRandomKey();
        String requestUrl = ServiceUrlManager.getServiceAbsUrl("ttq/enterpriseMomentDetail.do");
        APPRestClient.post(requestUrl,params,new APPResponseHandler<Map>(Map.class,tag){
            @Override
            public void onFailure(String code, String msg) {
                if (StringUtil.isNotEmpty(code) && (code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        // After a silent login succeeds, nothing more happens here. The user must
                        // tap again to re-check.
                        @Override
                        public void onSuccess(UserInfoVo userInfo) {

                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            ToastTools.showShort(activity, errorMsg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(code) && (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                } else {
                    ToastTools.showShort(activity,msg);
                }
            }

            @Override
            public void onSuccess(Map result) {
                // PAY_FLAG must be present and equal to "1". Any other value, or none, leads to
                // the dialog, and the cast reads the value as a String.
                if(StringUtil.isNotEmpty((String)result.get("PAY_FLAG")) && result.get("PAY_FLAG").equals("1")){
                    //PAY_FLAG==1已支付，进入查看页面
                    list.get(position).setPAY_FLAG("1");
                    // The local item is marked paid and its row redrawn, so later taps pass
                    // checkPaid without another query. position serves both as the list index and
                    // as the adapter position.
                    enterpriseAdapter.setData(list);
                    enterpriseAdapter.notifyItemChanged(position);
                    //根据MSG_TYPE跳转不同页面
                    if(StringUtil.isNotEmpty(item.getMSG_TYPE()) && (item.getMSG_TYPE().equals("16") || item.getMSG_TYPE().equals("17"))){
                        goToWeb("/page/android.html#page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId="+item.getPK_QYQ_INFO()+ "&msgType=" + item.getMSG_TYPE());
                    }else{
                        goToPDF(ServiceUrlManager.getServiceAbsUrl(StringUtil.isNotEmpty(item.getRES_PATH())?item.getRES_PATH():""),item.getPK_QYQ_INFO(),item.getMSG_TYPE(),item.getMSG_TITLE());
                    }
                }else{
                    //没有支付标志或支付标志等于0，说明没有充值，弹窗选择是否购买
                    showPayDialog(item,position);
                }
            }
        },tag);
    }

    /** 查看支付状态 */
    private void checkStoryPayStatus(final EnterpriseMomentList.EnterpriseItem item,final int position){
        // Runs the same pay-flag query as checkPayStatus, but for a header story. A paid reply
        // marks the storiesList entry and opens the news page with type 17, and any other reply
        // leads to showStoryPayDialog. The header is not redrawn because its slots show no paid
        // state.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PK_QYQ_INFO",item.getPK_QYQ_INFO());
        params.put("PAY_FLAG_QRY","1");
        String tag = CryptoUtil.genRandomKey();
        String requestUrl = ServiceUrlManager.getServiceAbsUrl("ttq/enterpriseMomentDetail.do");
        APPRestClient.post(requestUrl,params,new APPResponseHandler<Map>(Map.class,tag){
            @Override
            public void onFailure(String code, String msg) {
                if (StringUtil.isNotEmpty(code) && (code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onSuccess(UserInfoVo userInfo) {

                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            ToastTools.showShort(activity, errorMsg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(code) && (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                } else {
                    ToastTools.showShort(activity,msg);
                }
            }

            @Override
            public void onSuccess(Map result) {
                if(StringUtil.isNotEmpty((String)result.get("PAY_FLAG")) && result.get("PAY_FLAG").equals("1")){
                    //PAY_FLAG==1已支付，进入查看页面
                    storiesList.get(position).setPAY_FLAG("1");
                    String id = storiesList.get(position).getPK_QYQ_INFO();
                    goToWeb("/page/android.html#page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId="+ id + "&msgType=17");
                }else{
                    //没有支付标志或支付标志等于0，说明没有充值，弹窗选择是否购买
                    showStoryPayDialog(item,position);
                }
            }
        },tag);
    }

    /** 显示支付弹窗 */
    private void showPayDialog(final EnterpriseMomentList.EnterpriseItem item,final int position){
        // The prompt shows AMT as the price, so AMT "5" gives 是否支付5甜豆查看？. Confirm dismisses the
        // dialog and calls doPay, while cancel only dismisses it.
        new CommentPointDialog.Builder(activity)
                .setContent("是否支付"+item.getAMT()+"甜豆查看？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        doPay(item,position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                })
                .create();
    }

    /** 显示支付弹窗 */
    private void showStoryPayDialog(final EnterpriseMomentList.EnterpriseItem item,final int position){
        // Same dialog as showPayDialog, except that confirm leads to doStoryPay with the story's
        // index in storiesList.
        new CommentPointDialog.Builder(activity)
                .setContent("是否支付"+item.getAMT()+"甜豆查看？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        doStoryPay(item,position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                })
                .create();
    }

    //支付
    private void doPay(final EnterpriseMomentList.EnterpriseItem item, final int position){
        // Posts the item id to the detail endpoint without PAY_FLAG_QRY, which this flow uses as
        // the pay request. Any successful reply, whatever it contains, marks the item paid and
        // opens it the same way an item tap does.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PK_QYQ_INFO",item.getPK_QYQ_INFO());
        String tag = CryptoUtil.genRandomKey();
        String requestUrl = ServiceUrlManager.getServiceAbsUrl("ttq/enterpriseMomentDetail.do");
        APPRestClient.post(requestUrl,params,new APPResponseHandler<Map>(Map.class,tag){
            @Override
            public void onFailure(String code, String msg) {
                if (StringUtil.isNotEmpty(code) && (code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onSuccess(UserInfoVo userInfo) {

                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            ToastTools.showShort(activity, errorMsg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(code) && (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                } else {
                    ToastTools.showShort(activity,msg);
                }
            }

            @Override
            public void onSuccess(Map result) {
                // The reply map is not read, and success alone sets PAY_FLAG "1" on the list
                // entry. The row then redraws, and later taps open it directly.
                list.get(position).setPAY_FLAG("1");
                enterpriseAdapter.setData(list);
                enterpriseAdapter.notifyItemChanged(position);
                //根据MSG_TYPE跳转不同页面
                if(StringUtil.isNotEmpty(item.getMSG_TYPE()) && (item.getMSG_TYPE().equals("16") || item.getMSG_TYPE().equals("17"))){
                    goToWeb("/page/android.html#page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId="+item.getPK_QYQ_INFO()+ "&msgType=" + item.getMSG_TYPE());
                }else{
                    goToPDF(ServiceUrlManager.getServiceAbsUrl(StringUtil.isNotEmpty(item.getRES_PATH())?item.getRES_PATH():""),item.getPK_QYQ_INFO(),item.getMSG_TYPE(),item.getMSG_TITLE());
                }
            }
        },tag);
    }

    //支付
    private void doStoryPay(final EnterpriseMomentList.EnterpriseItem item, final int position){
        // Story version of doPay: it posts the same request, and on any success marks the
        // storiesList entry paid and opens the news page with type 17.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PK_QYQ_INFO",item.getPK_QYQ_INFO());
        String tag = CryptoUtil.genRandomKey();
        String requestUrl = ServiceUrlManager.getServiceAbsUrl("ttq/enterpriseMomentDetail.do");
        APPRestClient.post(requestUrl,params,new APPResponseHandler<Map>(Map.class,tag){
            @Override
            public void onFailure(String code, String msg) {
                if (StringUtil.isNotEmpty(code) && (code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onSuccess(UserInfoVo userInfo) {

                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            ToastTools.showShort(activity, errorMsg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(code) && (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                } else {
                    ToastTools.showShort(activity,msg);
                }
            }

            @Override
            public void onSuccess(Map result) {
                storiesList.get(position).setPAY_FLAG("1");
                String id = storiesList.get(position).getPK_QYQ_INFO();
                goToWeb("/page/android.html#page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId="+ id + "&msgType=17");
            }
        },tag);
    }

    /**
     * Handles an EnterpriseTabClickEvent: it jumps to the top, shows the spinner, and 200 ms later
     * on the main looper reloads the board, the stories and the list. Their success handlers then
     * turn the spinner off.
     */
    @Subscribe
    public void onEnterpriseTabClick(EnterpriseTabClickEvent event){
        rv_enterprise.scrollToPosition(0);
        // The spinner is set before the loads because calling setRefreshing(true) from code does
        // not invoke onRefresh, so this does not start a second round of loads.
        refreshLayout.setRefreshing(true);
        //延迟刷新
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBoardData();
                loadStoriesData();
                loadListData(false);
            }
        },200);
    }

    /**
     * Lets the host hear about list refreshes. loadListData's refresh success calls the listener.
     */
    public void setRefreshListener(EnterpriseRefreshListener listener){
        refreshListener = listener;
    }

    /**
     * The layout holding the list and refresh layout that initView looks up.
     */
    @Override
    protected int getContentLayout() {
        return R.layout.fragment_donut_enterprise;
    }
}
