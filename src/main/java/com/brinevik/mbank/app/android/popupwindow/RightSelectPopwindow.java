/*
 * Shows a drop-down list of actions read from a JSON string and reports the tapped action through
 * a bridge callback. The constructor parses the JSON right away into two parallel lists of display
 * names and function names, and these stay fixed for the instance. showPopwindow builds the window
 * next to an anchor view and binds the names. A tap passes the matching pair to the callback from
 * setResponseCallback and closes the window. A private routine can animate the host window's alpha
 * between 0.7 and 1.
 */
package com.brinevik.mbank.app.android.popupwindow;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class RightSelectPopwindow {


    /**
     * The alpha bounds and the duration in milliseconds are used by toggleBright.
     */
    private static final long DURATION = 500;
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;

    /**
     * Display names, kept index for index with callbackList so that one list position selects both
     * entries.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private ArrayList<String> callbackList = new ArrayList<>();
    private AnimUtil animUtil;
    private float bgAlpha = 1f;
    private boolean bright = false;
    private PopupWindow mPopupWindow;
    private ListView mListview;
    private MyAdapter adapter;
    Activity activity;
    /**
     * The raw JSON text as passed in; getJsonArry parses it once during construction.
     */
    private String jsonObject;
    private WVJBResponseCallback responseCallback;

    public WVJBResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public void setResponseCallback(WVJBResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public RightSelectPopwindow(Activity activity, String jsonObject) {
        this.activity = activity;
        this.jsonObject = jsonObject;
        initDate();
    }


    public void initDate() {
        mPopupWindow = new PopupWindow(activity);
        animUtil = new AnimUtil();
        getJsonArry(jsonObject);

    }


    /**
     * Expects {"rightBtn":{"funlist":[{"name":...,"fun":...}]}}. The first JSONException ends
     * parsing and is only printed, so entries already read stay in the lists, and input that fails
     * at once leaves both lists empty.
     */
    public void getJsonArry(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.getJSONObject("rightBtn").getJSONArray("funlist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj2 = jsonArray.getJSONObject(i);
                list.add(jsonObj2.getString("name"));
                callbackList.add(jsonObj2.getString("fun"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showPopwindow(View anchor) {
        // A fresh layout is inflated on each call, so mListview is looked up again every time the
        // window opens.
        mPopupWindow.setContentView(LayoutInflater.from(activity).inflate(R.layout.pop_add, null));
        mListview = (ListView) mPopupWindow.getContentView().findViewById(R.id.pop_lv);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_right_select);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        // The negative x offset moves the window 100 pixels left of the anchor's left edge.
        mPopupWindow.showAsDropDown(anchor, -100, 0);

        adapter = new MyAdapter(activity, list);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One position indexes both lists: a tap on the second row sends
                // callbackList.get(1) and then list.get(1). setResponseCallback must have been
                // called before any row is tapped.
                responseCallback.onCallback(callbackList.get(position), list.get(position));
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Each run plays the opposite direction of the one before it, because the end listener flips
     * bright.
     */
    private void toggleBright() {
        //三个参数分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.7f--1f的
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                //此处系统会根据我们上面设置的开始值、结束值、时间 以及当前的时间進度 来计算当前的值回调给我们
                bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA - progress);
                backgroundAlpha(bgAlpha); //在此处改变背景颜色
            }
        });
        // Flipping bright only when a run ends means the next call reverses direction.
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                //在一次动画结束的时候，翻转状态
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * 设置屏幕背景透明效果
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // This changes the alpha of the activity's own window, so the content behind the popup
        // fades, not the popup itself.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

}
