/*
 * Builds a QWERTY letter keyboard from an inflated layout. bindKeys walks the view tree, wires
 * click listeners to operation keys and collects letter keys; letter keys have clicks disabled, so
 * letters are typed only through the root view's touch listener. On touch, the letter under the
 * finger is found by screen coordinates, highlighted and shown in the preview popup, and
 * playFeedback is called; on release, the letter's text goes to listener.onText. Caps lock flips
 * the case of every collected key's text, and assignSequential or assignRandom fill the letters in
 * layout order or shuffled order in the current case.
 */
package com.brinevik.android.widget.keyboard.layout;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.assist.KeyboardFlags;
import com.brinevik.android.widget.keyboard.key.CapsLockKey;
import com.brinevik.android.widget.keyboard.key.ChangeNumKey;
import com.brinevik.android.widget.keyboard.key.ChangeSymKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.OperationKey;
import com.brinevik.android.widget.keyboard.key.SpaceKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自动随机的字母键盘
 */
public class AbcKeyboardView extends BaseKeyboard
{

    //键盘是否大写
    private boolean uppercase;
    //所有字母键
    private List<ValueKey> valueKeys = null;
    //小写字母
    private String[] lowerLetters = "q w e r t y u i o p a s d f g h j k l z x c v b n m".split(" ");
    //大写字母
    private String[] upperLetters = "Q W E R T Y U I O P A S D F G H J K L Z X C V B N M".split(" ");
    /**
     * Time of ACTION_DOWN, used on release to choose between a delayed and an immediate popup
     * dismissal.
     */
    private long pressTime;


    public AbcKeyboardView(Builder builder)
    {
        super(builder);
        // init reads the inherited context and style, so it runs after super(builder).
        init();
    }

    //遍历所有键(递归)
    private void bindKeys(ViewGroup panel)
    {
        int childCount = panel.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = panel.getChildAt(i);
            if (child instanceof ViewGroup)
            {
                // Nested groups are searched depth first, so valueKeys are collected in layout
                // order, the same order the letter arrays are indexed in.
                this.bindKeys((ViewGroup) child);
            }
            else if (child instanceof OperationKey)
            {
                child.setOnClickListener(this.clickListener);
                //删除键监听长按事件
                if (child instanceof DeleteKey)
                {
                    // Only the delete key also gets the long-press listener.
                    child.setOnLongClickListener(longClickListener);
                } else if (child instanceof SpaceKey) {
                    child.setBackgroundResource(
                            KeyboardFlags.hasFlag1(this.style) ?
                                    R.drawable.keyboard_char_key_background_selector :
                                    R.drawable.keyboard_char_key_background_normal);
                }
            }
            else if (child instanceof ValueKey)
            {
                child.setBackgroundResource(
                        KeyboardFlags.hasFlag1(this.style) ?
                                R.drawable.keyboard_char_key_background_selector :
                                R.drawable.keyboard_char_key_background_normal);
                //字母键不自动响应点击
                child.setClickable(false);
                this.valueKeys.add((ValueKey) child);
            }
        }
    }

    //切换字母大小写
    private void toggleCase(View key)
    {
        // Case is flipped on the text each key shows now, so a shuffled layout keeps its
        // positions; the caps key's selected state mirrors the flag.
        if (this.uppercase)
        {
            this.uppercase = false;
            key.setSelected(false);
            //循环变成小写
            for (int i = 0; i < this.valueKeys.size(); i++)
            {
                this.valueKeys.get(i).setText(this.valueKeys.get(i).getText().toString().toLowerCase());
            }
        } else
        {
            this.uppercase = true;
            key.setSelected(true);
            for (int i = 0; i < this.valueKeys.size(); i++)
            {
                this.valueKeys.get(i).setText(this.valueKeys.get(i).getText().toString().toUpperCase());
            }
        }
    }

    //设置按键指令
    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            int id = v.getId();
            //大小写转换键独立处理
            if (v instanceof CapsLockKey)
            {
                toggleCase(v);
                return;
            }

            if (AbcKeyboardView.this.listener == null)
            {
                return;
            }

            if (v instanceof DeleteKey)
            {
                AbcKeyboardView.this.listener.onKeyCommand(KeyCommand.DELETE);
                return;
            }
            if (v instanceof ChangeNumKey)
            {
                //切换数字
                AbcKeyboardView.this.listener.onModeChange(ModeSwitch.CHANGE_NUMBER);
            } else if (v instanceof SpaceKey)
            {
                //添加空格
                AbcKeyboardView.this.listener.onText(" ");
            } else if (v instanceof ChangeSymKey)
            {
                //切换标点
                AbcKeyboardView.this.listener.onModeChange(ModeSwitch.CHANGE_SIGN);
            }

        }

    };

    /**
     * Letter under the finger, or null between gestures and while the finger is on no letter.
     */
    private Button pressedButton = null;

    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                {
                    Button currentButton = findButtonAt(event.getRawX(), event.getRawY());

                    // Sliding onto another letter moves the highlight and preview to it and calls
                    // playFeedback again; sliding off all letters gives null, which keeps the last
                    // letter pressed.
                    if (currentButton != null && currentButton != pressedButton)
                    {
                        //移动到另外一个键（保证还在ABC区域内）
                        if (pressedButton != null)
                        {
                            AbcKeyboardView.this.highlightKey(pressedButton, false);
                        }
                        AbcKeyboardView.this.pressedButton = currentButton;
                        AbcKeyboardView.this.highlightKey(pressedButton, true);
                        //按键音
                        AbcKeyboardView.this.playFeedback();
                        //显示放大按键
                        if (keyPreview != null)
                        {
                            // dismiss is needed first, because show returns early while the popup
                            // is still attached.
                            keyPreview.dismiss();
                            keyPreview.show(currentButton);
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_DOWN:
                {
                    pressTime = System.currentTimeMillis();
                    // The result is null when the touch lands between or outside the letter keys;
                    // then nothing is highlighted and release types nothing.
                    pressedButton = findButtonAt(event.getRawX(), event.getRawY());
                    if (pressedButton != null)
                    {
                        highlightKey(pressedButton, true);
                        //按键音
                        playFeedback();
                        //显示放大按键
                        if (keyPreview != null)
                        {
                            keyPreview.show(pressedButton);
                        }
                    }

                }
                break;
                case MotionEvent.ACTION_UP:
                {
                    long duration = System.currentTimeMillis() - pressTime;
                    //隐藏放大的按键
                    if (keyPreview != null)
                    {
                        // A tap shorter than 200 ms leaves the preview up for another 150 ms so it
                        // still shows briefly; a longer press hides it at once.
                        if (duration < 200)
                        {
                            keyPreview.dismissDelayed();
                        } else
                        {
                            keyPreview.dismiss();
                        }
                    }
                    // The text is read at release, so it is the letter and case the key shows at
                    // that moment.
                    if (listener != null && pressedButton != null)
                    {
                        //输入文字
                        listener.onText(pressedButton.getText().toString());
                    }
                    highlightKey(pressedButton, false);
                    pressedButton = null;
                }
                // Every touch event is consumed, so the root keeps receiving the MOVE and UP
                // events of the gesture.
                return true;
                default:
            }
            return true;
        }
    };

    //查找坐标所在的字母键
    private Button findButtonAt(float x, float y)
    {

        Button currentButton = null;
        for (int i = 0; i < this.valueKeys.size(); i++)
        {
            Button button = this.valueKeys.get(i);
            int[] location = new int[2];
            button.getLocationOnScreen(location);
            // The bounds are strict, so a point exactly on a key's edge matches nothing; where
            // keys overlap, the later key in valueKeys wins.
            if (x > location[0] && x < location[0] + button.getWidth()
                    && y > location[1] && y < location[1] + button.getHeight())
            {
                currentButton = button;
            }
        }
        return currentButton;
    }

    private void highlightKey(Button key, boolean highlight)
    {
        if (key == null)
        {
            return;
        }
        // With style bit 1 set, a highlighted key gets the operator-key background and an
        // unhighlighted key gets the selector; without bit 1, every key gets the selector.
        key.setBackgroundResource(
                (KeyboardFlags.hasFlag1(this.style) && highlight)
                        ? R.drawable.keyboard_char_operator_key_background_normal
                        : R.drawable.keyboard_char_key_background_selector);
    }

    /**
     * 初始化
     */
    private void init()
    {
        this.uppercase = false;
        this.view = LayoutInflater.from(this.context).inflate(R.layout.keyboard_abc, null);
        this.view.setOnTouchListener(this.touchListener);
        this.valueKeys = new ArrayList<ValueKey>();
        // Keys are bound only when the layout root is a ViewGroup; otherwise valueKeys stays
        // empty.
        if (this.view instanceof ViewGroup)
        {
            ViewGroup root = (ViewGroup) this.view;
            this.bindKeys(root);
        }
        this.fillKeys();
    }

    @Override
    protected void assignSequential()
    {
        //按顺序序列
        for (int i = 0; i < this.valueKeys.size(); i++)
        {
            // Index i pairs the i-th collected key with the i-th letter, so the layout may hold at
            // most 26 letter keys.
            if (this.uppercase)
            {
                this.valueKeys.get(i).setText(this.upperLetters[i] + "");
            }
            else
            {
                this.valueKeys.get(i).setText(this.lowerLetters[i] + "");
            }
        }
    }

    @Override
    protected void assignRandom()
    {
        //随机序列
        Random random = new Random();
        List<Integer> sequential = new ArrayList<Integer>();
        //生成不重复的随机下标序列
        while (sequential.size() < this.valueKeys.size())
        {
            int number = random.nextInt(this.valueKeys.size());
            if (!sequential.contains(number))
            {
                sequential.add(number);
            }
        }
        //按随机下标填充字母
        for (int i = 0; i < this.valueKeys.size(); i++)
        {
            if (this.uppercase)
            {
                // Key i shows the letter at the shuffled index, so with 26 keys each letter
                // appears exactly once.
                this.valueKeys.get(i).setText(this.upperLetters[sequential.get(i)] + "");
            } else
            {
                this.valueKeys.get(i).setText(this.lowerLetters[sequential.get(i)] + "");
            }
        }
    }


}
