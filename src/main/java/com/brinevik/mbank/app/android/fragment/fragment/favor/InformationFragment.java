/*
 * Shows a tab of five tappable rows, all handled by one onClick switch, so initView must register
 * the listeners first. Three rows open a web page in WebViewActivity when the user is logged in.
 * The page address is a relative path made absolute by ServiceUrlManager. When the user is logged
 * out, these rows instead store the target page in a DynamicMenuVo on the UserManager singleton
 * and open GoLoginActivity. The other two rows only build a notice dialog with the coming_soon
 * text.
 */
package com.brinevik.mbank.app.android.fragment.fragment.favor;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.service.ServiceUrlManager;

/**
 * 资讯fragment
 */
public class InformationFragment extends YTBaseFragment implements View.OnClickListener{
    private LinearLayout ll_project_approval;//项目审批
    private LinearLayout ll_contract_account;//合同流水贷后监控
    private LinearLayout ll_repayment_flow_inquiry;//代发流水查询
    private LinearLayout ll_overdue_statistics;//区域逾期统计
    private LinearLayout ll_regional_financing;//区域融资速览

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_information;
    }

    @Override
    protected void initView() {
        super.initView();
        // Each row must be looked up and given this fragment as its listener here, or a tap on it
        // never reaches onClick.
        ll_project_approval = (LinearLayout) findViewById(R.id.ll_project_approval);
        ll_contract_account = (LinearLayout) findViewById(R.id.ll_contract_account);
        ll_repayment_flow_inquiry = (LinearLayout) findViewById(R.id.ll_repayment_flow_inquiry);
        ll_overdue_statistics = (LinearLayout) findViewById(R.id.ll_overdue_statistics);
        ll_regional_financing = (LinearLayout) findViewById(R.id.ll_regional_financing);
        ll_project_approval.setOnClickListener(this);
        ll_contract_account.setOnClickListener(this);
        ll_repayment_flow_inquiry.setOnClickListener(this);
        ll_overdue_statistics.setOnClickListener(this);
        ll_regional_financing.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The logged-in path passes the full hash route, while the logged-out
     * path stores only the part after the hash. For example, it stores page/13/P13.html rather
     * than /page/android.html#page/13/P13.html.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_project_approval:
                if(UserManager.getInstance().isLogin()){
                    goToWeb("/page/android.html#page/13/P13.html");
                }else {
                    DynamicMenuVo dynamicMenuVo = new DynamicMenuVo();
                    dynamicMenuVo.setMenuUrl("page/13/P13.html");
                    goToLogin(dynamicMenuVo);
                }
                break;
            case R.id.ll_contract_account:
                if(UserManager.getInstance().isLogin()){
                    goToWeb("/page/android.html#page/11/P11.html");
                }else {
                    DynamicMenuVo dynamicMenuVo = new DynamicMenuVo();
                    dynamicMenuVo.setMenuUrl("page/11/P11.html");
                    goToLogin(dynamicMenuVo);
                }
                break;
            case R.id.ll_repayment_flow_inquiry:
                if(UserManager.getInstance().isLogin()){
                    goToWeb("/page/android.html#page/receivable/receivable.html");
                }else {
                    DynamicMenuVo dynamicMenuVo = new DynamicMenuVo();
                    dynamicMenuVo.setMenuUrl("page/receivable/receivable.html");
                    goToLogin(dynamicMenuVo);
                }
                break;
            // This row and the next one share the same dialog and open no page.
            case R.id.ll_overdue_statistics:
                disPlayDialog();
                break;
            case R.id.ll_regional_financing:
                disPlayDialog();
                break;
        }
    }

    /**
     * The menu is put on the UserManager singleton before the login screen is started, so the
     * value is in place when GoLoginActivity starts.
     */
    private void goToLogin(DynamicMenuVo dynamicMenuVo){
        Intent intent = new Intent(activity, GoLoginActivity.class);
        UserManager.getInstance().setClickedMenu(dynamicMenuVo);
        startActivity(intent);
    }

    /**
     * The relative path is turned into an absolute address and passed under the extra key URL.
     */
    private void goToWeb(String URL){
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(URL));
        startActivity(intent);
    }

    /**
     * Builds the dialog with a title, a body from the coming_soon string resource and one negative
     * button labelled 确定 whose handler dismisses it.
     */
    private void disPlayDialog() {
        final CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
        builder.setTitle("温馨提示")
                .setContent(getResources().getString(R.string.coming_soon))
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }
}
