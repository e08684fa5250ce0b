/*
 * Binds the comments under one post into a RecyclerView. Each row renders a comment as colored
 * HTML text. A tap is forwarded to an OnInsideCommentClickListener together with the row index and
 * fatherPos, the parent post's index given at construction. The list reference passed in is stored
 * and read directly.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.donut.DonutList;

import java.util.ArrayList;

public class DonutCommentsAdapter extends RecyclerView.Adapter<DonutCommentsAdapter.ViewHolder> {
    private ArrayList<DonutList.DonutItem.CommentMessage> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Index of the owning post in the outer list. It is passed back unchanged on every comment
     * click, so the receiver can tell which post the comment belongs to.
     */
    private int fatherPos;

    public DonutCommentsAdapter(Context context, ArrayList<DonutList.DonutItem.CommentMessage> list, int fatherPos) {
        this.context = context;
        this.list = list;
        this.fatherPos = fatherPos;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Must be called before any row can be tapped, because the click handler calls the listener
     * without a null check.
     */
    public void setCommentClickListener(OnInsideCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    private OnInsideCommentClickListener commentClickListener;

    @NonNull @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_donut_comment, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String html = "";
        //平铺
        if (list.get(position).getCOM_TYPE().equals("01")) {
            html = "<font color=\"#29298a\">" + list.get(position).getCOM_USER_NAME() + "</font>" + "<font color=\"#000000\">: " + list.get(
                    position).getCOM_CONTENT() + "</font>";
            //回复
        } else if (list.get(position).getCOM_TYPE().equals("02")) {
            html = "<font color=\"#29298a\">" + list.get(position).getCOM_USER_NAME() + "</font><font color=\"#000000\"> 回复 </font>"
                    + "<font color=\"#29298a\">" + list.get(position).getANS_USER_NAME() + "</font><font color=\"#000000\">: "
                    + list.get(position).getCOM_CONTENT() + "</font>";
        }
        holder.tv_comment.setText(Html.fromHtml(html));
        holder.ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the bind-time position. outTop and outBottom are always sent
                // as 0 from this adapter.
                commentClickListener.onInsideCommentClick(list.get(position), position, fatherPos, 0, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_comment;
        LinearLayout ll_bg;

        public ViewHolder(@NonNull View view) {
            super(view);
            tv_comment = view.findViewById(R.id.tv_comment);
            ll_bg = view.findViewById(R.id.ll_bg);
        }
    }

    /**
     * Receives the tapped comment, its index in this list, the parent post index and two vertical
     * offsets.
     */
    public interface OnInsideCommentClickListener {
        void onInsideCommentClick(DonutList.DonutItem.CommentMessage msg, int position, int fatherPos, int outTop, int outBottom);
    }
}
