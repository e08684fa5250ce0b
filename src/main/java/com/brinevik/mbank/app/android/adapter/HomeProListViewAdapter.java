/*
 * Renders each business-progress row as a three-stage timeline (commit, check, result), where each
 * stage's label, time, dot and incoming line turn red when its date is present and grey when it is
 * absent. getView reads a ProcessInfoVo from the items list and uses context, both inherited from
 * YTBaseAdapter. Only context is assigned in this class, so items must be filled through the base
 * class before the list is drawn.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.home.ProcessInfoVo;

/**
 * 业务进度列表的适配器
 */
public class HomeProListViewAdapter extends YTBaseAdapter {

    /**
     * Stores the context in the inherited field that getView uses for inflation and resource
     * lookups.
     */
    public HomeProListViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * The lint suppression covers inflating with a null parent below.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 每次都重新加载条目布局
        ViewHolder holder = new ViewHolder();
        // convertView is replaced on every call, so no visibility or colour set for an earlier row
        // can carry over to this one.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.item_lv_home_progress_info, null);

        holder.tvName = convertView.findViewById(R.id.tvItemHomeProgressInfoName);
        holder.tvCommitTime = convertView.findViewById(R.id.tvItemHomeProgressCommitTime);
        holder.tvCheckTime = convertView.findViewById(R.id.tvItemHomeProgressCheckTime);
        holder.tvResultTime = convertView.findViewById(R.id.tvItemHomeProgressResultTime);
        holder.tvCommit = convertView.findViewById(R.id.tvItemHomeProgressCommit);
        holder.tvCheck = convertView.findViewById(R.id.tvItemHomeProgressCheck);
        holder.tvResult = convertView.findViewById(R.id.tvItemHomeProgressResult);
        holder.viewDotCommit = convertView.findViewById(R.id.viewDotItemHomeProgressCommit);
        holder.viewDotCheck = convertView.findViewById(R.id.viewDotItemHomeProgressCheck);
        holder.viewDotResult = convertView.findViewById(R.id.viewDotItemHomeProgressResult);
        // viewLineCommit is bound to the line with the Check id, which is the segment leading into
        // the check stage, and viewLineCheck is bound to the segment leading into the result
        // stage.
        holder.viewLineCommit = convertView.findViewById(R.id.viewLineItemHomeProgressCheck);
        holder.viewLineCheck = convertView.findViewById(R.id.viewLineItemHomeProgressResult);
        // The tag is never read back here, because recycled views are not reused.
        convertView.setTag(holder);

        // Every element of items must be a ProcessInfoVo, or this cast throws ClassCastException.
        ProcessInfoVo bean = (ProcessInfoVo) items.get(position);
        holder.tvName.setText(bean.getCUSTOMER_NAME());
        // 处理提交状态 提交时间
        if (bean.getADD_DATE() != null) {
            // The commit stage has no incoming segment, so only its label, time and dot change.
            holder.tvCommit.setTextColor(context.getResources().getColor(R.color.textColor_home_process_red));
            holder.tvCommitTime.setText(bean.getADD_DATE());
            holder.viewDotCommit.setBackgroundResource(R.drawable.shape_main_progress_dot_red);
        } else {
            holder.tvCommit.setBackgroundColor(context.getResources().getColor(R.color.textColor_home_process_grey));
            // INVISIBLE keeps the empty time field's layout space, unlike GONE.
            holder.tvCommitTime.setVisibility(View.INVISIBLE);
            holder.viewDotCommit.setBackgroundResource(R.drawable.shape_main_progress_dot_grey);
        }

        // 处理审核状态 审核时间
        if (bean.getSUBMIT_DATE() != null) {
            // The check stage also colours viewLineCommit, so the segment between commit and check
            // is red only when SUBMIT_DATE is set.
            holder.tvCheck.setTextColor(context.getResources().getColor(R.color.textColor_home_process_red));
            holder.tvCheckTime.setText(bean.getSUBMIT_DATE());
            holder.viewDotCheck.setBackgroundResource(R.drawable.shape_main_progress_dot_red);
            holder.viewLineCommit.setBackgroundResource(R.drawable.shape_main_pro_line_red);
        } else {
            holder.tvCheck.setTextColor(context.getResources().getColor(R.color.textColor_home_process_grey));
            holder.tvCheckTime.setVisibility(View.INVISIBLE);
            holder.viewDotCheck.setBackgroundResource(R.drawable.shape_main_progress_dot_grey);
            holder.viewLineCommit.setBackgroundColor(context.getResources().getColor(R.color.textColor_home_process_line_grey));
        }

        // 处理审批状态 通过 时间
        if (bean.getAPPROVE_DATE() != null) {
            // APPROVE_DATE is checked first, so if both dates are set only the approval date and
            // this text appear. The next branch differs only in its text and in which date it
            // shows.
            holder.tvResult.setText("\u5ba1\u6838\u901a\u8fc7");
            holder.tvResult.setTextColor(context.getResources().getColor(R.color.textColor_home_process_red));
            holder.tvResultTime.setText(bean.getAPPROVE_DATE());
            holder.viewDotResult.setBackgroundResource(R.drawable.shape_main_progress_dot_red);
            holder.viewLineCheck.setBackgroundResource(R.drawable.shape_main_pro_line_red);
        } else if (bean.getAPPROVE_NOT_DATE() != null) {
            holder.tvResult.setText("\u5ba1\u6838\u4e0d\u901a\u8fc7");
            holder.tvResult.setTextColor(context.getResources().getColor(R.color.textColor_home_process_red));
            holder.tvResultTime.setText(bean.getAPPROVE_NOT_DATE());
            holder.viewDotResult.setBackgroundResource(R.drawable.shape_main_progress_dot_red);
            holder.viewLineCheck.setBackgroundResource(R.drawable.shape_main_pro_line_red);
        } else {
            // With neither date, the label uses the same text as the approved branch but in grey,
            // and the time is hidden.
            holder.tvResult.setText("\u5ba1\u6838\u901a\u8fc7");
            holder.tvResult.setTextColor(context.getResources().getColor(R.color.textColor_home_process_grey));
            holder.tvResultTime.setVisibility(View.INVISIBLE);
            holder.viewDotResult.setBackgroundResource(R.drawable.shape_main_progress_dot_grey);
            holder.viewLineCheck.setBackgroundColor(context.getResources().getColor(R.color.textColor_home_process_line_grey));
        }

        return convertView;
    }

    /**
     * Holds the twelve views looked up for one row: seven text views plus three dots and two
     * connecting lines.
     */
    class ViewHolder {
        public TextView tvName;
        public TextView tvCommitTime;
        public TextView tvCheckTime;
        public TextView tvResultTime;
        public TextView tvCommit;
        public TextView tvCheck;
        public TextView tvResult;
        public View viewDotCommit;
        public View viewDotCheck;
        public View viewDotResult;
        public View viewLineCommit;
        public View viewLineCheck;
    }

}
