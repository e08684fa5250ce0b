/*
 * Shows a paged, pull-to-refresh list of knowledge items and handles taps on them. initData builds
 * the adapter, wires its like, collect, share and item callbacks, then calls loadDatas(false) to
 * fetch page one. Bottom scrolls call loadDatas(true) to append the next page, and the scroll
 * listener and the response handler share loadPage and isLoadingMore. Each item tap goes through
 * checkPaid; locked items go to checkPayStatus, which either opens the content or builds the pay
 * dialog that leads to doPay. All five network calls share one failure routine: a silent re-login
 * on some codes, a session-timeout dialog on others, and a toast otherwise.
 */
package com.brinevik.mbank.app.android.fragment.fragment.donut;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.IjkFullscreenActivity;
import com.brinevik.mbank.app.android.activity.donut.OnRcvScrollListener;
import com.brinevik.mbank.app.android.activity.donut.SchoolActivity;
import com.brinevik.mbank.app.android.adapter.DonutKnowledgeAdapter;
import com.brinevik.mbank.app.android.entity.donut.DonutKnowledgeList;
import com.brinevik.mbank.app.android.entity.donut.DonutKnowledgeList.KnowledgeItem;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.fragment.fragment.event.KnowledgeTabClickEvent;
import com.brinevik.mbank.app.android.fragment.listener.KnowledgeRefreshListener;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.plugin.share.ShareContentCustomizeDemo;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 甜豆
 */
public class DonutKnowledgeFragment extends YTBaseFragment implements View.OnClickListener {

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 点击事件
     */
    private LinearLayout ll_school;
    private LinearLayout ll_idea;
    private LinearLayout ll_qa;
    /**
     * 列表
     */
    private RecyclerView rv_knowledge;
    /**
     * 适配器
     */
    private DonutKnowledgeAdapter knowledgeAdapter;

    /**
     * 列表数据
     */
    private ArrayList<KnowledgeItem> knowledgeList;

    /**
     * 加载页数
     */
    private int loadPage = -1;

    /**
     * True while a load-more request is pending, so further bottom scrolls wait for it.
     */
    private boolean isLoadingMore = false;

    /**
     * 刷新Listener
     */
    private KnowledgeRefreshListener refreshListener;

    /**
     * Gives the base fragment this layout id; every id looked up in initView must exist in that
     * layout.
     */
    @Override
    protected int getContentLayout() {
        return R.layout.fragment_donut_knowledge;
    }

    /**
     * Looks up views and attaches listeners only; the first data request is made in initData.
     */
    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        ll_school = (LinearLayout) findViewById(R.id.ll_school);
        ll_idea = (LinearLayout) findViewById(R.id.ll_idea);
        ll_qa = (LinearLayout) findViewById(R.id.ll_qa);
        rv_knowledge = (RecyclerView) findViewById(R.id.rv_knowledge);

        refreshLayout.setColorSchemeResources(R.color.main);
        // SwipeRefreshLayout keeps a single refresh listener, so the later setOnRefreshListener
        // call replaces this one, and a pull ends up calling loadDatas(false).
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });
        rv_knowledge.setLayoutManager(new LinearLayoutManager(activity));
        // 加载更多
        rv_knowledge.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Blocks a second page request while one is pending; the flag is cleared only in
                // the onFinish of a load-more request, so the next page is asked for only after
                // the pending one ends.
                if (isLoadingMore) {
                    return;
                }
                // Set before the call so that a burst of bottom callbacks during one scroll sends
                // a single request.
                isLoadingMore = true;
                loadDatas(true);
            }
        });
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page one, because loadDatas resets loadPage whenever
                // isLoadMore is false.
                loadDatas(false);
            }
        });
        // All three entries share onClick, which tells them apart by view id.
        ll_school.setOnClickListener(this);
        ll_idea.setOnClickListener(this);
        ll_qa.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        /** 数据初始化 */
        knowledgeList = new ArrayList<KnowledgeItem>();
        // loadDatas later replaces knowledgeList with a new list and passes it through setData, so
        // code that indexes knowledgeList by adapter position depends on both being updated
        // together.
        knowledgeAdapter = new DonutKnowledgeAdapter(activity, knowledgeList);
        // 学学堂点赞点击事件
        knowledgeAdapter.setSchoolLikeClickListener(item -> doLike(item.getPK_ZSQ_INFO(), "21"));
        // 学学堂收藏点击事件
        knowledgeAdapter.setSchoolCollectClickListener(item -> doCollect(item.getPK_ZSQ_INFO(), item.getIS_COLLECTED(), "21"));
        // 金点子点赞点击事件
        knowledgeAdapter.setIdeaLikeClickListener(item -> doLike(item.getPK_ZSQ_INFO(), "22"));
        // 金点子收藏点击事件
        knowledgeAdapter.setIdeaCollectClickListener(item -> doCollect(item.getPK_ZSQ_INFO(), item.getIS_COLLECTED(), "22"));
        // 金点子分享点击事件
        knowledgeAdapter.setIdeaShareClickListener(item -> shareUrl("锦囊妙策", item.getMSG_TITLE(), ServiceUrlManager.getServiceAbsUrl("/page/android.html#page/knowledgeCircle/ingeniousPlan/ingeniousPlan.html?pageFlag=sharePage&msgId=" + item.getPK_ZSQ_INFO()), "http://203.0.113.10:8083/mbank/icon.png"));
        // 知识圈问答点赞点击事件
        knowledgeAdapter.setAnswerLikeClickListener(item -> doLike(item.getANSWER_LIST().get(0).getPK_ANSWER_INFO(), "23"));
        // 知识圈点击事件
        knowledgeAdapter.setItemClickListener((item, position) -> {
            // 此条消息解锁或者不需要解锁
            if (checkPaid(item, position)) {
                // Reached for free, paid or question items. Type 21 opens the video player with
                // the first attached file, so such an item needs a non-empty FILE_SOURCE_LIST.
                // Types 22 and 23 open web pages keyed by the item id, and any other type does
                // nothing.
                if (item.getMSG_TYPE().equals("21")) {
                    // 学学堂
                    Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                    intent.putExtra("url", item.getFILE_SOURCE_LIST().get(0).getRES_PATH());
                    intent.putExtra("title", item.getMSG_TITLE());
                    activity.startActivity(intent);
                } else if (item.getMSG_TYPE().equals("22")) {
                    // 金点子
                    goToWeb("/page/android.html#page/knowledgeCircle/ingeniousPlan/ingeniousPlan.html?pageFlag=clientPlan&msgId=" + item.getPK_ZSQ_INFO());
                } else if (item.getMSG_TYPE().equals("23")) {
                    // 问答
                    goToWeb("/page/android.html#page/knowledgeCircle/askAnswer/askAnswer.html?pageFlag=clientAsk&msgId=" + item.getPK_ZSQ_INFO());
                }
            } else {
                // 判断是否支付
                checkPayStatus(item, position);
            }
        });
        // The adapter is attached before the first load, so the list is empty until the response
        // arrives.
        rv_knowledge.setAdapter(knowledgeAdapter);

        /** 加载知识圈列表 */
        loadDatas(false);
    }

    @Override
    public void onClick(View v) {
        // Returns early when isFastDoubleClick reports a repeated tap, so a quick double tap does
        // not open two screens.
        if (isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_school:
                // 学学堂
                Intent intent = new Intent(activity, SchoolActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.ll_idea:
                // 金点子
                goToWeb("/page/android.html#page/knowledgeCircle/ingeniousPlan/ingeniousPlan.html");
                break;
            case R.id.ll_qa:
                // 问答
                goToWeb("/page/android.html#page/knowledgeCircle/askAnswer/askAnswer.html");
                break;
        }
    }

    /**
     * 加载列表数据
     */
    private void loadDatas(final boolean isLoadMore) {
        // A refresh starts again at page 1, while a load-more keeps loadPage, which already points
        // at the next page after each successful load. Example: a refresh sends NEXT_KEY 1 and,
        // when ten items come back, loadPage becomes 2. The next bottom scroll sends 2 and, on
        // success, moves it to 3. An empty page leaves it at 3, so the following scroll asks for
        // page 3 again.
        if (!isLoadMore) {
            loadPage = 1;
        }

        /** 请求参数 */
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("NEXT_KEY", String.valueOf(loadPage));      // 加载页数
        // Page size is fixed at ten. A short last page is still appended and advances loadPage;
        // only an empty page ends loading with the toast.
        params.put("PAGE_SIZE", "10");      // 一页显示数量

        // Each request gets a fresh random key, and the same value is given to both its response
        // handler and the post call.
        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/knowMomentQry.do"), params,
                new APPResponseHandler<DonutKnowledgeList>(DonutKnowledgeList.class, random) {
                    @Override
                    public void onFinish() {
                        // Only load-more requests clear the flag, since a refresh never sets it.
                        if (isLoadMore) {
                            isLoadingMore = false;
                        }
                    }

                    @Override
                    @SuppressLint("WrongConstant")
                    public void onSuccess(DonutKnowledgeList response) {
                        // 列表相关属性
                        if (isLoadMore) {
                            // On load-more, a null or empty page counts as the end: it shows a
                            // toast and returns before touching the adapter or loadPage.
                            if (response.getLIST() != null && response.getLIST().size() > 0) {
                                knowledgeList.addAll(response.getLIST());
                                // Advances only when rows arrive, so loadPage counts pages
                                // actually loaded.
                                loadPage++;
                            } else {
                                ToastTools.showShort(activity, "阿哦，到底了！");
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                return;
                            }
                        } else {
                            // The outside listener is told of every successful refresh before the
                            // list is swapped.
                            if (refreshListener != null) {
                                refreshListener.knowledgeRefresh();
                            }
                            // A refresh replaces the whole list with the server list. A null
                            // result becomes an empty list, so later addAll and get calls on
                            // knowledgeList never run on null.
                            knowledgeList = response.getLIST();
                            if (knowledgeList != null && knowledgeList.size() > 0) {
                                loadPage++;
                            } else {
                                knowledgeList = new ArrayList<KnowledgeItem>();
                            }
                        }
                        // Both paths end here: a load-more has changed knowledgeList in place and
                        // a refresh has swapped it, and in each case the adapter receives the
                        // current object and redraws everything.
                        knowledgeAdapter.setData(knowledgeList);
                        knowledgeAdapter.notifyDataSetChanged();

                        // Stops the spinner whether the pull came from a swipe or from
                        // onKnowledgeTabClick.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        // An empty code skips the special cases and falls through to the toast.
                        if (StringUtil.isNotEmpty(errCode)) {
                            // Codes 005 and 006 trigger a silent re-login, but only when a user is
                            // logged in. The list is loaded again when it succeeds, and the general
                            // toast below is skipped.
                            if ((errCode.equals("005") || errCode.equals("006")) && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                    @Override
                                    public void onSuccess(UserInfoVo userInfo) {
                                        // Retries with the same isLoadMore value, so a retried
                                        // load-more sends the current loadPage again.
                                        loadDatas(isLoadMore);
                                    }

                                    @Override
                                    public void onFailure(String errCode, String errMessage) {
                                        // A failed re-login shows its own message and stops the
                                        // spinner, because the outer handler has already returned.
                                        ToastTools.showShort(activity, errMessage);
                                        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                                // Returning here leaves the spinner running until the re-login
                                // finishes; on success, the retried load stops it.
                                return;
                            } else if (errCode.equals("009") || errCode.equals("101") || errCode.equals("102") || errCode.equals("103")) {
                                // These codes open the session-timeout dialog and return, so both
                                // the toast and the spinner reset below are skipped.
                                UserManager.getInstance().showSessionTimeOutDialog(activity, errMessage);
                                return;
                            }
                        }
                        // Reached for an empty code, for 005 or 006 when no user is logged in, and
                        // for every other code.
                        ToastTools.showShort(activity, errMessage);

                        // 关闭刷新
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, random);
    }

    /**
     * 点赞
     */
    private void doLike(String msgId, String msgType) {
        /** 请求参数 */
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("MSG_ID", msgId);      // 知识ID
        params.put("MSG_TYPE", msgType);      // 类型 21：学学堂 22：金点子 23：问答
        String random = CryptoUtil.genRandomKey();
        // The success handler is empty, so nothing in this fragment changes the item or redraws
        // the list after a like.
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/resourceAddLike.do"), params,
                new APPResponseHandler<Map>(Map.class, random) {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(Map response) {
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        if (StringUtil.isNotEmpty(errCode)) {
                            // Same code handling as in loadDatas, except that a successful
                            // re-login does not resend the like; only a failed re-login shows a
                            // message.
                            if ((errCode.equals("005") || errCode.equals("006")) && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                    @Override
                                    public void onSuccess(UserInfoVo userInfo) {
                                    }

                                    @Override
                                    public void onFailure(String errCode, String errMessage) {
                                        ToastTools.showShort(activity, errMessage);
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                                return;
                            } else if (errCode.equals("009") || errCode.equals("101") || errCode.equals("102") || errCode.equals("103")) {
                                // Codes 009, 101, 102 and 103 open the session-timeout dialog
                                // instead of showing a toast.
                                UserManager.getInstance().showSessionTimeOutDialog(activity, errMessage);
                                return;
                            }
                        }
                        ToastTools.showShort(activity, errMessage);
                    }
                }, random);
    }

    /**
     * 收藏
     */
    private void doCollect(String msgId, String colType, String msgType) {
        /** 请求参数 */
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("MSG_ID", msgId);      // 知识ID
        params.put("MSG_TYPE", msgType);      // 类型 21：学学堂 22：金点子 23：问答
        // The item's current IS_COLLECTED value is passed through unchanged; this method does not
        // flip it or store a new value.
        params.put("COL_TYPE", colType);      // 收藏取消标志位
        String random = CryptoUtil.genRandomKey();
        // As with doLike, success is ignored, and a re-login that succeeds does not resend the
        // request.
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/resourceCollection.do"), params,
                new APPResponseHandler<Map>(Map.class, random) {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(Map response) {
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        if (StringUtil.isNotEmpty(errCode)) {
                            if ((errCode.equals("005") || errCode.equals("006")) && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                    @Override
                                    public void onSuccess(UserInfoVo userInfo) {
                                    }

                                    @Override
                                    public void onFailure(String errCode, String errMessage) {
                                        ToastTools.showShort(activity, errMessage);
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                                return;
                            } else if (errCode.equals("009") || errCode.equals("101") || errCode.equals("102") || errCode.equals("103")) {
                                UserManager.getInstance().showSessionTimeOutDialog(activity, errMessage);
                                return;
                            }
                        }
                        ToastTools.showShort(activity, errMessage);
                    }
                }, random);
    }

    /**
     * 去页面
     */
    private void goToWeb(String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // Relative paths become absolute service URLs here, so callers pass only the hash route
        // and query. The extra key is URL in capitals, unlike the lowercase url key used for the
        // video player.
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        startActivity(intent);
    }

    /**
     * 分享
     */
    private void shareUrl(final String hint, final String content, final String url, final String iconUrl) {
        // The share panel is built inside a Runnable posted to a Handler on the calling thread's
        // looper, so it runs after the current click callback has returned.
        new Handler().post(new Runnable() {
            public void run() {
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();
                oks.setText(content);
                // Starts empty so that a failed decode leaves it empty and the check below falls
                // back to the raw url.
                String fileUrl = "";
                try {
                    // URLDecoder turns percent escapes back into characters and plus signs into
                    // spaces. The panel gets the decoded link, while the customize callback below
                    // receives the original url.
                    fileUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(fileUrl)) {
                    fileUrl = url;
                }
                oks.setImageUrl(iconUrl);
                oks.setUrl(fileUrl);
                oks.setTitle(hint);
                // 设置不同平台分享内容
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(url, content, 4));
                // 设置分享回调
                oks.setCallback(new PlatformActionListener() {
                    // Only a completed share gives feedback; errors and cancels are silent.
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastTools.showLong(activity, "分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                oks.show(activity);
            }
        });
    }

    /**
     * 验证付款标志位
     */
    private boolean checkPaid(KnowledgeItem item, int position) {
        // 不需要支付
        if (StringUtil.isNotEmpty(item.getAMT()) && Integer.parseInt(item.getAMT()) <= 0) {
            // Example: AMT "0" opens at once. AMT "5" with PAY_FLAG "1" opens. AMT "5" with an
            // empty PAY_FLAG and type 22 returns false and leads to the server check. An empty AMT
            // skips straight to the PAY_FLAG test.
            return true;
        } else {
            // 1:付款成功
            if (StringUtil.isNotEmpty(item.getPAY_FLAG()) && item.getPAY_FLAG().equals("1")) {
                return true;
            } else {
                // 问答不需要支付，直接跳转
                if (item.getMSG_TYPE().equals("23")) {
                    // Questions open whatever their amount or pay flag.
                    return true;
                }
            }
        }
        // Only unpaid items of any type other than 23 reach this line; the caller then asks the
        // server through checkPayStatus.
        return false;
    }

    /**
     * 验证是否已支付，跳转或弹窗
     */
    private void checkPayStatus(final KnowledgeItem item, final int position) {
        /** 请求参数 */
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PK_ZSQ_INFO", item.getPK_ZSQ_INFO()); // 知识ID
        // Same service that doPay calls; this flag is the only field that sets the two requests
        // apart.
        params.put("PAY_FLAG_QRY", "1");      // 是否查询支付标志
        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/knowMomentDetail.do"), params,
                new APPResponseHandler<Map>(Map.class, random) {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(Map response) {
                        // Only the string "1" counts as paid. Any other value, a missing key or an
                        // empty string leads to the payment dialog.
                        if (StringUtil.isNotEmpty((String) response.get("PAY_FLAG")) && response.get("PAY_FLAG").equals("1")) {
                            // Marks the local entry paid, so a later tap passes checkPaid without
                            // a server call. This assumes position still indexes the same item in
                            // knowledgeList.
                            knowledgeList.get(position).setPAY_FLAG("1");
                            knowledgeAdapter.setData(knowledgeList);
                            knowledgeAdapter.notifyItemChanged(position);
                            // Same routing as the item click handler in initData, run once the
                            // server reports the item as paid.
                            if (item.getMSG_TYPE().equals("21")) {
                                // 学学堂
                                Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                                intent.putExtra("url", item.getFILE_SOURCE_LIST().get(0).getRES_PATH());
                                intent.putExtra("title", item.getMSG_TITLE());
                                activity.startActivity(intent);
                            } else if (item.getMSG_TYPE().equals("22")) {
                                // 金点子
                                goToWeb("/page/android.html#page/knowledgeCircle/ingeniousPlan/ingeniousPlan.html?pageFlag=clientPlan&msgId=" + item.getPK_ZSQ_INFO());
                            } else if (item.getMSG_TYPE().equals("23")) {
                                // 问答
                                goToWeb("/page/android.html#page/knowledgeCircle/askAnswer/askAnswer.html?pageFlag=clientAsk&msgId=" + item.getPK_ZSQ_INFO());
                            }
                        } else {
                            // 付费
                            showPayDialog(item, position);
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        if (StringUtil.isNotEmpty(errCode)) {
                            if ((errCode.equals("005") || errCode.equals("006")) && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                    @Override
                                    public void onSuccess(UserInfoVo userInfo) {
                                    }

                                    @Override
                                    public void onFailure(String errCode, String errMessage) {
                                        ToastTools.showShort(activity, errMessage);
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                                return;
                            } else if (errCode.equals("009") || errCode.equals("101") || errCode.equals("102") || errCode.equals("103")) {
                                UserManager.getInstance().showSessionTimeOutDialog(activity, errMessage);
                                return;
                            }
                        }
                        ToastTools.showShort(activity, errMessage);
                    }
                }, random);
    }

    // 提示付款金额
    private void showPayDialog(final KnowledgeItem item, final int position) {
        // Builds a confirm dialog that shows the amount from item.getAMT(). Both buttons dismiss
        // the dialog, and only the positive one goes on to doPay.
        new CommentPointDialog.Builder(activity)
                .setContent("是否支付" + item.getAMT() + "甜豆查看？")
                .setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissed before doPay starts, so the dialog is closed while the
                                // request runs.
                                dialog.dismiss();
                                // 支付
                                doPay(item, position);
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    // 付费
    private void doPay(final KnowledgeItem item, final int position) {
        /** 请求参数 */
        YTRequestParams params = new YTBaseRequestParams(0);
        // Only the item id is sent, to the same service as checkPayStatus but without
        // PAY_FLAG_QRY.
        params.put("PK_ZSQ_INFO", item.getPK_ZSQ_INFO());      // 展示信息号
        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/knowMomentDetail.do"), params,
                new APPResponseHandler<Map>(Map.class, random) {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(Map response) {
                        // Any success response counts as paid: the item is marked with PAY_FLAG
                        // "1" and opened without reading the response body.
                        knowledgeList.get(position).setPAY_FLAG("1");
                        knowledgeAdapter.setData(knowledgeList);
                        knowledgeAdapter.notifyItemChanged(position);
                        if (item.getMSG_TYPE().equals("21")) {
                            // 学学堂
                            Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                            intent.putExtra("url", item.getFILE_SOURCE_LIST().get(0).getRES_PATH());
                            intent.putExtra("title", item.getMSG_TITLE());
                            activity.startActivity(intent);
                        } else if (item.getMSG_TYPE().equals("22")) {
                            // 金点子
                            goToWeb("/page/android.html#page/knowledgeCircle/ingeniousPlan/ingeniousPlan.html?pageFlag=clientPlan&msgId=" + item.getPK_ZSQ_INFO());
                        } else if (item.getMSG_TYPE().equals("23")) {
                            // 问答
                            goToWeb("/page/android.html#page/knowledgeCircle/askAnswer/askAnswer.html?pageFlag=clientAsk&msgId=" + item.getPK_ZSQ_INFO());
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        if (StringUtil.isNotEmpty(errCode)) {
                            // A failed payment leaves PAY_FLAG unchanged, so the next tap goes
                            // through checkPayStatus again. A successful re-login here does not
                            // retry the payment.
                            if ((errCode.equals("005") || errCode.equals("006")) && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                    @Override
                                    public void onSuccess(UserInfoVo userInfo) {
                                    }

                                    @Override
                                    public void onFailure(String errCode, String errMessage) {
                                        ToastTools.showShort(activity, errMessage);
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                                return;
                            } else if (errCode.equals("009") || errCode.equals("101") || errCode.equals("102") || errCode.equals("103")) {
                                UserManager.getInstance().showSessionTimeOutDialog(activity, errMessage);
                                return;
                            }
                        }
                        ToastTools.showShort(activity, errMessage);
                    }
                }, random);
    }

    // 如果再次点击知识圈，滚动到顶部，刷新数据
    @Subscribe
    public void onKnowledgeTabClick(KnowledgeTabClickEvent event) {
        // Jumps to the top and shows the spinner at once, then reloads page one 200 ms later on
        // the main looper. The spinner is stopped by the handlers in loadDatas.
        rv_knowledge.scrollToPosition(0);
        refreshLayout.setRefreshing(true);
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDatas(false);
            }
        }, 200);
    }

    /**
     * The listener set here is called on each successful refresh. It may be null, which loadDatas
     * checks before calling it.
     */
    public void setRefreshListener(KnowledgeRefreshListener listener) {
        this.refreshListener = listener;
    }
}
