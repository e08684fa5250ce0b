/*
 * Builds the numeric pad from the keyboard_number layout, with digits optionally in random order.
 * inflateView runs the whole setup in order. It inflates the view, walks the tree to collect digit
 * keys in layout order and wire listeners, and sets the optional keys' visibility by
 * KeyboardViewType. fillKeys then writes the digit labels. Digit and char keys use the base
 * buttonClickListener, so each key sends its current label; command keys use
 * operationClickListener.
 */
package com.brinevik.android.widget.keyboard.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.assist.KeyboardFlags;
import com.brinevik.android.widget.keyboard.assist.KeyboardViewType;
import com.brinevik.android.widget.keyboard.key.ChangeABCKey;
import com.brinevik.android.widget.keyboard.key.CharKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.NoneKey;
import com.brinevik.android.widget.keyboard.key.OperationKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @description: 数字键盘
 *
 */

public class NumberKeyboard extends BaseKeyboard {

    private KeyboardViewType type;

    /**
     * Digit keys in depth-first layout order; index i is the position both assign methods write
     * to.
     */
    private List<ValueKey> valueKeys = null;
	private NoneKey noneKey;
    private ChangeABCKey changeAbcKey;
    private CharKey specialCharKey;

    public NumberKeyboard(Builder builder, KeyboardViewType type) {
        super(builder);
        this.type = type;

        inflateView();
    }

    @Override
    public void assignSequential() {
    	// 依次为 1-9、0
    	for (int i = 0; i < valueKeys.size(); i++) {
			Button button = valueKeys.get(i);
			// Worked values: i = 0 gives "1", i = 8 gives "9", i = 9 gives "0"; with more than ten
			// keys the cycle repeats, so i = 10 gives "1" again.
			button.setText("" + (i + 1) % 10);
		}
    	
    }

    @Override
    public void assignRandom() {
        // Builds a permutation of the strings "0" to n-1, where n is the number of digit keys. It
        // keeps drawing, discards repeats and stops once every value has appeared once. With 10
        // keys, each digit 0 to 9 lands on exactly one key.
        List<String> keys = new ArrayList<String>();
        Random random = new SecureRandom();
        while (keys.size() < valueKeys.size()) {
            int num = random.nextInt(valueKeys.size());
            String numStr = "" + num;
            if (!keys.contains(numStr)) {
                keys.add(numStr);
            }
        }

        for (int i = 0; i < valueKeys.size(); i++) {
            valueKeys.get(i).setText("" + keys.get(i));
        }
    }

    /**
     * Checks DeleteKey, then ChangeABCKey, and plays no feedback; a NoneKey click matches neither,
     * so it sends nothing.
     */
    private OnClickListener operationClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            if (v instanceof DeleteKey) {
                listener.onKeyCommand(KeyCommand.DELETE);
            } else if (v instanceof ChangeABCKey) {
                listener.onModeChange(ModeSwitch.CHANGE_ABC);
            }
        }
    };

    private void attachListeners(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                attachListeners((ViewGroup) child);
            } else {
                OnClickListener listener = null;
                if (child instanceof OperationKey) {
                    if (child instanceof NoneKey) {
                        noneKey = (NoneKey) child;
                    } else if (child instanceof ChangeABCKey) {
                        changeAbcKey = (ChangeABCKey) child;
                    } else if (child instanceof DeleteKey) {
                        child.setOnLongClickListener(longClickListener);
                    }
                    listener = operationClickListener;
                } else if (child instanceof ValueKey) {
                    // The CharKey is kept out of valueKeys so the assign methods never relabel it;
                    // its "." or "X" text comes from updateKeyVisibility.
                    if (child instanceof CharKey) {
                        specialCharKey = (CharKey) child;
                    } else {
                        valueKeys.add((ValueKey) child);
                    }

                    // Every value key, the CharKey included, gets the digit-key background here;
                    // for MONEY and IDCARD, updateKeyVisibility later replaces the CharKey's
                    // background.
                    child.setBackgroundResource(KeyboardFlags.hasKeyPressEffect(style)
                            ? R.drawable.keyboard_num_key_background_selector
                            : R.drawable.keyboard_num_key_background_normal);
                    listener = buttonClickListener;
                }
                if (listener != null) {
				    child.setOnClickListener(listener);
                }
			}
		}
	}

    private void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.keyboard_number, null);
        // Must exist before attachListeners runs, because the tree walk appends digit keys to it.
        valueKeys = new ArrayList<ValueKey>();

        if (view instanceof ViewGroup) {
            attachListeners((ViewGroup) view);
        }

        // Runs after the walk because it uses noneKey, changeAbcKey and specialCharKey. fillKeys
        // comes last because it labels the keys the walk collected.
        updateKeyVisibility();

        fillKeys();
    }

    private void updateKeyVisibility() {
    	// 默认隐藏，根据类型动态显示
        specialCharKey.setVisibility(View.GONE);
        noneKey.setVisibility(View.GONE);
        changeAbcKey.setVisibility(View.GONE);

        // Unlike the dial pad, TEL has no branch here, so for TEL all three optional keys stay
        // hidden.
        if (type == KeyboardViewType.NUMBER_ABC) {
            specialCharKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.VISIBLE);
            noneKey.setVisibility(View.GONE);
        } else if (type == KeyboardViewType.NUMBER) {
            noneKey.setVisibility(View.VISIBLE);
            specialCharKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
        } else if (type == KeyboardViewType.MONEY) {
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            specialCharKey.setVisibility(View.VISIBLE);
            specialCharKey.setText(".");
            specialCharKey.setBackgroundResource(R.drawable.keyboard_num_operator_key_background_normal);
        } else if (type == KeyboardViewType.IDCARD) {
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            specialCharKey.setVisibility(View.VISIBLE);
            specialCharKey.setText("X");
            specialCharKey.setBackgroundResource(R.drawable.keyboard_num_key_background_selector);
        }
    }

}
