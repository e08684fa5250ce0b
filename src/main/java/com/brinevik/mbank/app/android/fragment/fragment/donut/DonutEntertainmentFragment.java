/*
 * Placeholder fragment for the entertainment tab. It inflates fragment_donut_entertainment, and
 * tapping the background image builds a notice dialog saying the section is on its way.
 */
package com.brinevik.mbank.app.android.fragment.fragment.donut;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;

public class DonutEntertainmentFragment extends YTBaseFragment {

    ImageView iv_bg;

    @Override
    protected void initView() {
        super.initView();

        iv_bg = (ImageView) findViewById(R.id.iv_bg);

        // Each tap builds a new dialog through CommentPointDialog.Builder, whose confirm button
        // only dismisses it.
        iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommentPointDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setContent("娱乐圈正在路上，敬请期待")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_donut_entertainment;
    }
}
