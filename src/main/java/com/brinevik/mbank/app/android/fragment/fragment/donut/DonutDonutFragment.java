/*
 * Shows a paged, pull-to-refresh list of feed items and lets the user like, comment on, reply to,
 * sign up for and open them, with paid items checked and paid for before they open. loadDonutDatas
 * fetches pages of ten into the shared donutList, which the adapter renders and which every
 * handler indexes by adapter position; a refresh replaces that list and resets the page counter,
 * while a bottom scroll appends the next page. Adapter callbacks post requests through
 * APPRestClient, and new comments and replies are appended locally and their row redrawn. Link
 * taps go through checkPaid, then checkPayStatus, showPayDialog and doPay, and open a PDF, video
 * or web screen chosen by MSG_TYPE. Every request handler shares one failure routine: a fast
 * re-login for two error codes when logged in, a session dialog for four others, and a toast
 * otherwise. A broadcast, an event bus tab event and the swipe gesture each trigger a reload from
 * page one.
 */
package com.brinevik.mbank.app.android.fragment.fragment.donut;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.IjkFullscreenActivity;
import com.brinevik.mbank.app.android.activity.PDFActivity;
import com.brinevik.mbank.app.android.activity.donut.OnRcvScrollListener;
import com.brinevik.mbank.app.android.activity.donut.PictureViewActivity;
import com.brinevik.mbank.app.android.adapter.DonutAdapter;
import com.brinevik.mbank.app.android.adapter.DonutPicsAdapter;
import com.brinevik.mbank.app.android.entity.donut.DonutList;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.fragment.fragment.event.DonutTabClickEvent;
import com.brinevik.mbank.app.android.fragment.listener.DonutRefreshListener;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener only for the publish button; every other tap reaches this
 * fragment through the adapter callbacks registered in initView.
 */
public class DonutDonutFragment extends YTBaseFragment implements View.OnClickListener {

    /**
     * Bound in initView; onDonutTabClick, the scroll listener and every comment dialog use it, so
     * they rely on initView having run first.
     */
    private RecyclerView rv_donut;
    private SwipeRefreshLayout refreshLayout;
    private ImageView iv_publish;

    /**
     * Built once in initView around donutList, then handed each replacement or mutated list
     * through setData before every notify call.
     */
    private DonutAdapter donutAdapter;
    /**
     * Backing list for the adapter and the source for every position lookup. A refresh swaps in
     * the server's list, load-more appends to it, and comment and payment handlers change its
     * items in place.
     */
    private ArrayList<DonutList.DonutItem> donutList = new ArrayList<>();
    /**
     * Page number sent as NEXT_KEY. Every refresh sets it to 1 before the request, and each
     * non-empty page moves it on by one: a refresh sends 1 and leaves 2, the next load-more sends
     * 2 and leaves 3, and an empty page leaves it unchanged.
     */
    private int loadPage = -1;

    /**
     * True while a load-more request is pending, so further bottom scrolls wait for it.
     */
    private boolean isLoadingMore = false;

    /**
     * Opens the picture viewer with the tapped picture, its index and the absolute URLs of all
     * pictures in the same item.
     */
    private DonutPicsAdapter.OnPicClickListener listener;

    private DonutList.DonutItem commentBean;
    /**
     * Position of the item whose comment button was tapped; the submit handler in
     * showCommentDialog reads it to decide which item receives the new comment.
     */
    private int commentPos;

    /**
     * Optional; when set, it is told about each successful refresh before the list is replaced. A
     * null value is skipped.
     */
    private DonutRefreshListener refreshListener;


    /**
     * Reloads page one 2000 ms after the refresh broadcast arrives. The action checked here must
     * match the IntentFilter registered in initView, or the receiver never fires.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.brinevik.ydyx.jrzl.action_refresh_donut")) {
                //刷新甜豆
                Handler handler=new Handler(Looper.getMainLooper());
                // Posting through a Handler on the main looper keeps loadDonutDatas and the
                // adapter updates it triggers on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDonutDatas(false);
                    }
                },2000);
            }
        }
    };

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_donut_donut;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        // The base class runs first, so findViewById below can find views in the inflated layout.
        super.initView();
        rv_donut = (RecyclerView) findViewById(R.id.rv_donut);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);
        iv_publish.setOnClickListener(this);
        // A vertical LinearLayoutManager gives a single scrolling column, which the bottom-scroll
        // paging in initAction depends on.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_donut.setLayoutManager(linearLayoutManager);
        //关闭更新动画
        SimpleItemAnimator itemAnimator= (SimpleItemAnimator) rv_donut.getItemAnimator();
        // With change animations off, the notifyItemChanged calls after a like, comment or payment
        // redraw the row in place instead of cross-fading it. The cast holds because
        // RecyclerView's default animator is a SimpleItemAnimator.
        itemAnimator.setSupportsChangeAnimations(false);
        //点击图片事件回调
        listener = new DonutPicsAdapter.OnPicClickListener() {
            @Override
            public void picClicked(ImageView view, ArrayList<DonutList.DonutItem.PicMessage> donutItemPics, int position) {
                Intent intent = new Intent(activity, PictureViewActivity.class);
                // picUrl carries the tapped PicMessage itself, while picPos indexes into picList
                // below, which keeps the item's pictures in their original order.
                intent.putExtra("picUrl", donutItemPics.get(position));
                intent.putExtra("picPos", position);
                ArrayList<String> list = new ArrayList<>();
                for (DonutList.DonutItem.PicMessage pic : donutItemPics) {
                    // Each RES_PATH is turned into an absolute service URL, so the viewer gets
                    // loadable addresses rather than server-relative paths.
                    list.add(ServiceUrlManager.getServiceAbsUrl(pic.getRES_PATH()));
                }
                intent.putExtra("picList", list);
                startActivity(intent);
            }
        };
        //图片 宽=（屏幕宽-90）/3
        int width = (AndroidUtil.getScreenSize(activity).x - AndroidUtil.dip2px(activity, 90f)) / 3;
        //甜豆列表Adapter
        donutAdapter = new DonutAdapter(activity, donutList, listener, width)
                .setLikedClickListener(new DonutAdapter.OnLikedClickListener() {
                    // Sends the item's PK_TTQ_INFO as MSG_ID with MSG_TYPE "01". Nothing local
                    // changes on success; isLike is not used here.
                    @Override
                    public void onLikeClicked(int position, boolean isLike) {
                        //点赞
                        YTRequestParams params = new YTBaseRequestParams(0);
                        params.put("MSG_ID", donutList.get(position).getPK_TTQ_INFO());
                        params.put("MSG_TYPE", "01");
                        // Each request gets its own random key from CryptoUtil, and the same value
                        // goes to both the response handler and the post call.
                        String tsKey = CryptoUtil.genRandomKey();
                        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/resourceAddLike.do"), params, new APPResponseHandler<Map>(Map.class, tsKey) {
                            @SuppressLint("WrongConstant")
                            @Override
                            public void onSuccess(Map map) {
                                //点赞成功

                            }

                            @Override
                            public void onFailure(String errorCode, String errorMsg) {
                                // Shared failure routine: an empty errorCode falls through to a
                                // toast of errorMsg; the first two codes start a fast re-login
                                // only when UserManager reports a login; the next four show the
                                // session-timeout dialog; anything else is toasted.
                                if (StringUtil.isNotEmpty(errorCode)){
                                    //登录态超时
                                    if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
                                        // Fast login reuses the stored USER_ID; only its failure
                                        // is shown to the user, and the like itself is not sent
                                        // again afterwards.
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
                                        // Returning here and after the session dialog keeps the
                                        // generic toast below from showing on top of the login
                                        // handling.
                                        return;
                                    }else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                                        UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                                        return;
                                    }
                                }
                                ToastTools.showShort(activity, errorMsg);
                            }

                        }, tsKey);
                    }
                }).setCommentClickListener(new DonutAdapter.OnCommentClickListener() {
                    // Stores the tapped item and its position in fields before opening the dialog,
                    // because the dialog's submit handler reads commentPos later.
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onCommentClicked(DonutList.DonutItem bean, int position, int top, int height) {
                        //评论
                        commentBean=bean;
                        commentPos=position;
                        // top and height describe the tapped row on screen and are used only to
                        // scroll it above the input bar.
                        showCommentDialog(position, top, height);
                    }
                }).setOnInsideCommentListener(new DonutAdapter.OnInsideCommentClickListener() {
                    @Override
                    public void onInsideCommentClick(DonutList.DonutItem.CommentMessage comment, int position, int fatherPos, int top, int height) {
                        //回复评论
                        if (comment.getCOM_USER_NO().equals(UserManager.getInstance().getUserInfo().getUSER_NO())) {
                            return;
                        }
                        // Bottom sheet dialog built the same way as in showCommentDialog: full
                        // width, wrap-content height, anchored to the bottom with the dialog
                        // animation.
                        Dialog commentBottomDialog = new Dialog(activity, R.style.DialogTheme);
                        View contentView = View.inflate(activity, R.layout.dialog_comment_bottom, null);
                        commentBottomDialog.setContentView(contentView);
                        Window dialogWindow = commentBottomDialog.getWindow();
                        dialogWindow.setGravity(Gravity.BOTTOM);
                        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
                        dialogWindow.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        commentBottomDialog.show();
                        EditText editText = (EditText) commentBottomDialog.findViewById(R.id.et_comment);
                        Button commitComment = (Button) commentBottomDialog.findViewById(R.id.btn_commit_comment);
                        LinearLayout ll_input = (LinearLayout) commentBottomDialog.findViewById(R.id.ll_input);
                        // The hint names the user being replied to, matching the ANS_USER_NAME set
                        // on the local reply below.
                        editText.setHint("回复" + comment.getCOM_USER_NAME() + "：");
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // The send button is enabled only while the trimmed text is
                                // non-empty; typing only spaces keeps it grey and disabled.
                                if (StringUtil.isNotEmpty(editText.getText().toString().trim())) {
                                    commitComment.setEnabled(true);
                                    commitComment.setTextColor(0xffffffff);
                                    commitComment.setBackground(activity.getDrawable(R.drawable.shape_comment_dialog_send));
                                } else {
                                    commitComment.setEnabled(false);
                                    commitComment.setTextColor(Color.parseColor("#999999"));
                                    commitComment.setBackground(activity.getDrawable(R.drawable.shape_comment_dialog_send_unable));

                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });
                        // The keyboard is requested after 150 ms and the list scroll runs at 400
                        // ms, after the dialog has been laid out, so ll_input.getHeight() returns
                        // a measured height rather than 0.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyBoard(editText);
                            }
                        }, 150);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Moves the list so the tapped row's bottom sits at the top of the
                                // input bar. Example: windowHeight 1920 and input height 120 give
                                // an input top of 1800; a row at top 1500 with height 400 ends at
                                // 1900, so the list scrolls by 100. A negative result scrolls the
                                // other way.
                                int inputLayoutHeight = ll_input.getHeight();
                                int inputLayoutTop = Constans.windowHeight - inputLayoutHeight;
                                int listViewScrolledDistance = top + height;
                                int distance = listViewScrolledDistance - inputLayoutTop;
                                rv_donut.scrollBy(0, distance);
                            }
                        }, 400);
                        commitComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Checked again on submit because the button can be pressed
                                // without any text change ever enabling or disabling it.
                                String toCommit = editText.getText().toString().trim();
                                if (StringUtil.isEmpty(toCommit)) {
                                    return;
                                }
                                // This local reply object shadows the commentBean field; it is the
                                // one appended to the item's list below.
                                DonutList.DonutItem.CommentMessage commentBean = new DonutList.DonutItem.CommentMessage();
                                commentBean.setCOM_USER_NO(UserManager.getInstance().getUserInfo().getUSER_NO());
                                commentBean.setCOM_USER_NAME(UserManager.getInstance().getUserInfo().getUSER_NAME());
                                // The reply records both the current user as author and the
                                // replied-to user as ANS_USER_NAME; its COM_TYPE "02" matches the
                                // request.
                                commentBean.setANS_USER_NAME(comment.getCOM_USER_NAME());
                                commentBean.setCOM_CONTENT(toCommit);
                                commentBean.setCOM_TYPE("02");
                                // The local timestamp uses the same yyyy-MM-dd HH:mm:ss format as
                                // the QUERY_TIME sent by loadDonutDatas.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String date = simpleDateFormat.format(new Date());
                                commentBean.setCOM_TIME(date);

                                YTRequestParams params = new YTBaseRequestParams(0);
                                // The parent item is looked up by fatherPos, and COMMENT_ID links
                                // the reply to the comment that was tapped.
                                params.put("MSG_ID", donutList.get(fatherPos).getPK_TTQ_INFO());
                                params.put("MSG_TYPE", "01");
                                params.put("COM_CONTENT", toCommit);
                                params.put("COMMENT_ID", comment.getPK_COMMENTS_INFO());
                                params.put("COM_TYPE", "02");

                                String tsKey = CryptoUtil.genRandomKey();
                                APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/resourceComment.do"), params, new APPResponseHandler<Map>(Map.class, tsKey) {
                                    @SuppressLint("WrongConstant")
                                    @Override
                                    public void onSuccess(Map map) {

                                    }

                                    @Override
                                    public void onFailure(String errorCode, String errorMsg) {
                                        if (StringUtil.isNotEmpty(errorCode)){
                                            //登录态超时
                                            if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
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
                                            } else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                                                UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                                                return;
                                            }
                                        }
                                        ToastTools.showShort(activity, errorMsg);
                                    }
                                }, tsKey);
                                // The reply is appended right after the post call, without waiting
                                // for onSuccess. An item with no comment list gets a new one
                                // first.
                                if (donutList.get(fatherPos).getCOMMENT_LIST() == null) {
                                    donutList.get(fatherPos).setCOMMENT_LIST(new ArrayList<DonutList.DonutItem.CommentMessage>());
                                    donutList.get(fatherPos).getCOMMENT_LIST().add(commentBean);
                                } else {
                                    donutList.get(fatherPos).getCOMMENT_LIST().add(commentBean);
                                }
                                // setData hands over the mutated list, and only the parent row is
                                // redrawn.
                                donutAdapter.setData(donutList);
                                donutAdapter.notifyItemChanged(fatherPos);
                                // Clearing the text, hiding the keyboard and moving focus back to
                                // the list happen before dismiss, so no stray input remains.
                                editText.setText("");
                                hideKeyboard();
                                rv_donut.requestFocus();
                                commentBottomDialog.dismiss();
                            }
                        });
                    }
                })
                .setSignClickListener(new DonutAdapter.OnSignClickListener() {
                    // Sends a sign-up for the item at position with MSG_TYPE "01"; nothing local
                    // changes on success, and failures use the shared routine.
                    @Override
                    public void onSignClick(final int position) {
                        //报名
                        YTRequestParams params = new YTBaseRequestParams(0);
                        params.put("MSG_ID", donutList.get(position).getPK_TTQ_INFO());
                        params.put("MSG_TYPE", "01");
                        String tsKey = CryptoUtil.genRandomKey();
                        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/addApply.do"), params, new APPResponseHandler<Map>(Map.class, tsKey) {
                            @SuppressLint("WrongConstant")
                            @Override
                            public void onSuccess(Map map) {

                            }

                            @Override
                            public void onFailure(String errorCode, String errorMsg) {
                                if (StringUtil.isNotEmpty(errorCode)) {
                                    //登录态超时
                                    if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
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
                                    }else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                                        UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                                        return;
                                    }
                                }
                                ToastTools.showShort(activity, errorMsg);
                            }
                        }, tsKey);
                    }
                }).setLinkClickListener(new DonutAdapter.OnLinkClickListener() {
                    // Free or already-paid items open at once; other items first ask the server
                    // whether they have been paid.
                    @Override
                    public void onLinkClick(final DonutList.DonutItem donutItem, final int position) {
                        if (checkPaid(donutItem)) {
                            //不用现在付费
                            switch (donutItem.getMSG_TYPE() == null ? "" : donutItem.getMSG_TYPE()) {
                                case "12":
                                case "13":
                                    // Types "12" and "13" open the first image's path as an
                                    // absolute URL in the PDF screen, and only when the image list
                                    // is non-empty.
                                    if (donutItem.getIMG_LIST() != null && donutItem.getIMG_LIST().size() > 0) {
                                        goToPDF(ServiceUrlManager.getServiceAbsUrl(donutItem.getIMG_LIST().get(0).getRES_PATH()), donutItem.getPK_TTQ_INFO(), donutItem.getMSG_TYPE(), donutItem.getURL_TITLE());
                                    }
                                    break;
                                // Types "04" and "21" pass the first image's RES_PATH unchanged as
                                // the video URL, together with URL_TITLE.
                                case "04":
                                case "21":
                                    //视频
                                    Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                                    intent.putExtra("url",donutItem.getIMG_LIST().get(0).getRES_PATH());
                                    intent.putExtra("title",donutItem.getURL_TITLE());
                                    activity.startActivity(intent);
                                    break;
                                // Every other type opens the first image's RES_PATH as a fragment
                                // of the web page route.
                                default:
                                    if (donutItem.getIMG_LIST() != null && donutItem.getIMG_LIST().size() > 0) {
                                        goToWeb("/page/android.html#" + donutItem.getIMG_LIST().get(0).getRES_PATH());
                                    }
                                    break;
                            }
                            // The return keeps free items away from the payment status query that
                            // follows.
                            return;
                        }
                        //查询支付状态
                        checkPayStatus(donutItem, position);

                    }
                });
        // The adapter built above gets a picture width of (screen width minus dip2px of 90)
        // divided by 3; for example, a 1080 wide screen with dip2px returning 270 gives (1080 -
        // 270) / 3 = 270 per picture.
        rv_donut.setAdapter(donutAdapter);

        // The first load is a refresh, so loadPage becomes 1 before any load-more can run.
        loadDonutDatas(false);

        refreshLayout.setColorSchemeResources(R.color.main);//设置主题颜色
        // A swipe reloads page one; the spinner is stopped by the request's success, failure or
        // finish callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDonutDatas(false);
            }
        });

        //注册刷新甜豆广播
        IntentFilter filter=new IntentFilter("com.brinevik.ydyx.jrzl.action_refresh_donut");
        // Registered on the application context, so onDestroy must unregister it on that same
        // context.
        getActivity().getApplicationContext().registerReceiver(receiver,filter);

    }

    @Override
    protected void initAction() {
        super.initAction();
        // Each bottom-reached callback requests the next page. A second request is skipped while
        // one is still pending.
        rv_donut.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (isLoadingMore) {
                    return;
                }
                // Set before the request starts; only the load-more path of onFinish clears it
                // again.
                isLoadingMore = true;
                loadDonutDatas(true);
            }

        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Posts the page query and updates donutList when the answer arrives. isLoadMore true appends
     * the next page, and false resets to page one and replaces the list.
     */
    private void loadDonutDatas(final boolean isLoadMore) {
        if (!isLoadMore) {
            // Only a refresh resets paging; load-more keeps the page number left by the last
            // non-empty result.
            loadPage = 1;//网络请求分页从第一页开始
        }
        YTRequestParams params = new YTBaseRequestParams(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(new Date());
        // QUERY_TIME is the current local time, PAGE_SIZE is fixed at ten, and NEXT_KEY is the
        // page number as a string.
        params.put("QUERY_TIME", date);
        params.put("PAGE_SIZE", "10");
        params.put("NEXT_KEY", String.valueOf(loadPage));
        String tsKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/querySweetInfo.do"), params, new APPResponseHandler<DonutList>(DonutList.class, tsKey) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(DonutList donutList) {
                // The parameter here shadows the field, so the field is always reached through
                // DonutDonutFragment.this.
                if (isLoadMore) {
                    // An empty or null page on load-more stops the spinner, shows the end-of-list
                    // toast and returns without changing the list or loadPage.
                    if (donutList.getSWEET_LIST() == null || donutList.getSWEET_LIST().size() <= 0) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        ToastTools.showShort(activity, "阿哦，到底了！");
                        return;
                    }
                    // Appending in place keeps existing positions valid for open dialogs and
                    // pending callbacks.
                    DonutDonutFragment.this.donutList.addAll(donutList.getSWEET_LIST());
                    loadPage++;
                } else {
                    if (refreshListener != null) {
                        // The listener is told before the list is replaced, on every successful
                        // refresh, even when the result is empty.
                        refreshListener.donutRefresh();
                    }
                    // A null or empty result becomes an empty list, so the adapter never receives
                    // null; loadPage stays at 1 in that case, and otherwise moves to 2.
                    DonutDonutFragment.this.donutList = donutList.getSWEET_LIST();
                    if (DonutDonutFragment.this.donutList == null || DonutDonutFragment.this.donutList.size() <= 0) {
                        DonutDonutFragment.this.donutList = new ArrayList<>();
                    } else {
                        loadPage++;
                    }
                }
                // setData is needed because a refresh replaced the list reference the adapter was
                // built with.
                donutAdapter.setData(DonutDonutFragment.this.donutList);
                donutAdapter.notifyDataSetChanged();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }


            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (StringUtil.isNotEmpty(errorCode)){
                    //登录态超时
                    if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
                        // Unlike the other handlers, a successful fast login here repeats the same
                        // load, with the same isLoadMore flag.
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                            @Override
                            public void onSuccess(UserInfoVo userInfoVo) {
                                loadDonutDatas(isLoadMore);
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
                    }else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                        UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                        return;
                    }
                }
                ToastTools.showShort(activity, errorMsg);
                // The spinner is stopped on failure as well, so a failed refresh does not leave it
                // spinning.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinish() {
                // Only a load-more request owns the isLoadingMore flag, so a refresh finishing
                // never clears a pending load-more.
                if (isLoadMore) {
                    isLoadingMore = false;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, tsKey);
        // This runs as soon as the post call returns, before any response handler has updated
        // donutList.
        donutAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // isFastDoubleClick from the base class drops rapid repeat taps, so only one publish page
        // opens.
        if (isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.iv_publish) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            // The publish page is a fixed route inside the web container, made absolute by
            // ServiceUrlManager.
            intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl("/page/android.html#page/doughnutLaunch/doughnutLaunch.html"));
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in initView, which used the application context rather than
        // the activity.
        getActivity().getApplicationContext().unregisterReceiver(receiver);
    }

    /**
     * On the tab event, jumps to the top, shows the spinner by hand, then reloads page one after
     * 200 ms; the refresh response stops the spinner.
     */
    @Subscribe
    public void onDonutTabClick(DonutTabClickEvent event) {
        rv_donut.scrollToPosition(0);
        refreshLayout.setRefreshing(true);
        Handler handler=new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDonutDatas(false);
            }
        },200);
    }

    /**
     * subUrl is joined to the service base by getServiceAbsUrl before it is handed to the web
     * container.
     */
    private void goToWeb(String subUrl) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(subUrl));
        activity.startActivity(intent);
    }

    /**
     * url must already be absolute; source is always "Enterprise", and the id, type and title
     * travel with it.
     */
    private void goToPDF(String url, String id, String type, String title) {
        Intent intent = new Intent(activity, PDFActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("source", "Enterprise");
        intent.putExtra("msgId", id);
        intent.putExtra("msgType", type);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * 是否支付甜豆
     *
     * @param item
     * @return true不用支付，false需要支付
     */
    private boolean checkPaid(final DonutList.DonutItem item) {
        //不用支付
        if (StringUtil.isEmpty(item.getAMT()) ||
                (StringUtil.isNotEmpty(item.getAMT()) && Integer.parseInt(item.getAMT()) <= 0)) {
            // AMT empty or at most zero means free: for example "" or "0" returns true. AMT must
            // be empty or an integer string, because Integer.parseInt throws NumberFormatException
            // otherwise.
            return true;
        }
        // A priced item counts as paid when PAY_FLAG is empty or "1"; for example AMT "20" with
        // PAY_FLAG "0" reaches the false below.
        if (StringUtil.isEmpty(item.getPAY_FLAG()) ||
                (StringUtil.isNotEmpty(item.getPAY_FLAG()) && item.getPAY_FLAG().equals("1"))) {
            return true;
        }
        return false;
    }

    /**
     * Asks whether to pay the item's AMT; confirming dismisses the dialog and then calls doPay for
     * the same item and position, and cancelling only dismisses it.
     */
    private void showPayDialog(final DonutList.DonutItem item, final int position) {
        new CommentPointDialog.Builder(activity)
                .setContent("是否支付" + item.getAMT() + "甜豆查看？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doPay(item, position);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Asks the server for the item's payment state, then either opens it or offers payment. The
     * endpoint and id key depend on MSG_TYPE.
     */
    private void checkPayStatus(final DonutList.DonutItem item, final int position) {
        YTRequestParams params = new YTBaseRequestParams(0);
        String baseUrl = null;
        // A switch on a String throws on null, so MSG_TYPE must be non-null here.
        switch (item.getMSG_TYPE()) {
            case "11":
            case "12":
            case "13":
            case "14":
            case "15":
            case "16":
            case "17":
                // Types "11" to "17" send the id as PK_QYQ_INFO to the enterprise detail endpoint;
                // "21" to "23" send it as PK_ZSQ_INFO to the knowledge endpoint.
                params.put("PK_QYQ_INFO", item.getPK_TTQ_INFO());
                baseUrl = "ttq/enterpriseMomentDetail.do";
                break;
            case "21":
            case "22":
            case "23":
                params.put("PK_ZSQ_INFO", item.getPK_TTQ_INFO());
                baseUrl = "ttq/knowMomentDetail.do";
                break;
            default:
                // Any other type also goes to the knowledge endpoint, but without an id key.
                baseUrl = "ttq/knowMomentDetail.do";
        }
        // PAY_FLAG_QRY "1" is the only parameter that differs from the request doPay builds.
        params.put("PAY_FLAG_QRY", "1");
        String tsKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(baseUrl), params, new APPResponseHandler<Map>(Map.class, tsKey) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Map bean) {
                // PAY_FLAG "1" counts as paid, and any other value or a missing flag opens the pay
                // dialog. The value must be a String, or the cast throws ClassCastException.
                if (StringUtil.isNotEmpty((String) bean.get("PAY_FLAG")) && bean.get("PAY_FLAG").equals("1")) {
                    //已经支付
                    donutList.get(position).setPAY_FLAG("1");
                    donutAdapter.setData(donutList);
                    donutAdapter.notifyItemChanged(position);
                    //跳转
                    switch (item.getMSG_TYPE()) {
                        case "12":
                        case "13":
                            if (item.getIMG_LIST() != null && item.getIMG_LIST().size() > 0) {
                                goToPDF(ServiceUrlManager.getServiceAbsUrl(item.getIMG_LIST().get(0).getRES_PATH()), item.getPK_TTQ_INFO(), item.getMSG_TYPE(), item.getURL_TITLE());
                            }
                            break;
                        case "21":
                            //视频
                            Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                            // The first image is read without a size check, so a "21" item must
                            // carry at least one image.
                            intent.putExtra("url",item.getIMG_LIST().get(0).getRES_PATH());
                            intent.putExtra("title",item.getURL_TITLE());
                            activity.startActivity(intent);
                            break;
                        default:
                            if (item.getIMG_LIST() != null && item.getIMG_LIST().size() > 0) {
                                goToWeb("/page/android.html#" + item.getIMG_LIST().get(0).getRES_PATH());
                            }
                            break;
                    }
                } else {
                    //未支付
                    showPayDialog(item, position);
                }
            }

            // Same shared failure routine as the like handler, with no retry after a fast login.
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (StringUtil.isNotEmpty(errorCode)){
                    //登录态超时
                    if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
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
                    }else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                        UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                        return;
                    }
                }
                ToastTools.showShort(activity, errorMsg);
            }


        }, tsKey);
    }


    /**
     * Sends the same endpoint and id key as checkPayStatus, without PAY_FLAG_QRY; success is
     * treated as paid.
     */
    private void doPay(final DonutList.DonutItem item, final int position) {
        YTRequestParams params = new YTBaseRequestParams(0);
        String baseUrl = null;
        String tsKey = CryptoUtil.genRandomKey();
        switch (item.getMSG_TYPE()) {
            case "11":
            case "12":
            case "13":
            case "14":
            case "15":
            case "16":
            case "17":
                params.put("PK_QYQ_INFO", item.getPK_TTQ_INFO());
                baseUrl = "ttq/enterpriseMomentDetail.do";
                break;
            case "21":
            case "22":
            case "23":
                params.put("PK_ZSQ_INFO", item.getPK_TTQ_INFO());
                baseUrl = "ttq/knowMomentDetail.do";
                break;
            default:
                baseUrl = "ttq/knowMomentDetail.do";
        }
        // The key is generated before the switch but is still used for both the handler and the
        // post call.
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(baseUrl), params, new APPResponseHandler<Map>(Map.class, tsKey) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Map bean) {
                //支付成功
                donutList.get(position).setPAY_FLAG("1");
                // After marking the item paid, the row is redrawn and the item opens with the same
                // routing as checkPayStatus.
                donutAdapter.setData(donutList);
                donutAdapter.notifyItemChanged(position);
                //跳转
                switch (item.getMSG_TYPE()) {
                    case "12":
                    case "13":
                        if (item.getIMG_LIST() != null && item.getIMG_LIST().size() > 0) {
                            goToPDF(ServiceUrlManager.getServiceAbsUrl(item.getIMG_LIST().get(0).getRES_PATH()), item.getPK_TTQ_INFO(), item.getMSG_TYPE(), item.getURL_TITLE());
                        }
                        break;
                    case "21":
                        //视频
                        Intent intent = new Intent(activity, IjkFullscreenActivity.class);
                        // As in checkPayStatus, a "21" item needs at least one image, because
                        // get(0) runs without a size check.
                        intent.putExtra("url",item.getIMG_LIST().get(0).getRES_PATH());
                        intent.putExtra("title",item.getURL_TITLE());
                        activity.startActivity(intent);
                        break;
                    default:
                        if (item.getIMG_LIST() != null && item.getIMG_LIST().size() > 0) {
                            goToWeb("/page/android.html#" + item.getIMG_LIST().get(0).getRES_PATH());
                        }
                        break;
                }
            }

            // Failures use the shared routine; the item stays unpaid locally and nothing opens.
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (StringUtil.isNotEmpty(errorCode)){
                    //登录态超时
                    if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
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
                    }else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                        UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                        return;
                    }
                }
                ToastTools.showShort(activity, errorMsg);
            }

        }, tsKey);
    }

    /**
     * Opens the bottom comment sheet for a top-level comment on the item at position; the sheet's
     * layout, keyboard timing and scroll match the reply sheet in initView.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showCommentDialog(final int position, final int top, final int height) {
        Dialog commentBottomDialog = new Dialog(activity, R.style.DialogTheme);
        View contentView = View.inflate(activity, R.layout.dialog_comment_bottom, null);
        commentBottomDialog.setContentView(contentView);
        final Window dialogWindow = commentBottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWindow.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        commentBottomDialog.show();
        final EditText editText = (EditText) commentBottomDialog.findViewById(R.id.et_comment);
        final Button commitComment = (Button) commentBottomDialog.findViewById(R.id.btn_commit_comment);
        final LinearLayout ll_input = (LinearLayout) commentBottomDialog.findViewById(R.id.ll_input);
        // The plain hint marks this as a new comment rather than a reply.
        editText.setHint("评论");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtil.isNotEmpty(editText.getText().toString().trim())) {
                    commitComment.setEnabled(true);
                    commitComment.setTextColor(0xffffffff);
                    commitComment.setBackground(activity.getDrawable(R.drawable.shape_comment_dialog_send));
                } else {
                    commitComment.setEnabled(false);
                    commitComment.setTextColor(Color.parseColor("#999999"));
                    commitComment.setBackground(activity.getDrawable(R.drawable.shape_comment_dialog_send_unable));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyBoard(editText);
            }
        }, 150);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same row alignment as the reply sheet: for example, input top 1800 and row
                // bottom 1900 scroll the list by 100.
                int inputLayoutHeight = ll_input.getHeight();
                int inputLayoutTop = Constans.windowHeight - inputLayoutHeight;
                int listViewScrolledDistance = top + height;
                int distance = listViewScrolledDistance - inputLayoutTop;
                rv_donut.scrollBy(0, distance);
            }
        }, 400);
        commitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text is trimmed to empty and ignored.
                String toCommit = editText.getText().toString().trim();
                if (StringUtil.isEmpty(toCommit)) {
                    return;
                }
                DonutList.DonutItem.CommentMessage commentBean = new DonutList.DonutItem.CommentMessage();
                commentBean.setCOM_USER_NO(UserManager.getInstance().getUserInfo().getUSER_NO());
                commentBean.setCOM_USER_NAME(UserManager.getInstance().getUserInfo().getUSER_NAME());
                commentBean.setCOM_CONTENT(toCommit);
                // Top-level comments use COM_TYPE "01" and send no COMMENT_ID, so they attach to
                // the item itself.
                commentBean.setCOM_TYPE("01");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = simpleDateFormat.format(new Date());
                commentBean.setCOM_TIME(date);

                YTRequestParams params = new YTBaseRequestParams(0);
                // The request uses the position passed in, while the local update below uses
                // commentPos; onCommentClicked sets both to the same value before opening the
                // sheet.
                params.put("MSG_ID", donutList.get(position).getPK_TTQ_INFO());
                params.put("MSG_TYPE", "01");
                params.put("COM_CONTENT", toCommit);
                params.put("COM_TYPE", "01");

                String tsKey = CryptoUtil.genRandomKey();
                APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/resourceComment.do"), params, new APPResponseHandler<Map>(Map.class, tsKey) {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(Map map) {

                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        if (StringUtil.isNotEmpty(errorCode)) {
                            //登录态超时
                            if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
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
                            } else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                                UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                                return;
                            }
                        }
                        ToastTools.showShort(activity, errorMsg);
                    }
                }, tsKey);
                // The comment is added locally right after the post call, without waiting for a
                // reply; a null comment list is created first.
                if (donutList.get(commentPos).getCOMMENT_LIST() == null) {
                    donutList.get(commentPos).setCOMMENT_LIST(new ArrayList<DonutList.DonutItem.CommentMessage>());
                    donutList.get(commentPos).getCOMMENT_LIST().add(commentBean);
                } else {
                    donutList.get(commentPos).getCOMMENT_LIST().add(commentBean);
                }
                // Only the commented row is redrawn, and change animations are off, so it updates
                // without flashing.
                donutAdapter.setData(donutList);
                donutAdapter.notifyItemChanged(commentPos);
                editText.setText("");
                hideKeyboard();
                rv_donut.requestFocus();
                commentBottomDialog.dismiss();
            }
        });
    }

    /**
     * The listener can be set or replaced at any time; each successful refresh calls whichever
     * listener is set at that moment.
     */
    public void setRefreshListener(DonutRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
