/*
 * Builds the keyboard's default header from the keyboard_default_head layout, with a title text
 * and a cancel button whose click hides the owning YTSafeKeyboard. The constructor inflates the
 * view at once, so getView hands back that same header each time.
 */
package com.brinevik.android.widget.keyboard.head;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.YTSafeKeyboard;

public class DefaultKeyboardHead implements View.OnClickListener,IKeyboardHeadView {
    protected Context context;
    protected View headView;
    protected YTSafeKeyboard keyboard;
    private TextView cancelButton;
    private TextView titleView;
    public DefaultKeyboardHead(Context context,YTSafeKeyboard keyboard) {
        this.context = context;
        this.keyboard = keyboard;
        initView();
    }

    private void initView(){
        // Inflated with no parent, so whoever calls getView must attach the view themselves.
        headView = LayoutInflater.from(context).inflate(R.layout.keyboard_default_head,null);
        cancelButton = (TextView) headView.findViewById(R.id.btnHeadCancel);
        titleView = (TextView) headView.findViewById(R.id.tvHeadTitle);
        cancelButton.setOnClickListener(this);
    }

    public void setTitle(String title){
        // A null or empty title leaves the current title text unchanged.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
    }

    @Override
    public View getView() {
        return headView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btnHeadCancel == viewId) {
            //收起键盘
            keyboard.hideKeyboard();
        }
    }
}
