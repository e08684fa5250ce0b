/*
 * Builds the menu behind a page's top-right button from JSON sent by the page. The constructor
 * parses the rightBtns array into two parallel lists, display names and callback function names,
 * so index i in one matches index i in the other. showPopwindow inflates a list under the anchor
 * and, on a tap, sends the matching function name and display name through the
 * WVJBResponseCallback given by setResponseCallback, then closes. A separate AnimUtil animation
 * can fade the activity window between 0.7 and 1 alpha.
 */
package com.brinevik.mbank.app.android.popupwindow;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.adapter.MyAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 右上角加 号逻辑
 */

public class NewPopwindow {
    Activity activity;
    private PopupWindow mPopupWindow;
    private String jsonObject;//json数据
    private ArrayList<String> list = new ArrayList<String>();//存放名字
    private ArrayList<String> callbackList = new ArrayList<String>();//存放响应方法名字
    private MyAdapter adapter;
    private ListView mListview;
    private WVJBResponseCallback responseCallback;
    //透明度动画
    private AnimUtil animUtil;
    private float bgAlpha = 1f;
    /**
     * Direction of the next fade: false means the window goes from 1 toward 0.7, true means it
     * comes back to 1; flipped when each animation ends.
     */
    private boolean bright = false;
    private static final long DURATION = 500;
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;


    public NewPopwindow(Activity activity,String jsonObject){
        this.activity = activity;
        this.jsonObject = jsonObject;
        initDate();
    }

    public WVJBResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public void setResponseCallback(WVJBResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * Calling this again creates a new window and appends the buttons a second time, since the
     * lists are never cleared.
     */
    public void  initDate(){
        mPopupWindow = new PopupWindow(activity);
        animUtil = new AnimUtil();
        getJsonArry(jsonObject);
    }

    /**
     * 解析json
     */
    public void getJsonArry(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            // getJSONArray and getString throw when a key is missing; the exception is logged and
            // entries already read are kept.
            JSONArray jsonArray = jsonObject.getJSONArray("rightBtns");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                list.add(jsonObject1.getString("name"));
                callbackList.add(jsonObject1.getString("fun"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 弹出窗口
     */

    public void showPopwindow(View anchor) {
        //设置contentView
        mPopupWindow.setContentView(LayoutInflater.from(activity).inflate(R.layout.pop_add, null));
        mListview = (ListView) mPopupWindow.getContentView().findViewById(R.id.pop_lv);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置动画效果
        mPopupWindow.setAnimationStyle(R.style.pop_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true); // 设置popupwindow可点击
        mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        // Each call inflates a fresh content view and adapter; the window is shown 100 px left of
        // the anchor before the adapter is attached.
        mPopupWindow.showAsDropDown(anchor, -100, 0);
        adapter = new MyAdapter(activity, list);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both lists; responseCallback must be set through
                // setResponseCallback before the first tap.
                responseCallback.onCallback(callbackList.get(position),
                        list.get(position));
                mPopupWindow.dismiss();
            }

        });
    }


    /**
     * Runs one 500 ms animation. Example: progress 0.8 while bright is false gives 0.7 + 1 - 0.8 =
     * 0.9, so alpha falls from 1 to 0.7 as progress climbs; with bright true alpha follows
     * progress up from 0.7 to 1.
     */
    private void toggleBright() {
        //三个参数分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.7f--1f的
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                //此处系统会根据你设置的动画时长，动态的调用此方法，progress从0.7-1，
                // 使用者可以根据这个数值进行补间动画
                bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA - progress);
                backgroundAlpha(bgAlpha);//在此处改变背景
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                //在一次动画结束的时候，翻转状态
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
        // Lower alpha makes the whole activity window more transparent; FLAG_DIM_BEHIND is added
        // on every call.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

}
