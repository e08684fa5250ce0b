/*
 * Extends EditText so that gaining focus or a touch hides the system input method and opens a
 * YTSafeKeyboard dialog instead. The keyboard is built once from layout attributes in
 * readAttributes, and this view registers itself as both its input and its state listener. Each
 * key press comes back through afterKeyInput and is shown either masked or as plain text, while
 * show and hide events scroll the root view up and back so the field stays above the panel. The
 * real value lives in the keyboard's input buffer and is read through getInputText; the field's
 * own text is only a display copy.
 */
package com.brinevik.android.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;
import com.brinevik.android.widget.keyboard.assist.KeyboardType;
import com.brinevik.android.widget.keyboard.listener.EditTextKeyboardListener;
import com.brinevik.android.widget.keyboard.listener.KeyboardInputListener;
import com.brinevik.android.widget.keyboard.listener.KeyboardStateListener;
import com.brinevik.android.widget.keyboard.util.ScreenUtils2;

/**
 * 安全输入框
 */
public class YTSafeEditText extends EditText implements KeyboardInputListener, KeyboardStateListener {

    /**
     * Created in readAttributes during construction, and every later method dereferences it
     * without a null check.
     */
    private YTSafeKeyboard keyboard;

    /**
     * Optional outer listener, called after the scroll handling on show and hide; while null,
     * nobody outside is told.
     */
    private EditTextKeyboardListener keyboardListener;
    /**
     * Set on attach only when the context is an Activity, and cleared on detach.
     */
    private Window window;
    /**
     * Root of the view hierarchy, scrolled when the keyboard would cover the field; set on attach
     * and cleared on detach.
     */
    private View decorView;

    /**
     * 掩码输入文本
     */
    private String inputText;

    /* 响应上层View需要的参数 */
    private boolean cleanInput;
    /* 键盘属性对应参数 */
    private KeyboardType keyboardType;
    private boolean modal;
    /**
     * When true, the field shows one * per entered character rather than any text passed back by
     * the keyboard.
     */
    private boolean encrypt;
    private boolean keyRandom;
    /**
     * Style value handed to the keyboard builder; 0 when the attribute is absent.
     */
    private int keyPressTip;   //取代keyHighlight
    /**
     * Passed to the keyboard as its buffer limit; DEFUALT_MAX_LEN (18) when the attribute is
     * absent.
     */
    private int maxInputLen;

    @Deprecated
    private boolean showEnlargeView;
    @Deprecated
    private boolean keyHighlight;

    /**
     * When false, showing and hiding the keyboard never move the root view.
     */
    private boolean scrollEnable = true;
    /**
     * Distance the root view was scrolled up on show, kept so hide can scroll back by exactly that
     * much; 0 means there is nothing to undo.
     */
    private int scrollOffset = 0;

    public YTSafeEditText(Context context) {
        this(context, null);
    }

    public YTSafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public YTSafeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * 为输入框设置监听,主要用于处理Focus获得失效和触摸事件
     */
    private void setupListeners() {

        /* 获得焦点时隐藏系统输入法并弹出安全键盘 */
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only this field's own focus gain opens the keyboard, and the isShowing check
                // avoids a second show.
                if (v == YTSafeEditText.this && hasFocus) {
                    ((InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
                    if (!keyboard.isShowing()) {
                        keyboard.showKeyboard();
                    }
                }
            }
        });

        /* 按下时隐藏系统输入法并弹出安全键盘 */
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN acts, but returning true for every event consumes the whole
                // gesture, so EditText's own touch handling does not run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
                    // requestFocus can fire the focus listener first; showKeyboard then returns
                    // early because the dialog is already showing, so listeners are notified once.
                    requestFocus();
                    keyboard.showKeyboard();
                }
                return true;
            }
        });
    }

    /**
     * 读取布局属性并创建安全键盘
     *
     * @param ctx
     * @param attrs
     */
    private void readAttributes(Context ctx, AttributeSet attrs) {
        // Values come from the SafeEditText styleable; the array is recycled once they have all
        // been copied into fields.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.SafeEditText);
        int keyboardTypeIndex = ta.getInt(R.styleable.SafeEditText_keyboardType, 0);

        // Preset so that an index outside 0 to 4 falls through the default branch and still gives
        // CHARACTER; for example, 7 yields the character keyboard.
        keyboardType = KeyboardType.CHARACTER;
        switch (keyboardTypeIndex) {
            case 0:
                keyboardType = KeyboardType.CHARACTER;
                break;
            case 1:
                keyboardType = KeyboardType.NUMBER;
                break;
            case 2:
                keyboardType = KeyboardType.MONEY;
                break;
            case 3:
                keyboardType = KeyboardType.IDCARD;
                break;
            case 4:
                keyboardType = KeyboardType.TEL;
                break;
            default:
                break;
        }


        modal = ta.getBoolean(R.styleable.SafeEditText_isModal, false);

        // Masking is on unless the layout turns it off.
        encrypt = ta.getBoolean(R.styleable.SafeEditText_isEncrypt, true);

        /* deprecated-api */
        showEnlargeView = ta.getBoolean(R.styleable.SafeEditText_isShowEnlargeView, false);

        keyRandom = ta.getBoolean(R.styleable.SafeEditText_isKeyRandom, true);

        cleanInput = ta.getBoolean(R.styleable.SafeEditText_isCleanInput, false);

        keyPressTip = ta.getInt(R.styleable.SafeEditText_keyPressTip, 0);

        /* deprecated-api */
        keyHighlight = ta.getBoolean(R.styleable.SafeEditText_isKeyHighlight, true);

        // With the attribute absent, the limit is YTSafeKeyboard.DEFUALT_MAX_LEN.
        maxInputLen = ta.getInt(R.styleable.SafeEditText_maxInputLen, YTSafeKeyboard.DEFUALT_MAX_LEN);

        ta.recycle();

        // The keyboard is always built; without attributes the styleable defaults apply.
        keyboard = new YTSafeKeyboard(getContext(), keyboardType, modal, encrypt, showEnlargeView,
                keyRandom, keyPressTip, maxInputLen, this);

        // Registering this view as both listeners routes key input to afterKeyInput and show and
        // hide events to onShowKeyboard and onHideKeyboard.
        keyboard.setKeyboardInputListener(this);

        keyboard.setKeyboardStateListener(this);

        // The touch and focus listeners are attached last because they use keyboard, which must
        // already exist.
        setupListeners();

    }

    /**
     * 更新显示内容,加密时以*号代替
     *
     * @param text 原始字符
     * @param len  长度
     */
    private void displayMasked(String text, int len) {
        // Built by repeated concatenation: with encrypt on and len 3 the result is "***", and text
        // is ignored.
        String display = "";
        if (encrypt) {
            for (int i = 0; i < len; i++) {
                display += "*";
            }
        } else {
            display = text;
        }
        // inputText holds only what is displayed, never the buffer's real value.
        inputText = display;
        setText(inputText);
        // Puts the cursor after the last character of the text just set.
        Selection.setSelection(getText(), getText().length());

    }

    /**
     * 将输入内容传递给键盘的输入缓存
     *
     * @param text 原始字符
     * @param len  长度
     */
    private void delegateInputText(String text, int len) {
        keyboard.setInputText(text, len);
    }

    /**
     * The keyboard calls this after each text entry, delete or clear. With masking on it passes an
     * empty string, so only len decides how many * are drawn.
     */
    @Override
    public void afterKeyInput(YTSafeKeyboard keyboard, String cipher, int len) {
        displayMasked(cipher, len);
    }

    /**
     * 清空输入内容
     */
    public void clearInputText() {
        keyboard.clearInputText();
    }

    /**
     * 取得输入内容<br>
     * 配置了加密器时返回加密后的内容
     *
     * @return 输入内容
     */
    public String getInputText() {
        // Reads from the keyboard, which serializes its buffer and applies the configured
        // encryptor if there is one; the field's displayed text is not consulted.
        return keyboard.getInputText();
    }

    /**
     * 获取键盘高度
     *
     * @return 键盘高度
     */
    public float getKeyboardHeight() {
        // Panel height in pixels: the measured title height plus the content height dimension.
        return this.keyboard.getKeyboardHeight();
    }

    /**
     * 取得输入内容<br>
     * 已经过时 {@link #getInputText()}
     *
     * @return 输入内容
     */
    @Deprecated
    public String getRealText() {
        return getInputText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window is kept only when the view's context is an Activity; the root view is used
        // for scrolling in every case.
        Context ctx = getContext();
        window = ctx instanceof Activity ? ((Activity) ctx).getWindow() : null;
        // onShowKeyboard and onHideKeyboard scroll this root view, so it must be set before the
        // keyboard is shown.
        decorView = getRootView();
    }

    @Override
    protected void onDetachedFromWindow() {
        decorView = null;
        window = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onHideKeyboard(YTSafeKeyboard keyboard, KeyboardHideState state) {
        // Scrolls back by the negative of the stored offset and resets it, so a second hide does
        // nothing; this runs for OK and CANCEL alike.
        if (scrollEnable && scrollOffset != 0) {
            decorView.scrollBy(0, -scrollOffset);
            scrollOffset = 0;
        }
        if (keyboardListener != null) {
            keyboardListener.onHideKeyboard(this, state);
        }
    }

    @Override
    public void onShowKeyboard(YTSafeKeyboard keyboard) {
        if (scrollEnable) {
            int[] loc = new int[2];
            getLocationInWindow(loc);
            // Bottom edge of the field in window coordinates.
            int y = loc[1] + getHeight();
            int bottom = ScreenUtils2.getScreenHeight(getContext());
            // Space between the field's bottom and the top of the panel. For example, a 1920
            // screen, field bottom at 1500 and a 600 panel give -180, so the root scrolls up 180.
            int offset = bottom - y - (int) this.keyboard.getKeyboardHeight();
            /* 输入框被键盘遮挡时,上移整个窗口 */
            if (offset < 0) {
                // Stored as a positive value for onHideKeyboard; when offset is 0 or more the
                // field is already visible and scrollOffset stays 0.
                scrollOffset = -offset;
                decorView.scrollBy(0, scrollOffset);
            }
        }
        // With cleanInput, every opening starts empty: both the displayed text and the keyboard's
        // buffer are cleared.
        if (cleanInput) {
            setText("");
            this.keyboard.clearInputText();
        }
        if (keyboardListener != null) {
            keyboardListener.onShowKeyboard(this);
        }
    }

    /**
     * 直接设置输入内容,并刷新显示
     *
     * @param input 原始字符
     * @param len   长度
     */
    public void setInputText(String input, int len) {
        // The keyboard's buffer is restored first and the display is then rebuilt from
        // getInputText. The masked length is therefore that returned string's length, not len.
        delegateInputText(input, len);
        String text = getInputText();
        int len2 = text.length();
        displayMasked(text, len2);
    }

    /**
     * 设置键盘监听<br>
     * 监听事件：键盘显示事件，键盘隐藏事件
     *
     * @param listener 监听器
     */
    public void setKeyboardStateListener(EditTextKeyboardListener listener) {
        // Stores the outer listener for show and hide; the keyboard's own state listener slot
        // stays held by this view.
        keyboardListener = listener;
    }

    /**
     * 设置小数点的位数
     *
     * @param decimals 位数
     */
    public void setScale(int decimals) {
        // Takes effect only when the keyboard's view type is MONEY; other types ignore the value.
        keyboard.setScale(decimals);
    }

    /**
     * 设置是否开启自动滚动
     *
     * @param enable
     */
    public void setScrollEnable(boolean enable) {
        // Read on each show and hide. If it is turned off while the keyboard is up, the offset
        // applied on show is not scrolled back on hide.
        this.scrollEnable = enable;
    }

}
