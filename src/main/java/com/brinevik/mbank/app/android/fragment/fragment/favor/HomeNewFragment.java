/*
 * Builds the home tab: a menu grid from the parent MenuFragment, a one-line headline message, a
 * banner carousel and several shortcut buttons, each leading either to an H5 page in
 * WebViewActivity or to the login screen. onResume rebuilds the menu, then either tries a silent
 * login with the remembered account or directly requests the headline and the banners.
 * onHiddenChanged repeats those two requests whenever the tab is shown again. The banner request
 * fills the fields list and listDao in the same order, because a banner click uses its position to
 * read listDao.
 */
package com.brinevik.mbank.app.android.fragment.fragment.favor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.AllMenuActivity;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.SearchActivity;
import com.brinevik.mbank.app.android.activity.SetIpActivity;
import com.brinevik.mbank.app.android.adapter.HomeNewsAdapter;
import com.brinevik.mbank.app.android.entity.DynamicBannersList;
import com.brinevik.mbank.app.android.entity.DynamicBannersVo;
import com.brinevik.mbank.app.android.entity.home.HomeNewsMessageList;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.fragment.fragment.MenuFragment;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.widget.HomeBanner.views.BannerViewPager;
import com.brinevik.mbank.app.android.widget.togglebutton.rebound.ui.Util;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * */
public class HomeNewFragment extends MenuFragment implements View.OnClickListener {

    /**
     * Placeholder at the top of the layout; initView sets its height to the status bar height.
     */
    private FrameLayout fl_zhan_wei;
    private BannerViewPager viewPager;
    private ImageView iv_news;
    private RelativeLayout rl_see_more;
    private ListView lv_list;
    private HomeNewsAdapter homeNewsAdapter;
    /** 项目审批、合同账户、还款流水查询三个按钮 */
    private LinearLayout ll_project_approval,ll_contract_account,ll_repayment_flow_inquiry;
    private LinearLayout ll_messages;
    private LinearLayout ll_search;
    private LinearLayout ll_home_bg;
    private TextView tv_message;
    /** 标识 ADDMENUID */
    public static final String ADD_MENU_ID = "999999";
    /**
     * Image sources for the carousel, rebuilt on each banner response; entry i belongs to the
     * record at listDao index i.
     */
    private List<String> list;
    /**
     * Raw banner records from the latest response; onBannerClick reads the click URL at the tapped
     * position.
     */
    private List<DynamicBannersVo> listDao;
    private ImageView main_img_scan;
    private ImageView main_img_service;

    @Override
    public void initView() {
        super.initView();
        fl_zhan_wei = (FrameLayout) findViewById(R.id.fl_zhan_wei);
        // The cast needs this view's parent to be a RelativeLayout in fragment_tab_home, otherwise
        // it throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl_zhan_wei.getLayoutParams();
        params.height = AndroidUtil.getStatusBarHeight(activity);
        fl_zhan_wei.setLayoutParams(params);
        viewPager = (BannerViewPager) findViewById(R.id.viewPager);
        iv_news = (ImageView) findViewById(R.id.iv_news);
        rl_see_more = (RelativeLayout) findViewById(R.id.rl_see_more);
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.addFooterView(new ViewStub(activity));
        ll_messages = (LinearLayout) findViewById(R.id.ll_messages);
        ll_project_approval = (LinearLayout) findViewById(R.id.ll_project_approval);
        ll_contract_account = (LinearLayout) findViewById(R.id.ll_contract_account);
        ll_repayment_flow_inquiry = (LinearLayout) findViewById(R.id.ll_repayment_flow_inquiry);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_home_bg = (LinearLayout) findViewById(R.id.ll_home_bg);
        tv_message = (TextView) findViewById(R.id.tv_message);

        // 设置主页的 登陆切换的模块上下间距
        RelativeLayout.LayoutParams ll_home_bgparams = (RelativeLayout.LayoutParams) ll_home_bg.getLayoutParams();
        // Uses the same status bar height as the placeholder, so this block also starts below the
        // status bar.
        ll_home_bgparams.setMargins(0, AndroidUtil.getStatusBarHeight(activity), 0, 0);
        ll_home_bg.setLayoutParams(ll_home_bgparams);
        ll_project_approval.setOnClickListener(this);
        ll_contract_account.setOnClickListener(this);
        ll_repayment_flow_inquiry.setOnClickListener(this);

        main_img_service = (ImageView) findViewById(R.id.main_img_service);
        main_img_scan = (ImageView) findViewById(R.id.main_img_scan);
        // The settings icon is hidden straight away, so its SetIpActivity listener only fires if
        // something makes the icon visible again.
        ImageView imgsetting = (ImageView) findViewById(R.id.main_img_setting);
        imgsetting.setVisibility(View.GONE);
        imgsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SetIpActivity.class));
            }
        });
        // All these views share this fragment's onClick, which dispatches on the view id.
        ll_messages.setOnClickListener(this);
        rl_see_more.setOnClickListener(this);
        iv_news.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        main_img_service.setOnClickListener(this);
        main_img_scan.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so menu changes made on other screens appear when the user comes
        // back.
        showMenu();

        // Silent login needs four things: a non-blank remembered account name, no current login,
        // Constans.IS_FAST_LOGIN set, and no "ManualLogout" flag. The flag is cleared before the
        // call, so later resumes skip it. This branch requests no news or banners; fastLogin's
        // onFinish does that.
        String savedUserName = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
        if (!StringTools.isBlank(savedUserName) && !UserManager.getInstance().isLogin() && Constans.IS_FAST_LOGIN && !SharedPreferenceUtil.getInfoFromShared("ManualLogout", false)) {
            Constans.IS_FAST_LOGIN = false;
            fastLogin(savedUserName);
        }else {
            // A hidden fragment (another tab on top) sends no requests; onHiddenChanged sends them
            // once it is shown.
            if (!isHidden()) {
                setNews();
                requestBannerAd();
            }
        }
    }

    // Fragment切换的生命周期
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab becomes visible, both the headline and the banners are requested
        // again.
        if (!hidden) {
            setNews();
            requestBannerAd();
        }
    }

    @Override
    public void initAction() {
        super.initAction();
        homeNewsAdapter = new HomeNewsAdapter(activity);

    }

    /**
     * When logged in, the first run for a user ID (flag "MenuLoaded"+USER_ID false) queries the
     * default home menus, copies them into that user's favourites and sets the flag. For user 42
     * this stores MenuLoaded42=true. In both cases the favourites are read again at the end, so
     * they decide what appears. When logged out, the home menus are queried with an empty
     * argument.
     */
    private void showMenu() {
        if (UserManager.getInstance().isLogin()) {
            boolean isMenuFirstLoaded = SharedPreferenceUtil.getInfoFromShared("MenuLoaded" + UserManager.getInstance().getUserInfo().getUSER_ID(), false);
            if (isMenuFirstLoaded)
                listMenu = DynamicMenuManage.sharedDynamicMenuManage(activity).getEditFavorMenus(UserManager.getInstance().getUserInfo().getUSER_ID());
            else {
                listMenu = DynamicMenuManage.sharedDynamicMenuManage(activity).queryHomeMenus("");
                DynamicMenuManage.sharedDynamicMenuManage(activity).loadDefaultMenuToFavor(UserManager.getInstance().getUserInfo().getUSER_ID());
                SharedPreferenceUtil.setInfoToShared("MenuLoaded" + UserManager.getInstance().getUserInfo().getUSER_ID(), true);
            }
            listMenu = DynamicMenuManage.sharedDynamicMenuManage(activity).getEditFavorMenus(UserManager.getInstance().getUserInfo().getUSER_ID());
        } else {
            listMenu = DynamicMenuManage.sharedDynamicMenuManage(activity).queryHomeMenus("");
        }
        // The "more" tile is always added last, after the other entries; onItemClick recognises it
        // by ADD_MENU_ID, not by position.
        listMenu.add(createAddMenu());
        gvMenu.setVisibility(View.VISIBLE);
        gvMenuAdapter.setItems(listMenu);
        // gvMenu, gvMenuAdapter and listMenu are inherited. The adapter is set again on each call
        // with the new list.
        gvMenu.setAdapter(gvMenuAdapter);
    }

    /**
     * Builds the extra "更多" grid tile from a local drawable; its id ADD_MENU_ID is what
     * onItemClick checks to open the full menu.
     */
    public DynamicMenuVo createAddMenu() {
        DynamicMenuVo mnuAddVo = new DynamicMenuVo();
        mnuAddVo.setMenuId(ADD_MENU_ID);
        mnuAddVo.setMenuImgRes(R.drawable.all_menu);
        mnuAddVo.setMenuName("更多");
        mnuAddVo.setIsFavDefault("Y");
        mnuAddVo.setCanShake(false);
        return mnuAddVo;
    }


    @Override
    public void onClick(View v) {
        // isFastDoubleClick is inherited; it drops a tap that comes too soon after the last one,
        // so a screen is not opened twice.
        if (isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_news:// 首页热点资讯 更多界面
                // Relative H5 routes go through goToWeb, which resolves them with
                // ServiceUrlManager.getServiceAbsUrl and sends IS_THIRD=false.
                goToWeb("/page/android.html#page/04/12/P0412.html", false);
                break;
            case R.id.ll_messages: // 首页信息 可滑动消息
                //跳转至公告列表页面
                goToWeb("/page/android.html#page/moreNewss/moreNewss.html", false);
                break;
            // The three shortcuts follow one pattern. Logged in, they open their page. Logged out,
            // a DynamicMenuVo holding only the route (without the "/page/android.html#" prefix) is
            // stored via setClickedMenu before GoLoginActivity opens.
            case R.id.ll_project_approval: //项目审批
                if (UserManager.getInstance().isLogin())
                    goToWeb("/page/android.html#page/13/P13.html", false);
                else {
                    DynamicMenuVo menuVo = new DynamicMenuVo();
                    menuVo.setMenuUrl("page/13/P13.html");
                    goToLogin(menuVo);
                }
                break;
            case R.id.ll_contract_account: //合同账户
                if (UserManager.getInstance().isLogin())
                    goToWeb("/page/android.html#page/11/P11.html", false);
                else {
                    DynamicMenuVo menuVo = new DynamicMenuVo();
                    menuVo.setMenuUrl("page/11/P11.html");
                    goToLogin(menuVo);
                }
                break;
            case R.id.ll_repayment_flow_inquiry: //还款流水查询
                if (UserManager.getInstance().isLogin())
                    goToWeb("/page/android.html#page/receivable/receivable.html", false);
                else {
                    DynamicMenuVo menuVo = new DynamicMenuVo();
                    menuVo.setMenuUrl("page/receivable/receivable.html");
                    goToLogin(menuVo);
                }
                break;
            case R.id.rl_see_more: //首页热点资讯  去更多页面
                //跳转至热点资讯列表页面
                goToWeb("/page/android.html#page/hotNews/hotNews.html", false);
                break;
            // Search needs a login. Otherwise goLogin stores the kind "SearchPage" before opening
            // the login screen.
            case R.id.ll_search: //全局搜索
                if (UserManager.getInstance().isLogin()) {//判断是否登录
                    startActivity(new Intent(activity, SearchActivity.class));
                } else {
                    goLogin("SearchPage");
                }
                break;
            // Service and scan open no feature. Each builds a one-button CommentPointDialog with a
            // fixed message, and its button only dismisses the dialog.
            case R.id.main_img_service: //客服
                CommentPointDialog.Builder _PointBuilder = new CommentPointDialog.Builder(activity);
                _PointBuilder.setTitle("温馨提示");
                _PointBuilder.setContent("您的智能助手正在赶来的路上，敬请期待！");
                _PointBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                _PointBuilder.create();
                break;
            case R.id.main_img_scan: //扫一扫
                CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setContent("该功能暂未开放，敬请期待");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();

                break;
            default:
                break;
        }
    }

    /***
     * 处理热点资讯的消息请求
     */
    private void setNews() {
        // Asks the portal message service for a page starting at key "1" with up to 3 entries.
        // Only the first entry is ever shown.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("NEXT_KEY", "1");    // 热点资讯 开始请求的条数
        params.put("PAGE_SIZE", "3");   // 热点资讯 最大条数 （只显示第一条资讯）
        // One random key goes to both the response handler and the post call, so each request has
        // its own key.
        String centerCode = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("easy/portalMessage.do"), params, new APPResponseHandler<HomeNewsMessageList>(HomeNewsMessageList.class, centerCode) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(HomeNewsMessageList queryVo) {
                // The text changes only when the list is non-null, non-empty and its first content
                // is non-empty; otherwise tv_message keeps its old text.
                if (queryVo.getMESSAGE_LIST() != null && queryVo.getMESSAGE_LIST().size() > 0 && StringUtil.isNotEmpty(queryVo.getMESSAGE_LIST().get(0).getMESSAGE_CONTENT()))
                    tv_message.setText(queryVo.getMESSAGE_LIST().get(0).getMESSAGE_CONTENT());

            }

            @Override
            public void onFailure(String code, String msg) {
                // An empty code just shows msg in a toast. Codes 005/006, while logged in, start a
                // fast login with the stored USER_ID. Codes 009/101/102/103 show UserManager's
                // session-timeout dialog. Any other code shows msg in a toast.
                if (StringUtil.isNotEmpty(code)) {
                    //会话失效时自动重新登录
                    if ((code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                        // Unlike requestBannerAd, a successful fast login here does not re-request
                        // the headline; only a failure is reported, as a toast.
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                            @Override
                            public void onSuccess(UserInfoVo userInfoVo) {

                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                ToastTools.showShort(activity, msg);
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                        return;
                    }
                    if (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103")) {
                        UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                        return;
                    }
                }
                ToastTools.showShort(activity, msg);
            }
        }, centerCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes listMenu directly. The "more" tile opens AllMenuActivity when logged
        // in; when logged out it stores the login kind "AllMenu". Every other tile is handled by
        // MenuFragment.
        if (listMenu.get(position).getMenuId().equals(ADD_MENU_ID)) {
            if (UserManager.getInstance().isLogin()) {
                Intent mntMoveMenuIntent = new Intent(activity, AllMenuActivity.class);
                activity.startActivity(mntMoveMenuIntent);
            } else {
                goLogin("AllMenu");
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * 请求首页轮播广告
     */
    private void requestBannerAd() {
        // Requests the home banners with ADAP_FBL "2" and BANNER_CODE "01". DEALER_ID is added
        // only when logged in, so banners can differ by dealer.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("ADAP_FBL", "2");
        params.put("BANNER_CODE", "01");
        if (UserManager.getInstance().isLogin()) {
            params.put("DEALER_ID", UserManager.getInstance().getUserInfo().getDEALER_ID());
        }

        String signCode = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/queryBackgroundImage.do"), params, new APPResponseHandler<DynamicBannersList>(DynamicBannersList.class, signCode) {
            @Override
            public void onSuccess(DynamicBannersList queryVo) {
                // A new list on every response keeps earlier banners from piling up across
                // refreshes.
                list = new ArrayList<>();
                if (UserManager.getInstance().isLogin()) {
                    if (null != queryVo.getDataList() && queryVo.getDataList().size() > 0) {
                        for (int i = 0; i < queryVo.getDataList().size(); i++) {
                            list.add(ServiceUrlManager.getServiceAbsUrl(queryVo.getDataList().get(i).getIMAGEURL()));
                        }
                    }
                    // listDao takes the same data list that fed list, so indexes in both line up
                    // for onBannerClick.
                    listDao = queryVo.getDataList();
                    initBanner();

                } else {
                    SharedPreferenceUtil.setInfoToShared("HomeBanner", new Gson().toJson(queryVo));
                    if (null != queryVo.getDataList() && queryVo.getDataList().size() > 0) {
                        for (int i = 0; i < queryVo.getDataList().size(); i++) {
                            if (queryVo.getDataList().get(i).getIMAGEURL().contains("drawable://")) {
                                list.add(queryVo.getDataList().get(i).getIMAGEURL());
                            } else {
                                list.add(ServiceUrlManager.getServiceAbsUrl(queryVo.getDataList().get(i).getIMAGEURL()));
                            }
                        }
                    }
                    listDao = queryVo.getDataList();
                    initBanner();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Codes 005/006, while logged in, start a fast login, and requestBannerAd runs
                // again once it succeeds. Codes 009/101/102/103 go to sessionTimeOut. An empty or
                // other code shows nothing, unlike setNews.
                if (StringUtil.isNotEmpty(code)) {
                    //会话失效时自动重新登录
                    if ((code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                            @Override
                            public void onSuccess(UserInfoVo userInfoVo) {
                                requestBannerAd();
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                ToastTools.showShort(activity, msg);
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                        return;
                    }
                    if (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103")) {
                        sessionTimeOut(msg);
                    }
                }
            }
        }, signCode);
    }

    private void initBanner() {
        // Clears the old pages before the carousel is set up again with the new list.
        viewPager.removeAllViews();

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Carousel width is taken as the full display width in pixels.
        final Double ViewPagerWidth = (double) windowManager.getDefaultDisplay().getWidth();

        Resources resources = activity.getResources();
        //设置Banner的高度
        int viewPagerHeight = (int) ((ViewPagerWidth + Util.dpToPx(8, resources)) * 0.55);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = viewPagerHeight;
        viewPager.setLayoutParams(layoutParams);

        // The whole builder chain, click listener included, is set up again on every initBanner
        // call with the current list.
        viewPager.initBanner(list, true)
                //设置边距及偏移量
                .addPageMargin(0, 10, 12)
                //开启轮播定时器
                .addStartTimer(5)
                //控制圆角弧度
                .addRoundCorners(10)
                .finishConfig()
                // 设置底部小圆点
                .addPoint(5)
                .addBannerListener(new BannerViewPager.OnClickBannerListener() {
                    @Override
                    public void onBannerClick(int position) {
                        // Position indexes listDao, so listDao must match the list given to
                        // initBanner. An empty click URL does nothing.
                        String url = listDao.get(position).getADV_CLICK_URL();
                        if (StringTools.isEmpty(url)) {
                            return;
                        }
                        // A URL starting with "http" opens as given with IS_THIRD=true. Anything
                        // else is an H5 route: "page/x.html" becomes
                        // "/page/android.html#page/x.html" and is then resolved by goToWeb.
                        if (url.startsWith("http") || url.startsWith("https")) {
                            goToWeb(url, true);
                        } else {
                            goToWeb("/page/android.html#" + url, false);
                        }
                    }
                });

    }

    /**
     * Stores a kind string in UserManager before the login screen opens, for example "SearchPage"
     * or "AllMenu".
     */
    private void goLogin(String fragmentKind) {
        Intent intent = new Intent(activity, GoLoginActivity.class);
        UserManager.getInstance().setFragmentKind(fragmentKind);
        startActivity(intent);
    }

    /**
     * Like goLogin, but stores the menu item that was tapped instead of a kind string.
     */
    private void goToLogin(DynamicMenuVo clickVo) {
        Intent intent = new Intent(activity, GoLoginActivity.class);
        UserManager.getInstance().setClickedMenu(clickVo);
        startActivity(intent);
    }

    /**
     * Every path, full http URLs included, goes through getServiceAbsUrl. The flag is passed on
     * unchanged as the IS_THIRD extra.
     */
    private void goToWeb(String paramStr, boolean flag) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(paramStr));
        intent.putExtra("IS_THIRD", flag);
        startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_home; // 重写contentView
    }

    // session过期 重新到登录页
    private void sessionTimeOut(String msg) {
        //退出登录 跳转至登录页面
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        UserManager.getInstance().loginOut(activity);
        // The logout above still happens when the activity is finishing; only the dialog is
        // skipped.
        if (activity.isFinishing()) {
            return;
        }
        CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
        builder.setContent(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Pressing OK dismisses the dialog and opens GoLoginActivity with the intent flags
                // set here.
                Intent intent = new Intent(activity, GoLoginActivity.class);
                intent.setFlags(272);
                startActivity(intent);
            }
        });
        builder.create();
    }

    // 登录请求
    private void fastLogin(final String loginId) {
        // Logs in with the remembered account: LOGIN_ID, LOGIN_TYPE "0" and the token saved under
        // "Token"+loginId by an earlier success.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", loginId);
        params.put("LOGIN_TYPE", "0");
        params.put("OLD_TOKEN", SharedPreferenceUtil.getInfoFromShared("Token" + loginId));
        String randomKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("login/newUserLogin.do"), params, new APPResponseHandler<UserInfoVo>(UserInfoVo.class, randomKey) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(UserInfoVo queryVo) {
                if (StringUtil.isNotEmpty(queryVo.getIS_CHANGEPWD())) {
                    queryVo.getIS_CHANGEPWD().equals("1");
                }
                // On success the user info is stored and a success toast is shown. Then USER_NO is
                // saved, the new token replaces the old one under "Token"+loginId, and the gesture
                // error count for the remembered name is reset to 0.
                UserManager.getInstance().setUserInfo(queryVo);
                ToastTools.showShort(activity, activity.getResources().getString(R.string.login_success));
                SharedPreferenceUtil.setInfoToShared("UserNo", queryVo.getUSER_NO());
                SharedPreferenceUtil.setInfoToShared("Token" + loginId, queryVo.getTOKEN());
                SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "GestureWrongTimes", 0);
                //保存头像地址
                if (queryVo.getIMAGEURL() != null && !queryVo.getIMAGEURL().equals("")) {
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "HeadImageUrl", queryVo.getIMAGEURL());
                }
                // Rebuilds the grid now that the login exists, so the user's favourites replace
                // the logged-out home menus.
                showMenu();
            }

            @Override
            public void onFailure(String code, String msg) {
                // 显示登陆失败的原因
                UserManager.getInstance().setLogin(false);
                CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setContent(msg);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
            }

            @Override
            public void onFinish() {
                // 登录结束后 刷新资讯和广告
                setNews();
                // The fast-login branch of onResume gets its headline and banner requests from
                // this callback.
                requestBannerAd();
            }
        }, randomKey);
    }
}
