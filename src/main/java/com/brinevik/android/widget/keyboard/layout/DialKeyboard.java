/*
 * Builds a phone-dial style numeric pad from the keyboard_dial layout. The constructor inflates
 * the view and walks its tree to wire listeners and keep the NoneKey, ChangeABCKey and CharKey. It
 * then shows or hides those three keys by KeyboardViewType. Key labels come from the layout
 * itself: both assign methods are empty, so fillKeys changes nothing here. Value input goes
 * through valueClickListener, which takes text from a ValueKey's label or from a parent
 * LinearLayout's tag; command keys go through operationClickListener.
 */
package com.brinevik.android.widget.keyboard.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.assist.KeyboardFlags;
import com.brinevik.android.widget.keyboard.assist.KeyboardViewType;
import com.brinevik.android.widget.keyboard.key.ChangeABCKey;
import com.brinevik.android.widget.keyboard.key.CharKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.NoneKey;
import com.brinevik.android.widget.keyboard.key.OperationKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;

public class DialKeyboard extends BaseKeyboard {

    private KeyboardViewType type;
	private NoneKey noneKey;
    private ChangeABCKey changeAbcKey;
    private CharKey specialCharKey;

    /**
     * inflateView must run before updateKeyVisibility, because the latter uses the three key
     * fields that attachListeners fills in.
     */
    public DialKeyboard(Builder builder, KeyboardViewType type) {
        super(builder);
        this.type = type;

        inflateView();
        updateKeyVisibility();
    }

    @Override
    protected void assignSequential() {
        	
    }

    @Override
    protected void assignRandom() {
    	
    }

    /**
     * Text comes from one of two places: a LinearLayout gives its tag (these parents are
     * registered for disabled digit keys), and a ValueKey gives its label. Any other view yields
     * null, so only feedback plays.
     */
    private OnClickListener valueClickListener = new OnClickListener() {
        public void onClick(View v) {
            String text = null;
            if (v instanceof LinearLayout) {
                text = v.getTag().toString();
            } else if(v instanceof ValueKey){
                text = ((ValueKey) v).getText().toString();
            }

            playFeedback();
            if (text != null && listener != null) {
                listener.onText(text);
            }
        }
    };

    /**
     * Unlike value keys, command keys play no feedback here. NoneKey clicks reach this listener
     * but match neither branch, so they send nothing.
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

    /**
     * Recurses depth-first into nested ViewGroups and classifies only leaf views. If the layout
     * holds several keys of one kind, the field keeps the last one visited.
     */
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
                        // DeleteKey gets both listeners: a tap sends DELETE through
                        // operationClickListener, and a long press sends CLEAN through the base
                        // class.
                        child.setOnLongClickListener(longClickListener);
                    }
                    
                    listener = operationClickListener;
                } else if (child instanceof ValueKey) {
                    if (child instanceof CharKey) {
                        specialCharKey = (CharKey) child;
                        
                        // The press-effect flag in style chooses between the selector background
                        // and the plain one.
                        child.setBackgroundResource(KeyboardFlags.hasKeyPressEffect(style)
                                ? R.drawable.keyboard_char_key_background_selector
                                : R.drawable.keyboard_char_key_background_normal);
                        listener = valueClickListener;
                        
					} else {
                        // 禁用的按键由父布局响应点击，文本取自父布局的 tag
                        if (!child.isEnabled() && child.getParent() != null) {
                            ((ViewGroup) child.getParent()).setOnClickListener(valueClickListener);
                            ((ViewGroup) child.getParent()).setBackgroundResource(
                            		KeyboardFlags.hasKeyPressEffect(style)
                            		? R.drawable.keyboard_num_key_background_selector
                                    : R.drawable.keyboard_num_key_background_normal);
                        } else {
                        	// An enabled digit key handles its own click and sends its own label.
                        	listener = valueClickListener;
                        }
					}
                }
                // Stays null for a disabled ValueKey, whose parent takes the click, and for leaf
                // views of any other type, so those get no listener of their own.
                if (listener != null) {
				    child.setOnClickListener(listener);
                }
			}
		}
	}

    private void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the view is not attached to any container here.
        view = inflater.inflate(R.layout.keyboard_dial, null);

        if (view instanceof ViewGroup) {
            attachListeners((ViewGroup) view);
        }
    }

    /**
     * All three optional keys start hidden, then the type picks what to show. NUMBER_ABC shows the
     * ABC switch, NUMBER and TEL show the blank key, MONEY turns the char key into "." and IDCARD
     * into "X". Any other type leaves all three hidden.
     */
    private void updateKeyVisibility() {
    	// 默认隐藏，根据类型动态显示
        specialCharKey.setVisibility(View.GONE);
        noneKey.setVisibility(View.GONE);
        changeAbcKey.setVisibility(View.GONE);

        if (type == KeyboardViewType.NUMBER_ABC) {
            specialCharKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.VISIBLE);
            noneKey.setVisibility(View.GONE);
        } else if (type == KeyboardViewType.NUMBER || type == KeyboardViewType.TEL) {
            noneKey.setVisibility(View.VISIBLE);
            specialCharKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
        } else if (type == KeyboardViewType.MONEY) {
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            specialCharKey.setVisibility(View.VISIBLE);
            specialCharKey.setText(".");
            // For MONEY, the "." key gets a plain background that replaces the one chosen in
            // attachListeners, so it has no press effect even when the flag is set.
            specialCharKey.setBackgroundResource(R.drawable.keyboard_num_operator_key_background_normal);
        } else if (type == KeyboardViewType.IDCARD) {
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            specialCharKey.setVisibility(View.VISIBLE);
            specialCharKey.setText("X");
            // For IDCARD, the "X" key gets the digit-key selector, so it matches the digits
            // instead of the char-key background chosen earlier.
            specialCharKey.setBackgroundResource(R.drawable.keyboard_num_key_background_selector);
        }
    }
}
