/*
 * Shows a resend countdown on a TextView. While counting, the view is unclickable and grey and
 * shows the seconds left. When the timer finishes, the view becomes clickable again, blue, and
 * reads "重新获取". Counting begins only when start() is called.
 */
package com.brinevik.mbank.app.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 描述：倒计时工具类
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;


    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval){
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setTextSize(12);
        // Integer division truncates the time, e.g. 59,800 ms left shows "重新发送59s".
        mTextView.setText("重新发送"+millisUntilFinished / 1000 + "s");
        mTextView.setTextColor(Color.GRAY);
    }

    @Override
    public void onFinish() {
        mTextView.setTextSize(12);
        mTextView.setText("重新获取");
        mTextView.setClickable(true);
        mTextView.setTextColor(Color.parseColor("#3999FF"));
    }
}
