/*
 * A ticker that cycles notice titles through two TextViews, sliding one up and out while the other
 * slides in from below. startScroll posts a Runnable to a Handler bound to the thread that built
 * the view; each run writes the next title into the item about to slide in, animates both items by
 * offsetY over one second, and reposts itself after three seconds. setList must be given a
 * non-empty list before startScroll, and stopScroll removes the pending run.
 */
package com.brinevik.mbank.app.android.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.NoticeVo;

import java.util.List;

public class ScrollBanner extends LinearLayout {
    private TextView mBannerTV1;
    private TextView mBannerTV2;

    /**
     * 公告列表
     */
    private List<NoticeVo> list;

    private Handler handler;

    private Runnable runnable;

    /**
     * Index of the next notice to show; reset to 0 when it reaches the list size.
     */
    private int position = 0;

    /**
     * 标志是哪个item的属性动画
     */
    private boolean isShow;

    /**
     * 移动的距离
     */
    private int offsetY = 100;

    /**
     * Start and end translations of the current animation pair, recomputed on every run.
     */
    private int startY1;
    private int endY1;
    private int startY2;
    private int endY2;

    public ScrollBanner(Context context){
        this(context,null);
    }

    public ScrollBanner(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public ScrollBanner(Context context,AttributeSet attrs,int defStyleAttr){
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_scroll_banner,this);
        mBannerTV1 = (TextView) view.findViewById(R.id.tv_banner1);
        mBannerTV2 = (TextView) view.findViewById(R.id.tv_banner2);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                //到了最后一条又从头滚动
                if(position == list.size()){
                    position = 0;
                }
                //isShow取反判断哪个item该滚动
                isShow = !isShow;
                // When isShow is true, item 2 gets the new title and slides from offsetY to 0
                // while item 1 leaves from 0 to -offsetY; when false the roles swap, so the two
                // views alternate.
                if(isShow){
                    //动画后将再次被展示的item的内容更换
                    NoticeVo vo = list.get(position++);
                    mBannerTV2.setText("· "+vo.getNOTICE_TITLE());
                }else{
                    //动画后将再次被展示的item的内容更换
                    NoticeVo vo = list.get(position++);
                    mBannerTV1.setText("· "+vo.getNOTICE_TITLE());
                }
                //item1的startY1和endY1
                startY1 = isShow? 0 : offsetY;
                endY1 = isShow? - offsetY : 0;
                //item1的平移动画执行
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mBannerTV1,"translationY",startY1,endY1);
                objectAnimator1.setDuration(1000).start();

                //item2的startY2和endY2
                startY2 = isShow? offsetY : 0;
                endY2 = isShow? 0 : -offsetY;
                //item2的平移动画执行
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mBannerTV2,"translationY",startY2,endY2);
                objectAnimator2.setDuration(1000).start();
                // Each run reposts itself, so the cycle continues every three seconds until
                // stopScroll; every startScroll call posts one more run.
                handler.postDelayed(runnable,3000);
            }
        };
    }

    public List<NoticeVo> getList() {
        return list;
    }

    public void setList(List<NoticeVo> list) {
        this.list = list;
    }

    /**
     * 开始滚动
     */
    public void startScroll(){
        // A null or empty list posts nothing.
        if(list != null && list.size() > 0){
            handler.post(runnable);
        }
    }
    /**
     * 停止滚动
     */
    public void stopScroll(){
        // Only pending runs are removed; animations already started still finish.
        handler.removeCallbacks(runnable);
    }
}
