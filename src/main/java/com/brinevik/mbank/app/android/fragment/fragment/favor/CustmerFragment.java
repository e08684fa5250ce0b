/*
 * Shows a home screen with a list of data-report approval entries and tiles that each open a web
 * page in WebViewActivity. The approval list is requested again on every onResume through
 * setProgressQueryList, which fills the single adapter created in initAction and attaches it to
 * the list. On failure, codes 005/006 with a logged-in user trigger a fast login that repeats the
 * request. Codes 009/101/102/103 go to sessionTimeOut, which logs the user out and offers the
 * login screen, and any other code shows a toast.
 */
package com.brinevik.mbank.app.android.fragment.fragment.favor;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.adapter.CustomerDatareportListAadpter;
import com.brinevik.mbank.app.android.entity.ApprovalProgressVo;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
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

import java.util.List;

/**
 * 客户经理首页
 */
public class CustmerFragment extends YTBaseFragment implements View.OnClickListener {
    private ListView customer_fragment_list;
    private RelativeLayout rl_see_more;
    private LinearLayout ll_history_of_cooperation,
            ll_credit_reporting, ll_credit_information, ll_zhong_deng_query;
    private ImageView iv_logo;
    /**
     * Created once in initAction and refilled by each successful query, so it must exist before
     * the first response arrives.
     */
    CustomerDatareportListAadpter customerDatareportListAadpter;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_customer;
    }

    @Override
    protected void initView() {
        super.initView();
        customer_fragment_list = (ListView) findViewById(R.id.customer_fragment_list);
        // The footer is added here, before the setAdapter call in the query's success handler;
        // older ListView versions accept footers only before an adapter is set.
        customer_fragment_list.addFooterView(new ViewStub(activity));
        rl_see_more = (RelativeLayout) findViewById(R.id.rl_see_more);
        ll_history_of_cooperation = (LinearLayout) findViewById(R.id.ll_history_of_cooperation);
        ll_credit_reporting = (LinearLayout) findViewById(R.id.ll_credit_reporting);
        ll_credit_information = (LinearLayout) findViewById(R.id.ll_credit_information);
        //中登查询
        ll_zhong_deng_query = (LinearLayout) findViewById(R.id.ll_zhong_deng_query);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_logo.getLayoutParams();
        // The full status-bar height pushes the logo below the status bar; a 50 px status bar
        // gives a 50 px top margin.
        params.topMargin = AndroidUtil.getStatusBarHeight(activity);
        iv_logo.setLayoutParams(params);
        rl_see_more.setOnClickListener(this);
        ll_credit_information.setOnClickListener(this);
        ll_history_of_cooperation.setOnClickListener(this);
        ll_credit_reporting.setOnClickListener(this);
        ll_zhong_deng_query.setOnClickListener(this);

    }

    @Override
    protected void initAction() {
        super.initAction();
        customerDatareportListAadpter = new CustomerDatareportListAadpter(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting on every resume refreshes the approval list after returning from any of the
        // web pages opened below.
        setProgressQueryList();
    }

    @Override
    public void onClick(View view) {
        // Each clickable view maps to one fixed relative page path; any other id does nothing.
        switch (view.getId()) {
            case R.id.rl_see_more:
                goToWeb("/page/android.html#page/13/P13.html");
                break;
            case R.id.ll_history_of_cooperation:
                goToWeb("/page/android.html#page/cooperationHistory/cooperationHistory.html");
                break;
            case R.id.ll_credit_reporting:
                goToWeb("/page/android.html#page/creditReport/creditReport.html");
                break;
            case R.id.ll_credit_information:
                goToWeb("/page/android.html#page/creditAuth/creditAuth.html");
                break;
            // 中登查询
            case R.id.ll_zhong_deng_query:
                goToWeb("/page/android.html#page/14/P14.html");
                break;

            default:
                break;
        }
    }

    private void setProgressQueryList() {
        // Asks for page "1" with page size "10", both sent as strings. A fresh random key is
        // generated on each call and passed to both the handler and post.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("CURRENT_PAGE", "1");
        params.put("PAGE_SIZE", "10");
        final String KEY = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("dataReport/queryDataReportApproval.do"), params, new
                APPResponseHandler<ApprovalProgressVo>
                        (ApprovalProgressVo.class, KEY) {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(ApprovalProgressVo qingProgressVo) {
                        List<ApprovalProgressVo.ApprovalVo> approvalVoList = qingProgressVo.getLIST();
                        // The same adapter receives the new items and is set on the list again
                        // after every success.
                        customerDatareportListAadpter.setItems(approvalVoList);
                        customer_fragment_list.setAdapter(customerDatareportListAadpter);
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {

                        // No loading view is involved here, so the failure paths only show a
                        // message, log in again or redirect.
                        if (StringUtil.isNotEmpty(errCode)) {
                            if ((errCode.equals("005") || errCode.equals("006"))
                                    && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity
                                        , UserManager.getInstance().getUserInfo().getUSER_ID(), new
                                                UserManager.OnFastLoginListener() {
                                            @Override
                                            public void onSuccess(UserInfoVo userInfoVo) {
                                                // Repeats the whole query after a successful fast
                                                // login; a failed fast login only shows its message.
                                                setProgressQueryList();
                                            }

                                            @Override
                                            public void onFailure(String errCode, String errMsg) {
                                                ToastTools.showShort(activity, errMsg);
                                            }

                                            @Override
                                            public void onFinish() {
                                            }
                                        });
                                return;
                            } else if (errCode.equals("009") || errCode.equals("101")
                                    || errCode.equals("102") || errCode.equals("103")) {
                                // Session codes go to the local sessionTimeOut rather than the
                                // UserManager dialog.
                                sessionTimeOut(errMsg);
                                return;
                            }
                        }
                        // Reached for an empty code, for 005/006 while logged out, and for every
                        // code not matched above.
                        ToastTools.showShort(activity, errMsg);
                    }
                }, KEY);
    }

    private void goToWeb(String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        startActivity(intent);
    }

    /**
     * Logs the user out before building the dialog, so a later timeout stops at the isLogin check.
     * If the activity is finishing, no dialog is built.
     */
    private void sessionTimeOut(String message) {
        if (!UserManager.getInstance().isLogin()) { // 避免重复跳转登录页面
            return;
        }
        UserManager.getInstance().loginOut(activity);
        if (activity.isFinishing())
            return;
        CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
        builder.setContent(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming closes the dialog and starts GoLoginActivity from this fragment.
                dialog.dismiss();
                Intent intent = new Intent(activity, GoLoginActivity.class);
                intent.setFlags(272);
                startActivity(intent);
            }
        });
        builder.create();
    }

    /**
     * Builds a notice dialog with the coming_soon text and one button that only dismisses it.
     */
    private void disPlayDialog() {
        new CommentPointDialog.Builder(activity).setTitle("温馨提示").setContent(getResources()
                .getString(R
                        .string.coming_soon)).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }
}
