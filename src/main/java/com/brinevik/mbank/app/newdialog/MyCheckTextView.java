/*
 * A clickable text span that draws its text in one fixed colour with an underline. When tapped, it
 * opens WebViewActivity on a fixed page path, which ServiceUrlManager turns into an absolute
 * address. NewPrivacyDialog attaches it to the policy title in its message line.
 */
package com.brinevik.mbank.app.newdialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.service.ServiceUrlManager;

/**
 * Description: 文字自定义颜色显示
 */
public class MyCheckTextView extends ClickableSpan {

    private Context mContext;

    public MyCheckTextView(Context context) {
        mContext = context;
    }

    /**
     * 重写updateDrawState方法，我们可以给TextView设置字体颜色,背景颜色等等...
     *
     * @param ds
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The base call runs first, so the colour and underline set after it replace whatever it
        // applied.
        super.updateDrawState(ds);

        ds.setColor(Color.parseColor("#52A1FF"));   //设置文字颜色
        //设置下划线
        ds.setUnderlineText(true);
    }

    /**
     * 抽象类中的抽象方法，我们通过这个方法处理点击事件
     *
     * @param widget
     */
    @Override
    public void onClick(View widget) {
        goToWeb("/page/android.html#page/07/P07.html");
    }

    /**
     * 用WebViewActivity加载网页
     *
     * @param url 网页地址
     */
    private void goToWeb(String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        mContext.startActivity(intent);
    }


}
