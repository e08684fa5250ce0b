/*
 * Shows a paged, pull-to-refresh list of knowledge items of message type "21", and handles likes,
 * collections and paid playback for them. initData builds the adapter and its click callbacks,
 * then starts the first load. loadDatas fetches pages, keeping the next page number in loadPage
 * and guarding load-more with isLoading. A tapped item plays in IjkFullscreenActivity when
 * checkPaid allows it; otherwise checkPayStatus asks the server, and if the item is still unpaid,
 * showPayDialog leads to doPay. Every request callback shares one failure scheme: codes 005/006
 * with a logged-in user trigger fastLogin, codes 009 and 101–103 show the session-timeout dialog,
 * and anything else shows a toast.
 */
package com.brinevik.mbank.app.android.activity.donut;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.IjkFullscreenActivity;
import com.brinevik.mbank.app.android.adapter.DonutSchoolAdapter;
import com.brinevik.mbank.app.android.entity.donut.DonutKnowledgeList;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.widget.TopBarManage;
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

public class SchoolActivity extends YTBaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rv_school;
    private DonutSchoolAdapter schoolAdapter;
    /**
     * The list handed to the adapter through setData. A refresh replaces it with the server's list
     * object, load-more appends to it, and doPay and checkPayStatus index it by adapter position.
     */
    private ArrayList<DonutKnowledgeList.KnowledgeItem> schoolList;
    private TopBarManage topBarManage;
    /**
     * Page number sent as NEXT_KEY. It stays -1 until the first non-load-more call sets it to 1,
     * and each non-empty reply advances it by one.
     */
    private int loadPage = -1;
    /**
     * True while a list request is running. Only load-more requests check it, so a pull-to-refresh
     * can still start while another request is running.
     */
    private boolean isLoading = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_school;
    }

    @Override
    protected void initGui() {
        View mTopBarView = findViewById(R.id.top_bar1);
        // The top bar is set up only when the layout provides top_bar1; resetTopBar still receives
        // the view, which may be null.
        if (mTopBarView != null)
            topBarManage = new TopBarManage(activity, mTopBarView);
        if (topBarManage != null) {
            topBarManage.initTopBarTitle("示例课堂");
            topBarManage.setLeftButton("", true, v -> SchoolActivity.this.onBackPressed());
        }
        resetTopBar(mTopBarView);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        rv_school = (RecyclerView) findViewById(R.id.rv_school);

        refreshLayout.setColorSchemeResources(R.color.main);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        rv_school.setLayoutManager(new LinearLayoutManager(activity));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 and replaces the list.
                loadDatas(false);
            }
        });
    }

    @Override
    protected void initAction() {
        // Reaching the end of the list asks for the next page; loadDatas drops the call while
        // another request is running.
        rv_school.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                loadDatas(true);
            }
        });
    }


    @Override
    protected void initData() {
        schoolList = new ArrayList<>();
        schoolAdapter = new DonutSchoolAdapter(activity, schoolList);
        // Like and collect requests send the item's PK_ZSQ_INFO as MSG_ID with message type "21",
        // the same type the list is loaded with.
        schoolAdapter.setSchoolLikeClickListener(item -> {
            doLike(item.getPK_ZSQ_INFO(), "21");
        });
        schoolAdapter.setSchoolCollectClickListener(item -> {
            doCollect(item.getPK_ZSQ_INFO(), item.getIS_COLLECTED(), "21");
        });
        // A tap plays the item only when checkPaid allows it locally and its MSG_TYPE is "21"; if
        // checkPaid passes but the type differs, the tap does nothing. If checkPaid fails, the
        // server is asked for the pay status instead.
        schoolAdapter.setOnItemClickedListener((item, position) -> {
            if (checkPaid(item, position)) {
                if (item.getMSG_TYPE().equals("21")) {
                    Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                    // FILE_SOURCE_LIST must have a first entry that is a FileItem; its RES_PATH is
                    // passed to the player as "url".
                    intent.putExtra("url", ((DonutKnowledgeList.KnowledgeItem.FileItem) item.getFILE_SOURCE_LIST().get(0)).getRES_PATH());
                    intent.putExtra("title", item.getMSG_TITLE());
                    activity.startActivity(intent);
                }
            } else {
                checkPayStatus(item, position);
            }
        });
        rv_school.setAdapter(schoolAdapter);
        loadDatas(false);
    }

    /**
     * isLoadMore true appends the next page; false restarts at page 1 and replaces the list.
     * Trace: the first call sends NEXT_KEY 1, and a non-empty reply moves loadPage to 2. The next
     * bottom scroll sends 2, appends, and moves it to 3. An empty reply leaves loadPage at 3,
     * shows the end-of-list toast and skips the adapter update.
     */
    private void loadDatas(boolean isLoadMore) {
        if (isLoadMore && isLoading)
            return;
        // Set for refreshes too, so a bottom scroll during a refresh is ignored until its reply
        // arrives.
        isLoading = true;
        if (!isLoadMore)
            loadPage = 1;
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("MSG_TYPE", "21");
        params.put("NEXT_KEY", loadPage + "");
        // Each page holds ten items.
        params.put("PAGE_SIZE", "10");
        // A fresh random key per request, given both to the response handler and to post.
        final String requestKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/knowMomentQry.do"), params, new APPResponseHandler<DonutKnowledgeList>(DonutKnowledgeList.class, requestKey) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(DonutKnowledgeList knowledgeList) {
                // Cleared before the reply is inspected, so the end-of-list return below still
                // lets later load-more attempts through.
                isLoading = false;
                if (isLoadMore) {
                    if (knowledgeList.getLIST() != null && knowledgeList.getLIST().size() > 0) {
                        schoolList.addAll(knowledgeList.getLIST());
                        loadPage += 1;
                    } else {
                        ToastTools.showShort(activity, "阿哦，到底了！");
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Returns before setData, so the displayed list stays as it was.
                        return;
                    }
                } else {
                    // A refresh takes the reply's own list object. A null or empty reply is
                    // swapped for a new empty list, so later addAll calls and the adapter never
                    // get null, and loadPage stays at 1.
                    schoolList = knowledgeList.getLIST();
                    if (schoolList != null && schoolList.size() > 0) {
                        loadPage += 1;
                    } else {
                        schoolList = new ArrayList<>();
                    }
                }
                // setData runs on both paths because a refresh may have replaced the schoolList
                // reference.
                schoolAdapter.setData(schoolList);
                schoolAdapter.notifyDataSetChanged();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Cleared on every failure so later load-more calls are not blocked.
                isLoading = false;
                // Codes 005 and 006 with a logged-in user trigger a silent re-login; the request is
                // sent again when it succeeds.
                if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("005") || errorCode.equals("006"))
                        && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onSuccess(UserInfoVo userInfoVo) {
                            // Resends with the same isLoadMore; the failed request did not change
                            // loadPage, so the same page is asked for again.
                            loadDatas(isLoadMore);
                        }

                        @Override
                        public void onFailure(String fcode, String msg) {
                            ToastTools.showShort(activity, msg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102")
                        || errorCode.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                } else {
                    ToastTools.showShort(activity, errorMsg);
                    // The toast branch also stops the refresh spinner, so a failed refresh does
                    // not keep showing as loading.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, requestKey);
    }

    /**
     * Sends a like for one message. Success changes no local state and does not notify the
     * adapter. Unlike loadDatas, a successful re-login on 005/006 does not resend the like.
     */
    private void doLike(String id, final String type) {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("MSG_ID", id);
        params.put("MSG_TYPE", type);
        final String requestKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/resourceAddLike.do"), params, new APPResponseHandler<Map>(Map.class, requestKey) {

            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Map map) {
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("005") || errorCode.equals("006"))
                        && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onSuccess(UserInfoVo userInfoVo) {

                        }

                        @Override
                        public void onFailure(String fcode, String msg) {
                            ToastTools.showShort(activity, msg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });

                } else if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102")
                        || errorCode.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                } else {
                    ToastTools.showShort(activity, errorMsg);
                }
            }
        }, requestKey);
    }

    /**
     * isCollect is the item's current IS_COLLECTED value, sent unchanged as COL_TYPE. Success
     * changes nothing locally, and a successful re-login does not resend the request.
     */
    private void doCollect(final String id, String isCollect, final String type) {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("MSG_ID", id);
        params.put("MSG_TYPE", type);
        params.put("COL_TYPE", isCollect);
        final String requestKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/resourceCollection.do"), params, new APPResponseHandler<Map>(Map.class, requestKey) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Map map) {
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("005") || errorCode.equals("006"))
                        && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onSuccess(UserInfoVo userInfoVo) {

                        }

                        @Override
                        public void onFailure(String fcode, String msg) {
                            ToastTools.showShort(activity, msg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102")
                        || errorCode.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                } else {
                    ToastTools.showShort(activity, errorMsg);
                }
            }
        }, requestKey);
    }

    /**
     * Called only from the pay dialog's confirm button. It posts the item key to the same detail
     * endpoint as checkPayStatus but without PAY_FLAG_QRY. On success it marks the row paid
     * locally, refreshes only that row and opens the player, so later taps pass checkPaid without
     * asking the server.
     */
    private void doPay(final DonutKnowledgeList.KnowledgeItem item, final int position) {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PK_ZSQ_INFO", item.getPK_ZSQ_INFO());
        final String requestKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/knowMomentDetail.do"), params, new APPResponseHandler<Map>(Map.class, requestKey) {

            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Map map) {
                String flag = "1";
                // position must still index this item in schoolList, since the list is updated by
                // index while the player intent reads item directly.
                schoolList.get(position).setPAY_FLAG(flag);
                schoolAdapter.setData(schoolList);
                schoolAdapter.notifyItemChanged(position);
                Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                intent.putExtra("url", ((DonutKnowledgeList.KnowledgeItem.FileItem) item.getFILE_SOURCE_LIST().get(0)).getRES_PATH());
                intent.putExtra("title", item.getMSG_TITLE());
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Same failure scheme as the other requests; a successful re-login does not retry
                // the payment.
                if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("005") || errorCode.equals("006"))
                        && UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onSuccess(UserInfoVo userInfoVo) {

                        }

                        @Override
                        public void onFailure(String fcode, String msg) {
                            ToastTools.showShort(activity, msg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102")
                        || errorCode.equals("103"))) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                } else {
                    ToastTools.showShort(activity, errorMsg);
                }
            }
        }, requestKey);
    }

    //验证支付状态
    private boolean checkPaid(DonutKnowledgeList.KnowledgeItem item, int position) {
        // Local check only. It allows free items, whose AMT parses to zero or less, and items
        // already flagged PAY_FLAG "1". AMT must be an integer string when present, because
        // parseInt throws otherwise. For example, AMT "0" gives true, AMT "5" with PAY_FLAG "0"
        // gives false, and an empty AMT with PAY_FLAG "1" gives true.
        boolean allow = false;
        if (StringUtil.isNotEmpty(item.getAMT()) && Integer.parseInt(item.getAMT()) <= 0) {
            allow = true;
        } else if (StringUtil.isNotEmpty(item.getPAY_FLAG()) && item.getPAY_FLAG().equals("1")) {
            allow = true;
        }
        return allow;
    }

    /**
     * Asks the server for the item's pay state with PAY_FLAG_QRY set to "1". A PAY_FLAG of "1" in
     * the reply updates the row and opens the player just as doPay does. Any other value,
     * including a missing one, leads to the pay dialog. The PAY_FLAG value must be a String, since
     * it is cast before the check.
     */
    private void checkPayStatus(final DonutKnowledgeList.KnowledgeItem item, final int position) {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PK_ZSQ_INFO", item.getPK_ZSQ_INFO());
        params.put("PAY_FLAG_QRY", "1");
        final String requestKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/knowMomentDetail.do"),
                params, new APPResponseHandler<Map>(Map.class, requestKey) {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(Map map) {
                        if (StringUtil.isNotEmpty((String) map.get("PAY_FLAG")) && map.get("PAY_FLAG").equals("1")) {
                            schoolList.get(position).setPAY_FLAG("1");
                            schoolAdapter.setData(schoolList);
                            schoolAdapter.notifyItemChanged(position);
                            Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                            intent.putExtra("url", ((DonutKnowledgeList.KnowledgeItem.FileItem) item.getFILE_SOURCE_LIST().get(0)).getRES_PATH());
                            intent.putExtra("title", item.getMSG_TITLE());
                            activity.startActivity(intent);
                        } else {
                            showPayDialog(item, position);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("005") || errorCode.equals("006"))
                                && UserManager.getInstance().isLogin()) {
                            UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                @Override
                                public void onSuccess(UserInfoVo userInfoVo) {

                                }

                                @Override
                                public void onFailure(String fcode, String msg) {
                                    ToastTools.showShort(activity, msg);
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        } else if (StringUtil.isNotEmpty(errorCode) && (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102")
                                || errorCode.equals("103"))) {
                            UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                        } else {
                            ToastTools.showShort(activity, errorMsg);
                        }
                    }
                }, requestKey);
    }

    /**
     * Builds and shows a pay confirmation with the item amount; confirming calls doPay.
     */
    private void showPayDialog(final DonutKnowledgeList.KnowledgeItem item, final int position) {
        // The dialog text shows the item's AMT, unchanged, as the price.
        new CommentPointDialog.Builder(activity)
                .setContent("是否支付" + item.getAMT() + "甜豆查看？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before doPay, so it closes whatever the
                        // request's outcome; position is carried through so doPay can update that
                        // row.
                        dialog.dismiss();
                        doPay(item, position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog and sends no request.
                        dialog.dismiss();
                    }
                })
                .create();

    }
}
