/*
 * A Dialog that shows the on-screen keyboard at the bottom of the window and holds the typed
 * value. Key events from the current BaseKeyboard view arrive through keyboardViewListener, change
 * the InputBuffer and are reported to the input listener, while mode keys change the view type and
 * rebuild the view through KeyboardViewFactory. The static configuration must be set with init
 * before any constructor runs, because construction reads it for the title and the space key, and
 * getInputText later reads its encryptor. showKeyboard and hideKeyboard notify the state listener,
 * and the panel height (title plus content) sets the window height.
 */
package com.brinevik.android.widget.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;
import com.brinevik.android.widget.keyboard.assist.KeyboardType;
import com.brinevik.android.widget.keyboard.assist.KeyboardViewType;
import com.brinevik.android.widget.keyboard.head.DefaultKeyboardHead;
import com.brinevik.android.widget.keyboard.head.IKeyboardHeadView;
import com.brinevik.android.widget.keyboard.input.CipherInput;
import com.brinevik.android.widget.keyboard.input.DecimalInput;
import com.brinevik.android.widget.keyboard.input.InputBuffer;
import com.brinevik.android.widget.keyboard.layout.BaseKeyboard;
import com.brinevik.android.widget.keyboard.listener.KeyboardInputListener;
import com.brinevik.android.widget.keyboard.listener.KeyboardStateListener;
import com.brinevik.android.widget.keyboard.util.KeyboardLog;

/**
 * 安全键盘方法实现类<br>
 * 控制输入长度、汇总键盘输出内容、加密输入内容、显示与隐藏键盘以及设置各项参数
 */
public class YTSafeKeyboard extends Dialog {

	/**
	 * Shared by every instance. The first non-null init sets it, and constructors throw while it
	 * is still null.
	 */
	private static YTKeyboardConfiguration configuration;

    /* 事件响应回调接口 */
    protected KeyboardInputListener inputListener;
    /**
     * Receives show and hide events after the dialog's own state has changed.
     */
    protected KeyboardStateListener stateListener;

    /* 键盘样式相关参数 */
    protected boolean modal;
    protected boolean encrypt;
    @Deprecated
    protected boolean showEnlargeView;
    protected boolean keyRandom;
    @Deprecated
    protected boolean keyHighlight;  //废弃,被KeyPressTip替代
    protected KeyboardType keyboardType;
    /**
     * Derived from keyboardType by applyViewType and then changed by mode keys. It picks the
     * keyboard view every time, but picks the buffer type only at construction.
     */
    protected KeyboardViewType viewType;

    /**
     * Style flags passed to the builder; setKeyHighlight toggles bit 0.
     */
    private int keyPressTip;

    private Context context;

    private View panelView;
    private BaseKeyboard keyboardView;
    private IKeyboardHeadView headView;
    private FrameLayout titleContainer;
    private FrameLayout contentContainer;

    /**
     * 面板显示区域高度,由标题区测量高度和键盘内容区尺寸计算所得
     */
    private float panelHeight;

    /**
     * Holds the real input: a DecimalInput when the view type is MONEY at construction, otherwise
     * a CipherInput.
     */
    private InputBuffer inputBuffer;

    /**
     * 键盘按键事件回调
     */
    private BaseKeyboard.KeyListener keyboardViewListener = new BaseKeyboard.KeyListener() {

        @Override
        public void onKeyCommand(BaseKeyboard.KeyCommand command) {
            // DELETE and CLEAN change the buffer and then reach notifyInput. OK hides with state
            // OK, and any other command is ignored; neither of these reports input.
            if (command == BaseKeyboard.KeyCommand.DELETE) {
                YTSafeKeyboard.this.inputBuffer.deleteLast();
            }else if(command == BaseKeyboard.KeyCommand.CLEAN){
                YTSafeKeyboard.this.inputBuffer.reset();
            }else if(command == BaseKeyboard.KeyCommand.OK){
                YTSafeKeyboard.this.hideKeyboard(KeyboardHideState.OK);
                return ;
            }else{
                return ;
            }
            notifyInput();
        }

        @Override
        public void onText(String content) {
            YTSafeKeyboard.this.inputBuffer.append(content);
            notifyInput();
        }

        @Override
        public void onModeChange(BaseKeyboard.ModeSwitch mode) {
            // Only the view is rebuilt and the buffer from construction is kept; an unmatched mode
            // still triggers a rebuild with the unchanged type.
            switch (mode) {
                case CHANGE_ABC:
                    viewType = KeyboardViewType.ABC_ALL;
                    break;
                case CHANGE_NUMBER:
                    viewType = KeyboardViewType.NUMBER_ABC;
                    break;
                case CHANGE_SIGN:
                    viewType = KeyboardViewType.SIGN_ABC;
                    break;
                default:
                    break;
            }
            refreshKeyboardView();
        }
    };

    /* 默认输入最大长度 */
    public static final int DEFUALT_MAX_LEN = 18;

    public static final String TAG = "YTSafeKeyboard";

    /**
     * 安全键盘构造方法
     */
    @Deprecated
    public YTSafeKeyboard(Context ctx, KeyboardType keyboardType, boolean modal,
                          boolean encrypt, boolean showEnlargeView, boolean keyRandom,
                          boolean keyHightlight, int maxInputLineLen, View anchor) {
        // keyHightlight is dropped here and keyPressTip is passed as 0.
        this(ctx, keyboardType, modal, encrypt, showEnlargeView, keyRandom, 0, maxInputLineLen, anchor);
    }

    /**
     * 安全键盘构造方法
     */
    public YTSafeKeyboard(Context ctx, KeyboardType keyboardType, boolean modal, boolean encrypt,
                          boolean showEnlargeView, boolean keyRandom, int keyPressTip,
                          int maxInputLineLen, View anchor) {
        super(ctx, R.style.KeyboardTheme);
        // Must run before anything reads configuration, since initPanel and refreshKeyboardView
        // dereference it.
        checkConfiguration();  //检查键盘参数配置
        this.context = ctx;
        this.keyboardType = keyboardType;
        this.modal = modal;
        this.encrypt = encrypt;
        this.showEnlargeView = showEnlargeView;
        this.keyRandom = keyRandom;
        this.keyPressTip = keyPressTip;
        // Stored before the panel is built; onTouchEvent uses it so outside touches landing on the
        // anchor do not hide the keyboard.
        this.anchorView = anchor;
        // The order matters: viewType must be set before createInputBuffer and initPanel switch on
        // it. initPanel sets panelHeight through addHeadView before applyWindowLayout sizes the
        // window.
        applyViewType(keyboardType);
        createInputBuffer(maxInputLineLen);
        initPanel();
        applyWindowLayout();


    }

    /**
     * @param ctx
     * @param keyboardType
     * @param encrypt
     */
    public YTSafeKeyboard(Context ctx, KeyboardType keyboardType, boolean encrypt, int maxInputLineLen,
                          View anchor) {
        // Defaults to not modal, no enlarge view, random keys and keyPressTip 0.
        this(ctx, keyboardType, false, encrypt, false, true, 0, maxInputLineLen, anchor);
    }

    public YTSafeKeyboard(Context ctx, KeyboardType keyboardType, boolean encrypt, View anchor) {
        this(ctx, keyboardType, false, encrypt, false, true, 0, DEFUALT_MAX_LEN, anchor);
    }

    /**
     * 界面初始化，初始化内容面板与控制面板两个主要部分<br>
     */
    private void initPanel() {
        // Inflated without a parent, then set as the dialog content with full width and wrapped
        // height.
        this.panelView = LayoutInflater.from(context).inflate(R.layout.keyboard_panel, null);
        this.titleContainer = (FrameLayout) this.panelView.findViewById(R.id.flayout_keyboard_title);
        this.contentContainer = (FrameLayout) this.panelView.findViewById(R.id.flayout_keyboard_content);
        this.setContentView(panelView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.getWindow().setWindowAnimations(R.style.keyboard_show_anim);
        // The keyboard view goes into the content container before the head is added, because
        // adding the head measures height and sizes the window.
        refreshKeyboardView();
        // When the configuration asks for a title, a DefaultKeyboardHead with the configured name
        // is added; otherwise null is passed so panelHeight is still computed.
        if (configuration.isShowTitle){
        	DefaultKeyboardHead head =new DefaultKeyboardHead(this.context, this);
        	head.setTitle(configuration.titleName);
            addHeadView(head);
        }else{
        	addHeadView(null);
        }
    }

    /**
     * 根据键盘显示类型创建输入缓存
     *
     * @param maxLineLen
     */
    private void createInputBuffer(int maxLineLen) {
        switch (this.viewType) {
            case MONEY:
                this.inputBuffer = new DecimalInput(maxLineLen);
                break;
            default:
                this.inputBuffer = new CipherInput(maxLineLen);
                break;
        }
    }

    /**
     * 根据键盘类型确定键盘显示类型
     *
     * @param type
     */
    private void applyViewType(KeyboardType type) {
        switch (type) {
            case NUMBER:
                this.viewType = KeyboardViewType.NUMBER;
                break;
            case MONEY:
                this.viewType = KeyboardViewType.MONEY;
                break;
            case IDCARD:
                this.viewType = KeyboardViewType.IDCARD;
                break;
            case CHARACTER:
                this.viewType = KeyboardViewType.ABC_ALL;
                break;
            case TEL:
                this.viewType = KeyboardViewType.TEL;
                break;
            default:
                // KeyboardType values outside these five throw, so construction fails rather than
                // leaving viewType null.
                throw new IllegalArgumentException("暂不支持此键盘类型");
        }
    }

    /**
     * 设置键盘窗口的位置、尺寸和模式
     */
    private void applyWindowLayout() {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window height follows panelHeight, which is why addHeadView calls this again after
        // recomputing it.
        params.height = (int) this.panelHeight;
        if (this.modal) {
            // Assigning here replaces every existing window flag rather than adding to them. Both
            // modes set FLAG_SECURE, which keeps the window out of screenshots and non-secure
            // displays.
            params.flags = WindowManager.LayoutParams.FLAG_SECURE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Modal mode dims what lies behind by 0.3 and cancels the dialog on an outside touch.
            params.dimAmount = 0.3f;
            this.setCanceledOnTouchOutside(true);
        } else {
            // NOT_TOUCH_MODAL lets outside touches reach the windows behind, while
            // WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE to onTouchEvent.
            params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_SECURE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        this.getWindow().setAttributes(params);
    }

    /**
     * 按当前显示类型重新创建键盘内容区
     */
    private void refreshKeyboardView() {
        // A fresh builder each time carries the current keyRandom and keyPressTip plus the
        // configured space key image and name.
        BaseKeyboard.Builder builder = new BaseKeyboard.Builder(this.context);
        builder.setShuffle(this.keyRandom);
        builder.setStyle(this.keyPressTip);
        builder.setOption(configuration.spaceImage);
        builder.setHint(configuration.spaceName);
        BaseKeyboard view = KeyboardViewFactory.create(this.viewType, builder);
        // When the factory returns null, the old view and its listener stay in place.
        if (null == view) {
            KeyboardLog.debug(TAG, "指定键盘初始化失败");
            return;
        }
        this.keyboardView = view;
        this.keyboardView.setListener(this.keyboardViewListener);
        // The old view is removed first so the content container holds exactly one keyboard.
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(this.keyboardView.getView());
    }

    private void checkConfiguration() {
		if (configuration == null) {
			throw new IllegalStateException("安全键盘设置参数为空，请初始化参数设置");
		} else {
			return;
		}
	}

    /**
     * 通知上层组件输入内容已变化
     */
    private void notifyInput() {
        if (null != this.inputListener) {
            // With encrypt on, the listener gets an empty string and only the length; the plain
            // text is serialized here only when encryption is off.
            String cipher = this.encrypt ? "" : this.inputBuffer.serialize(this.encrypt);
            this.inputListener.afterKeyInput(this, cipher, this.inputBuffer.length2());
        }
    }

    public static void init(YTKeyboardConfiguration config) {
    	if (config == null) {
			throw new IllegalArgumentException("安全键盘设置参数为空，请检查参数设置");
		}
    	// Later calls with another config are ignored, while a null config throws every time.
    	if (configuration == null) {
    		configuration = config;
		}
	}

    /**
     * 将自定义标题添加到控制区域中<br/>
     * 已有标题时先移除旧标题,传入null则不显示标题<br/>
     *
     * @param head
     */
    public void addHeadView(IKeyboardHeadView head) {
        // Any previous head is detached first so the title container never holds two.
        if (null != this.headView) {
            this.titleContainer.removeView(this.headView.getView());
            this.headView = null;
        }
        this.headView = head;
        int height = 0;

        if (null != this.headView) {
            this.titleContainer.addView(this.headView.getView());
            // Measured with UNSPECIFIED in both directions so the container reports its natural
            // height before any layout pass.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.titleContainer.measure(width, hpec);
            height = this.titleContainer.getMeasuredHeight();
        }
        // For example, a 40 px head with a 200 px content dimension gives a panelHeight of 240;
        // with no head it is just the content dimension.
        this.panelHeight = height + this.context.getResources().getDimension(R.dimen.keyboard_panel_content_height);
        applyWindowLayout();
    }

    /**
     * 清空输入缓存字符
     */
    public void clearInputText() {
        this.inputBuffer.reset();
    }

    @Override
    public void dismiss() {
        // Routing dismiss through hideKeyboard means any plain dismiss reports CANCEL to the state
        // listener.
        hideKeyboard();
    }

    /**
     * 获取当前输入长度
     */
    public int getInputLen() {
        return this.inputBuffer.length2();
    }

    /**
     * 获取用户输入的密码
     *
     * @return 用户输入的密码
     */
    public String getInputText() {
        // serialize(false) gives the unmasked text; when the configuration has an encryptor, its
        // result is returned instead.
        String text = this.inputBuffer.serialize(false);
        if (null == this.configuration.encryptor) {
            return text;
        }
        return this.configuration.encryptor.encrypt(text);
    }

    /**
     * 获取键盘的高度信息
     *
     * @return 键盘高度
     */
    public float getKeyboardHeight() {
        return this.panelHeight;
    }

    /**
     * 以取消状态隐藏键盘
     */
    public void hideKeyboard() {
        hideKeyboard(KeyboardHideState.CANCEL);
    }

    public void hideKeyboard(KeyboardHideState state) {
        KeyboardLog.debug(TAG, "hideKeyboard");
        // super.dismiss bypasses the overridden dismiss, which would otherwise call back into this
        // method.
        super.dismiss();
        if (null != this.stateListener) {
            this.stateListener.onHideKeyboard(this, state);
        }
    }

    /**
     * @return isEncrypt
     */
    public boolean isEncrypt() {
        return this.encrypt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE is requested by FLAG_WATCH_OUTSIDE_TOUCH in non-modal mode; with no
        // anchor, any outside touch hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (this.anchorView != null) {
                int[] anchorLoc = new int[2];
                this.anchorView.getLocationOnScreen(anchorLoc);
                // Touches inside the anchor's screen rectangle, edges included, leave the keyboard
                // up. For example, an anchor at (0,800) sized 1080x120 keeps it open for rawY from
                // 800 to 920.
                if (event.getRawX() < anchorLoc[0]
                        || event.getRawX() > anchorLoc[0] + this.anchorView.getWidth()
                        || event.getRawY() < anchorLoc[1]
                        || event.getRawY() > anchorLoc[1] + this.anchorView.getHeight()) {
                    hideKeyboard();
                }
            } else {
                hideKeyboard();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置键盘输入内容,参数分别是原始字符数据和有效字符数量<br>
     *
     * @param input
     * @param len
     */
    public void setInputText(String input, int len) {
        // Replaces the buffer's content without notifying the input listener.
        this.inputBuffer.restore(input, len);
    }

    public void setInputText(String input, int len, int maxLen) {

        // The new limit is in place before restore runs.
        this.inputBuffer.setMaxLength(maxLen);
        this.inputBuffer.restore(input, len);
    }

    /**
     * setKeyHighlight
     *
     * @param keyHighlight
     */
    @Deprecated
    public void setKeyHighlight(boolean keyHighlight) {
        this.keyHighlight = keyHighlight;

        if (this.keyHighlight) {
            // Sets bit 0 of keyPressTip and leaves every other style bit as it is.
            this.keyPressTip |= 0x1;
        } else {
            // The mask 0xFFFFFFFE clears only bit 0.
            this.keyPressTip &= 0xFFFFFFFE;
        }

        // Rebuilding is needed because the builder reads keyPressTip only when a view is created.
        refreshKeyboardView();

    }

    /**
     * 设置键盘提示样式<br>
     * 自定义设置参数状态{@link #keyPressTip}
     *
     * @param keyPressTip
     */
    public void setKeyPressTip(int keyPressTip) {
        this.keyPressTip = keyPressTip;
        refreshKeyboardView();
    }

    /**
     * setKeyRandom
     *
     * @param keyRandom
     */
    public void setKeyRandom(boolean keyRandom) {
        this.keyRandom = keyRandom;
        refreshKeyboardView();
    }

    /**
     * 输入数据变化监听器
     *
     * @param listener
     */
    public void setKeyboardInputListener(KeyboardInputListener listener) {
        this.inputListener = listener;
    }

    /**
     * 绑定键盘状态监听器
     *
     * @param listener
     */
    public void setKeyboardStateListener(KeyboardStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * setModalMode
     *
     * @param modal
     */
    public void setModalMode(boolean modal) {
        this.modal = modal;
        // Reapplies the window params so the modal flags and dimming follow the new value.
        applyWindowLayout();
    }

    /**
     * 设置小数点的位数
     *
     * @param scale
     */
    public void setScale(int scale) {
        // Only the MONEY view type casts the buffer to DecimalInput; other types ignore the scale.
        switch (this.viewType) {
            case MONEY:
                ((DecimalInput) this.inputBuffer).setDecimals(scale);
                break;
            default:
                break;
        }
    }

    /**
     * setShowEnlargeView
     *
     * @param showEnlargeView
     */
    @Deprecated
    public void setShowEnlargeView(boolean showEnlargeView) {
        this.showEnlargeView = showEnlargeView;
        refreshKeyboardView();
    }

    @Override
    public void show() {
        // Routing show through showKeyboard makes its checks and listener call apply to every
        // caller.
        showKeyboard();
    }

    /**
     * 键盘已创建且未显示时,显示键盘并通知监听器
     */
    public void showKeyboard() {

        KeyboardLog.debug(TAG, "showKeyboard");
        // Returns early if no view was ever built or the dialog is already showing, so repeated
        // calls notify only once.
        if (null == this.keyboardView || isShowing()) {
            return;
        }
        super.show();
        // fillKeys runs on every showing, after super.show, and before the state listener hears of
        // it.
        this.keyboardView.fillKeys();
        if (null != this.stateListener) {
            this.stateListener.onShowKeyboard(this);
        }
    }

    /**
     * 安全键盘对外位置锚点,用于触屏事件区域判定<br>
     */
    protected View anchorView;

}
