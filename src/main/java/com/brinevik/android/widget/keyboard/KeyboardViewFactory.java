/*
 * Turns a keyboard display type into a newly built keyboard view, passing the shared builder to
 * each one. NUMBER, IDCARD, MONEY and NUMBER_ABC all get a NumberKeyboard that is also given the
 * type, TEL gets a DialKeyboard, and ABC_ALL and SIGN_ABC each get their own view class.
 */
package com.brinevik.android.widget.keyboard;

import com.brinevik.android.widget.keyboard.assist.KeyboardViewType;
import com.brinevik.android.widget.keyboard.layout.AbcKeyboardView;
import com.brinevik.android.widget.keyboard.layout.BaseKeyboard;
import com.brinevik.android.widget.keyboard.layout.DialKeyboard;
import com.brinevik.android.widget.keyboard.layout.NumberKeyboard;
import com.brinevik.android.widget.keyboard.layout.SignKeyboard;

/**
 * 根据键盘显示类型创建对应的键盘
 */
final class KeyboardViewFactory {
    static BaseKeyboard create(KeyboardViewType type, BaseKeyboard.Builder builder) {
        switch (type) {
            case ABC_ALL:
                return new AbcKeyboardView(builder);
            case NUMBER:
                return new NumberKeyboard(builder, type);
            case TEL:
                return new DialKeyboard(builder, type);
            case IDCARD:
                return new NumberKeyboard(builder, type);
            case MONEY:
                return new NumberKeyboard(builder, type);
            case NUMBER_ABC:
                return new NumberKeyboard(builder, type);
            case SIGN_ABC:
                return new SignKeyboard(builder);
            // A null result makes refreshKeyboardView log the failure and keep its previous view.
            default:
                return null;
        }
    }
}
