/*
 * Sets up what every keyboard layout shares. The constructor copies the Builder's settings and,
 * for each feedback flag set in style, gets the vibrator, loads a sound player or creates a
 * preview popup. Subclasses inflate their own view and implement the two key-assignment methods,
 * and fillKeys picks between those methods by the shuffle setting. The shared click listeners call
 * playFeedback, then send key text or the CLEAN command to the KeyListener set through
 * setListener. While that listener is null, input is dropped but feedback still plays.
 */
package com.brinevik.android.widget.keyboard.layout;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.assist.KeyboardFlags;
import com.brinevik.android.widget.keyboard.util.KeySoundPlayer;

/**
 * @description: 键盘样式抽象基类
 *
 */

public abstract class BaseKeyboard {

    public enum KeyCommand { OK, CANCEL, DELETE, CLEAN }
    public enum ModeSwitch { CHANGE_NUMBER, CHANGE_ABC, CHANGE_SIGN }

    protected Context context;              // 上下文
    protected boolean shuffle;              // 是否随机排列按键
    protected int style;                    // 按键样式与反馈标志
    protected int option;                   // 功能选项

    protected String hint;

    protected Vibrator vibrator;            // 振动，用于反馈触发
    protected KeySoundPlayer soundPlayer;   // 音效管理，用于反馈触发
    protected EnlargePopup keyPreview;      // 按键放大预览气泡

    protected View view;                    // 当前键盘样式的视图
    protected KeyListener listener;         // 按键监听

    /**
     * Feedback helpers are created only when their flag is set in style, so vibrator, soundPlayer
     * and keyPreview stay null otherwise; playFeedback and the subclasses null-check them.
     */
    public BaseKeyboard(Builder builder) {
        context = builder.context;
        shuffle = builder.shuffle;
        style = builder.style;
        option = builder.option;
        hint = builder.hint;

        if (KeyboardFlags.hasVibration(style)) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (KeyboardFlags.hasSound(style)) {
            soundPlayer = new KeySoundPlayer(context);
            // load() is called once here, before any play() call that playFeedback can make.
            soundPlayer.load();
        }
        if (KeyboardFlags.hasPreview(style)) {
            keyPreview = new EnlargePopup(context);
        }
    }

    public View getView() {
        return view;
    }


    /**
     * Fluent builder; any field that is not set keeps its Java default: shuffle false, style and
     * option 0, hint null. The Context comes from the constructor and is needed by BaseKeyboard
     * for system services and inflation.
     */
    public static class Builder {
        private Context context;
        private boolean shuffle;
        private int style;
        private int option;
        private String hint;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setShuffle(boolean shuffle) {
            this.shuffle = shuffle;
            return this;
        }

        public Builder setOption(int option) {
            this.option = option;
            return this;
        }

    }



    protected abstract void assignSequential();

    protected abstract void assignRandom();

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses call this after their key views are collected, since both assign methods write
     * labels into those views.
     */
    public void fillKeys() {
        if (shuffle) {
            assignRandom();
        } else {
            assignSequential();
        }
    }

    public interface KeyListener {
        /**
         * 字符键点击事件
         * @param text
         */
        public void onText(String text);

        /**
         * 命令键点击事件
         * @param command
         */
        public void onKeyCommand(KeyCommand command);

        /**
         * 转换键点击事件
         * @param keyType
         */
        public void onModeChange(ModeSwitch keyType);
    }


    /**
     * Sends the clicked Button's current label, so the text is whatever assignSequential or
     * assignRandom wrote. The cast means this listener may only be attached to Button views.
     */
    protected OnClickListener buttonClickListener = new OnClickListener() {
        public void onClick(View v) {
            Button button = (Button) v;
            playFeedback();
            if (listener != null) {
                listener.onText(button.getText().toString());
            }
        }
    };

    /**
     * The long press sends CLEAN and returns true to consume the event, so the normal click that
     * sends DELETE does not also fire on release.
     */
    protected OnLongClickListener longClickListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onKeyCommand(KeyCommand.CLEAN);

            return true;
        }
    };

    /**
     * Each kind of feedback is gated twice: by its style flag and by the object having been
     * created in the constructor. vibrate(100) vibrates for 100 milliseconds.
     */
    protected void playFeedback() {
        if (KeyboardFlags.hasVibration(style)) {
            if (vibrator != null)
                vibrator.vibrate(100);
        }
        if (KeyboardFlags.hasSound(style)) {
            if (soundPlayer != null)
                soundPlayer.play();
        }
    }
}
