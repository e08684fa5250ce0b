/*
 * Backs a ListView of customer data-report entries: each row shows a project name and a colored
 * review-state label, and tapping the row opens that project's detail page in WebViewActivity.
 * getView builds or reuses a row, reads its ApprovalVo through the inherited getItem, and sends
 * taps to goToWeb, which builds and starts the Intent.
 */
package com.brinevik.mbank.app.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.ApprovalProgressVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.service.ServiceUrlManager;

/**
 * 客户资料报备列表 适配器
 */
public class CustomerDatareportListAadpter extends YTBaseAdapter {

    /**
     * Kept as an Activity, not just a Context, because goToWeb needs startActivity; it is also
     * used to inflate rows.
     */
    private Activity activity;

    public CustomerDatareportListAadpter(Activity act) {
        super();
        context = act;
        activity = act;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        // A row is inflated only when no convertView is passed in. Its child views are stored as
        // the tag, so a reused row skips the findViewById lookups.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.customer_approval_progress_query_item, null);
            holder = new ViewHolder();
            holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
            holder.tv_audit_state = (TextView) convertView.findViewById(R.id.tv_audit_state);
            holder.ll_datareport = (LinearLayout) convertView.findViewById(R.id.ll_datareport);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each item held by YTBaseAdapter must be an ApprovalProgressVo.ApprovalVo, or this cast
        // throws ClassCastException.
        final ApprovalProgressVo.ApprovalVo approvalVo = (ApprovalProgressVo.ApprovalVo) getItem(arg0);

        holder.tv_company_name.setText(approvalVo.getPROJECT_NAME());

        String billstatus = approvalVo.getBILLSTATUS();//单据状态

        // Each known status string selects a fixed label and color. Comparing from the literal
        // side means a null status simply matches nothing. Any other value leaves the label's
        // previous text and color untouched.
        if("20".equals(billstatus)){
            holder.tv_audit_state.setText("暂存");
            holder.tv_audit_state.setTextColor(Color.parseColor("#3999FF"));
        }else if("3".equals(billstatus)){
            holder.tv_audit_state.setText("已作废");
            holder.tv_audit_state.setTextColor(Color.parseColor("#333333"));
        }else if("8".equals(billstatus)){
            holder.tv_audit_state.setText("未通过");
            holder.tv_audit_state.setTextColor(Color.parseColor("#FF4646"));
        }else if("9".equals(billstatus)){
            holder.tv_audit_state.setText("通过");
            holder.tv_audit_state.setTextColor(Color.parseColor("#30CEA4"));
        }else if("36".equals(billstatus)){
            holder.tv_audit_state.setText("驳回修改");
            holder.tv_audit_state.setTextColor(Color.parseColor("#FF8E57"));
        }else if("204".equals(billstatus)){
            holder.tv_audit_state.setText("审核中");
            holder.tv_audit_state.setTextColor(Color.parseColor("#FFB955"));
        }

        holder.ll_datareport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's approvalVo, so a tap opens the project bound at
                // that time. Its PK_PROJECT_INFO is appended as the pkProjectInfo query parameter.
                goToWeb("/page/android.html#page/13/P13.html?isClickDetailFlag=ok&pkProjectInfo="+approvalVo.getPK_PROJECT_INFO());
            }
        });

        return convertView;
    }

    private void goToWeb(String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The relative page path goes through ServiceUrlManager.getServiceAbsUrl and reaches
        // WebViewActivity under the extra key "URL".
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        activity.startActivity(intent);
    }

    public class ViewHolder {
        TextView tv_company_name;
        TextView tv_audit_state;
        LinearLayout ll_datareport;
    }

}
