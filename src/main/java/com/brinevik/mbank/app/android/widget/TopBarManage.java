/*
 * Sets up a screen's top bar: a plain title, or a two- or three-option radio group in its place,
 * left and right buttons, right-side icons, and map location and search widgets. The constructor
 * takes the first view passed as the bar root and looks up each child by id once, hiding the map
 * and search parts; later setters only change visibility, text and listeners on those cached
 * views. An id absent from a given bar layout leaves its field null, so the setters that touch it
 * need that id present.
 */
package com.brinevik.mbank.app.android.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.utils.BitmapResourceManage;

/**
 * 标题栏公共操作类
 *
 */

public class TopBarManage {
    
    /**
     * These image views belong to this instance and point to the views of its own top bar.
     */
    public ImageView imgTopRight;
    public ImageView imgTopRightSelect;
    public ImageView imgTopRightCollect;
    
    private TextView tvTitle;
    
    private Button leftButton;
    private Button rightButton;
    
    private RadioGroup rgTopBar;
    private RadioButton rbLeft;
    private RadioButton rbMiddle;
    private RadioButton rbRight;
    
    private LinearLayout lLayoutLocation;//--------------地图所用
    private LinearLayout lLayoutMapTop;
    private TextView tvMapLocation;
    private TextView tvMapTop;
    private RelativeLayout rLayoutSearch;
    private RelativeLayout rLayoutSearchClear;
    private EditText edtSearch;
    
    /*用到的所有view的父view*/
    private View topBarView;

    private Context context;

    public View getTopBarView(){
        return topBarView;
    }
    
    /**
     * Only views[0] is used; at least one view must be passed, or commonInit fails on the array
     * index.
     */
    public TopBarManage(Context context, View... views){
        this.context = context;
        commonInit(views);
    }
    
    private void commonInit(View... views){
        topBarView = views[0];

        new BitmapResourceManage(context);
        
        tvTitle = (TextView) topBarView.findViewById(R.id.tvTopTextTitle);

        leftButton = (Button) topBarView.findViewById(R.id.btnTopLeft);
        rightButton = (Button) topBarView.findViewById(R.id.btnTopRight);
        imgTopRight = (ImageView) topBarView.findViewById(R.id.imgTopRight);
        imgTopRightSelect = (ImageView) topBarView.findViewById(R.id.imgTopRightSelect);
        imgTopRightCollect = (ImageView) topBarView.findViewById(R.id.imgTopRightCollect);
        rgTopBar = (RadioGroup) topBarView.findViewById(R.id.rgTopBar);
        rbLeft = (RadioButton) topBarView.findViewById(R.id.rbTopBarLeft);
        rbMiddle = (RadioButton) topBarView.findViewById(R.id.rbTopBarMiddle);
        rbRight = (RadioButton) topBarView.findViewById(R.id.rbTopBarRight);
        
        //------如果是地图，默认隐藏输入框
        lLayoutLocation = (LinearLayout) topBarView.findViewById(R.id.lLayoutMapLocation);
        // Map widgets may be absent from a layout, hence the null checks; when present they start
        // hidden until setTopLLayout or setTopSearch shows them.
        if(lLayoutLocation != null){
            lLayoutLocation.setVisibility(View.GONE);
        }
        lLayoutMapTop = (LinearLayout) topBarView.findViewById(R.id.lLayoutTopMap);
        if( lLayoutMapTop != null){
            lLayoutMapTop.setVisibility(View.GONE);
        }
        
        tvMapLocation = (TextView) topBarView.findViewById(R.id.tvMapLocation);
        tvMapTop = (TextView) topBarView.findViewById(R.id.main_keywords);
        rLayoutSearch =  (RelativeLayout) topBarView.findViewById(R.id.rLayoutTopMapSearch);
        if(rLayoutSearch != null){
            rLayoutSearch.setVisibility(View.GONE);
        }
        
        edtSearch = (EditText) topBarView.findViewById(R.id.keyWord);
        rLayoutSearchClear = (RelativeLayout)topBarView.findViewById(R.id.rLayoutMapSearchClear);
        
    }
    
    /**
     * Title mode: the text title is shown and the radio group and its middle button are hidden,
     * the reverse of what setRadioButton does.
     */
    public void initTopBarTitle(String title){
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        rbMiddle.setVisibility(View.GONE);
        rgTopBar.setVisibility(View.GONE);
        
    }
    public void initTopBarTitle(String title, int resId){
        initTopBarTitle(title);
        // The background is applied after the title setup; resId must be a drawable resource.
        topBarView.setBackgroundResource(resId);
    }

    public void setLeftButton(String btnText, boolean isVisible, View.OnClickListener listener){
    	setButton( leftButton, btnText, isVisible, listener);
    }

    public void setRightButton(String btnText, boolean isVisible, View.OnClickListener listener){
    	setButton( rightButton, btnText, isVisible, listener);
    }

    public void setRightCollectBtn(boolean isVisible, boolean selected, View.OnClickListener listener){
        imgTopRightCollect.setVisibility(isVisible? View.VISIBLE: View.GONE);
        imgTopRightCollect.setImageResource(selected? R.drawable.ic_knowledge_collected: R.drawable.ic_knowledge_uncollect);
        imgTopRightCollect.setOnClickListener(listener);
    }

    private void setButton(Button bt, String btnText, boolean isVisible, View.OnClickListener listener) {
           // Only the right button takes btnText, and the left keeps the text from its layout;
           // hiding a button leaves any earlier listener attached.
           if(isVisible){
           	if(bt == rightButton)
           		bt.setText(btnText);
           	bt.setVisibility(View.VISIBLE);
           	bt.setOnClickListener(listener);
           }else{
           	bt.setVisibility(View.GONE);
           }
    }
    
    public void setRightIconImag(View.OnClickListener listener) {
    	setImagimag( imgTopRight, listener);
    }
    
    public void setRightSelectImag( View.OnClickListener listener) {
    	setImagimag( imgTopRightSelect, listener);
    }
    
    private void setImagimag(ImageView img, View.OnClickListener listener) {
    	// The icon is shown only while Constans.jsonflag is "1", and the flag is cleared right
    	// after, so only the first such call after the flag is set has any effect; otherwise
    	// visibility and listener stay unchanged.
    	if("1".equals(Constans.jsonflag)){
    		img.setVisibility(View.VISIBLE);
    		img.setOnClickListener(listener);
    		Constans.jsonflag="";
    		}
    }

    public void setGoneImag(){
        imgTopRight.setVisibility(View.GONE);
    }

    public void setSelectGoneImag(){
    	imgTopRightSelect.setVisibility(View.GONE);
    }

    /**
     * 设置标题栏的RadioButton
     * @param lText
     * @param lListener
     * @param mText 如果为null，那么隐藏
     * @param mListener
     * @param rText
     * @param rListener
     * @param checked 设置哪个选中："1"选中右边，其他选中左边
     */
    public void setRadioButton(String lText, RadioButton.OnCheckedChangeListener lListener,
                               String mText, RadioButton.OnCheckedChangeListener mListener,
                               String rText, RadioButton.OnCheckedChangeListener rListener,
                               String checked){
        // Check states are set before the new listeners are attached, so the listeners passed here
        // are not fired by them, though listeners from an earlier call can be.
        tvTitle.setVisibility(View.GONE);
        rgTopBar.setVisibility(View.VISIBLE);
        // Any value other than "1", null included, checks the left button.
        if ("0".equals(checked)){
            rbLeft.setChecked(true);
            rbRight.setChecked(false);
        }
        else if ("1".equals(checked)){
            rbLeft.setChecked(false);
            rbRight.setChecked(true);
        }
        else{
            rbLeft.setChecked(true);
            rbRight.setChecked(false);
        }

        rbLeft.setText(lText);
        rbLeft.setOnCheckedChangeListener(lListener);
        // The group width is set for two buttons first and widened to the three-button dimension
        // only when mText is given.
        ViewGroup.LayoutParams params = rgTopBar.getLayoutParams();
        params.width = context.getResources().getDimensionPixelSize(R.dimen.title_rg_two_width);
        rgTopBar.setLayoutParams(params);
        if (mText != null){ //如果中间的text为null，那么隐藏中间的RadioButton
            rbMiddle.setVisibility(View.VISIBLE);
            rbMiddle.setText(mText);
            rbMiddle.setOnCheckedChangeListener(mListener);
            ViewGroup.LayoutParams p = rgTopBar.getLayoutParams();
            p.width = context.getResources().getDimensionPixelSize(R.dimen.title_rg_three_width);
            rgTopBar.setLayoutParams(p);
        }
        rbRight.setText(rText);
        rbRight.setOnCheckedChangeListener(rListener);
    }

    /**
     * 显示地图顶部的按钮和输入框
     * @param isVisiable 是否显示
     */
    public void setTopLLayout(boolean isVisiable, View.OnClickListener listener){
        // One listener serves both the map top layout and its keyword text.
        if(isVisiable){
            lLayoutLocation.setVisibility(View.VISIBLE);
            lLayoutMapTop.setVisibility(View.VISIBLE);
            lLayoutMapTop.setOnClickListener(listener);
            tvMapTop.setOnClickListener(listener);
        }else{
            lLayoutLocation.setVisibility(View.GONE);
            lLayoutMapTop.setVisibility(View.GONE);
        }
    }
    /**
     * 显示顶部SearchLayout
     * @param isVisiable 是否显示搜索框
     */
    public void setTopSearch(boolean isVisiable, TextWatcher textWatcher){

        if(isVisiable){
            rLayoutSearch.setVisibility(View.VISIBLE);
            // Each call with true adds another watcher; earlier watchers stay attached, and hiding
            // removes none.
            edtSearch.addTextChangedListener(textWatcher);
            rLayoutSearchClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text also runs the attached watchers.
                    edtSearch.setText("");
                }
            });
        }else{
            rLayoutSearch.setVisibility(View.GONE);
        }
    }

    /**
     * The clear layout's click handler is set only by setTopSearch(true).
     */
    public View getClearSearchBtn(){
        return rLayoutSearchClear;
    }

    public TextView getMapTitle(){
        return tvMapTop;
    }
    public TextView getMapLocation(){ return tvMapLocation; }

}
