/*
 * Builds the symbol keyboard from keyboard_sign. Symbol input is driven by touch position on the
 * whole keyboard view rather than by clicks on each key. The tree walk collects the symbol keys
 * and makes them non-clickable, so their touches reach the root view's OnTouchListener. On down
 * and move, that listener finds the key under the finger, highlights it, plays feedback and shows
 * the preview; on up, it sends that key's label. Command keys keep their own click listeners,
 * including the switches to the number and letter keyboards. Labels come from the layout, because
 * both assign methods are empty.
 */
package com.brinevik.android.widget.keyboard.layout;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.assist.KeyboardFlags;
import com.brinevik.android.widget.keyboard.key.ChangeABCKey;
import com.brinevik.android.widget.keyboard.key.ChangeNumKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.OperationKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;

import java.util.ArrayList;
import java.util.List;

public class SignKeyboard extends BaseKeyboard {

    /**
     * Symbol keys only; findButtonAt searches just this list, so a key not added here can never be
     * hit by touch.
     */
    private List<ValueKey> valueKeys = null;

    public SignKeyboard(Builder builder) {
        super(builder);
        inflateView();
    }

    @Override
    protected void assignSequential() {
    	
    }

    @Override
    protected void assignRandom() {
    	
    }

    private OnClickListener operationClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            // Checked in the order DeleteKey, ChangeNumKey, ChangeABCKey; any other OperationKey
            // sends nothing.
            if (v instanceof DeleteKey) {
                listener.onKeyCommand(KeyCommand.DELETE);
            } else if (v instanceof ChangeNumKey) {
                listener.onModeChange(ModeSwitch.CHANGE_NUMBER);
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
                if (child instanceof OperationKey) {
                    child.setOnClickListener(operationClickListener);
                    if (child instanceof DeleteKey) {
                        child.setOnLongClickListener(longClickListener);
                    }
                } else if (child instanceof ValueKey) {
                    // setOnClickListener marks a view clickable, so the setClickable(false) below
                    // must come after it or the key would consume touches itself.
                    child.setOnClickListener(buttonClickListener);
                    child.setBackgroundResource(KeyboardFlags.hasKeyPressEffect(style)
                            ? R.drawable.keyboard_char_key_background_selector
                            : R.drawable.keyboard_char_key_background_normal);
                    
                    // 字符键的输入由键盘视图的触摸事件按坐标分发
                    child.setClickable(false);
                    valueKeys.add((ValueKey) child);
                }
            }
        }
    }

    /**
     * With the press effect on, on=true sets the operator-key background as the highlight.
     * on=false, or the effect turned off, sets the char-key selector. A null button is ignored,
     * which the ACTION_UP branch relies on when no key was pressed.
     */
    private void highlightButton(Button button, boolean on) {
        if (button == null) {
            return;
        }

        button.setBackgroundResource(KeyboardFlags.hasKeyPressEffect(style) && on
                ? R.drawable.keyboard_char_operator_key_background_normal
                : R.drawable.keyboard_char_key_background_selector);
    }

    /**
     * State for one gesture: pressTime is set on DOWN and read on UP, and pressedButton is the key
     * under the finger, or null when there is none.
     */
    private long pressTime;
    private Button pressedButton = null;
    private OnTouchListener touchListener  = new OnTouchListener() {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN: {
    			pressTime = System.currentTimeMillis();
    			
    			// Raw screen coordinates are used because findButtonAt compares them with
    			// getLocationOnScreen positions.
    			pressedButton = findButtonAt(event.getRawX(), event.getRawY());
                if (pressedButton != null) {
                    highlightButton(pressedButton, true);
                    playFeedback();

                    if (keyPreview != null) {
                        keyPreview.show(pressedButton);
                    }
                }
                
                break;
    		}
    		case MotionEvent.ACTION_UP: {
                long duration = System.currentTimeMillis() - pressTime;
    			if (keyPreview != null) {
                    // Presses shorter than 200 ms call dismissDelayed, and longer ones call
                    // dismiss; a 150 ms tap takes the delayed path.
                    if (duration < 200) {
                        keyPreview.dismissDelayed();
                    } else {
                        keyPreview.dismiss();
                    }
                }

                // The label sent is from the last key the finger was on, so sliding from one key
                // to another and releasing types the second key.
                if (listener != null && pressedButton != null) {
                    listener.onText(pressedButton.getText().toString());
                }
                
    			// 按钮状态显示
                highlightButton(pressedButton, false);
                
                pressedButton = null;
                return true;
    		}
    		case MotionEvent.ACTION_MOVE: {
                // Moving over a gap between keys returns null and keeps the previous key pressed,
                // so releasing there still types that key.
                Button button = findButtonAt(event.getRawX(), event.getRawY());
                
                // 上次点中的按钮与当前按钮不同
                if (button != null && button != pressedButton) {
                	// 取消上次的按钮状态，当前点中的按钮显示
                	highlightButton(pressedButton, false);
    				pressedButton = button;
    				highlightButton(pressedButton, true);
    				
    				playFeedback();

                    if (keyPreview != null) {
                        // Dismissing before showing moves the preview from the old key to the new
                        // one.
                        keyPreview.dismiss();
                        keyPreview.show(button);
                    }
    			}
    			break;
    		}
    		}
    		
    		// Returning true for every action, DOWN included, keeps the later MOVE and UP events
    		// coming to this listener.
    		return true;
    	}
    };
    
    private void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.keyboard_sign, null);
        // The touch listener sits on the root view, and the tree walk below makes the symbol keys
        // non-clickable so their touches reach it.
        view.setOnTouchListener(touchListener);
        
        valueKeys = new ArrayList<ValueKey>();

        if (view instanceof ViewGroup) {
            attachListeners((ViewGroup) view);
        }

        // Both assign methods are empty, so this call leaves the inflated labels as they are.
        fillKeys();
    }

    /**
     * Scans the symbol keys and tests each key's on-screen rectangle with strict bounds, so a
     * point exactly on an edge matches no key. If rectangles overlap, the last key in the list
     * wins. For example, a key at (100, 500) sized 80 by 120 matches x 150, y 560 but not x 100.
     */
    private Button findButtonAt(float x, float y) {
        Button button = null;

        for (int i = 0; i < valueKeys.size(); i++) {
            Button child = valueKeys.get(i);

            int[] location = new int[2];
            child.getLocationOnScreen(location);

            if (x > location[0] && x < (location[0] + child.getWidth())) {
                if (y > location[1] && y < (location[1] + child.getHeight())) {
                    button = child;
                }
            }
        }

        return button;
    }
}
