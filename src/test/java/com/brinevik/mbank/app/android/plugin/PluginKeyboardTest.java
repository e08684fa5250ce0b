package com.brinevik.mbank.app.android.plugin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.YTKeyboardConfiguration;
import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.android.widget.keyboard.key.NumberKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The secure keyboards the page opens: the password keyboard answers masked text while typing
 * and the SM2-encrypted text when it closes; the number keyboard answers the text itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginKeyboardTest {

    private PluginPage h5;

    @Before
    public void setUp() throws Exception {
        // as MyApplication.initKeyboardConfig
        YTKeyboardConfiguration.Builder builder = new YTKeyboardConfiguration.Builder(RuntimeEnvironment.getApplication());
        builder.showTitle(true);
        builder.titleName(com.brinevik.mbank.app.R.string.keyboard_title_name);
        // YTSafeKeyboard.init must run before any keyboard plugin is called; the builder repeats
        // the app's own settings.
        YTSafeKeyboard.init(builder.build());
        h5 = new PluginPage();
    }

    @Test
    public void passwordKeyboardAnswersMaskWhileTypingAndSm2CipherOnHide() throws Exception {
        // Opening the keyboard answers nothing at once. Its id reappears in the hide script, and
        // the callback receives every answer.
        assertNull(h5.call("showTPwdKeyboard", new JSONObject().put("len", 6).put("id", "tradePwd")
                .put("callback", "Pwd.onInput").put("random", "8f3a")));
        YTSafeKeyboard keyboard = (YTSafeKeyboard) ShadowDialog.getLatestDialog();
        assertTrue(keyboard.isShowing());

        List<String> typed = new ArrayList<String>();
        for (String d : new String[]{"1", "3", "5", "7"}) {
            // After each press the scripts are collected and then cleared, so each step adds only
            // that key's answer.
            key(keyboard, d).performClick();
            typed.addAll(h5.scripts());
            h5.webView.scripts.clear();
        }
        // While typing, passVal stays "1" and showVal grows by one asterisk per digit, reaching
        // "****" after four digits.
        assertEquals(Arrays.asList(
                "Pwd.onInput({\"passVal\":\"1\",\"showVal\":\"*\"})",
                "Pwd.onInput({\"passVal\":\"1\",\"showVal\":\"**\"})",
                "Pwd.onInput({\"passVal\":\"1\",\"showVal\":\"***\"})",
                "Pwd.onInput({\"passVal\":\"1\",\"showVal\":\"****\"})"), typed);

        // the header's cancel button closes it
        keyboard.findViewById(com.brinevik.android.widget.keyboard.R.id.btnHeadCancel).performClick();
        assertFalse(keyboard.isShowing());
        List<String> closed = h5.scripts();
        // Closing sends two scripts in order: the hide notice first, then the final answer.
        assertEquals(2, closed.size());
        assertEquals("_hideKeyboard('tradePwd')", closed.get(0));
        assertTrue(closed.get(1), closed.get(1).startsWith("Pwd.onInput("));
        JSONObject answer = new JSONObject(closed.get(1).substring("Pwd.onInput(".length(), closed.get(1).length() - 1));
        assertEquals("****", answer.getString("showVal"));
        String cipher = answer.getString("passVal");
        // The cipher must not contain the typed digits in plain form.
        assertFalse(cipher.contains("1357"));
        // the server opens it with its private key
        assertEquals("1357", serverSm2Decrypt(cipher));
    }

    @Test
    public void numberKeyboardAnswersTheTextItselfStartingFromThePagesText() throws Exception {
        // Typing starts from the page's "12", with a limit of 4 characters.
        h5.call("showNumberKeyboard", new JSONObject().put("text", "12").put("len", 4)
                .put("id", "amount").put("callback", "onAmount"));
        YTSafeKeyboard keyboard = (YTSafeKeyboard) ShadowDialog.getLatestDialog();

        key(keyboard, "9").performClick();
        assertEquals(Arrays.asList("onAmount(\"129\")"), h5.scripts());
        h5.webView.scripts.clear();
        key(keyboard, "0").performClick();
        // "9" gives "129" and "0" gives "1290". The fifth digit is refused, but an answer is still
        // sent with "1290" unchanged.
        key(keyboard, "8").performClick(); // beyond len: the text stays
        assertEquals(Arrays.asList("onAmount(\"1290\")", "onAmount(\"1290\")"), h5.scripts());
        h5.webView.scripts.clear();

        keyboard.findViewById(com.brinevik.android.widget.keyboard.R.id.btnHeadCancel).performClick();
        // On close, the number keyboard sends only the hide notice and no final value.
        assertEquals(Arrays.asList("_hideKeyboard('amount')"), h5.scripts());
    }

    /**
     * Returns the first NumberKey whose label matches, searching everything under the keyboard
     * content layout, and fails if there is none.
     */
    private static Button key(YTSafeKeyboard keyboard, String label) {
        PluginPage.idle();
        List<NumberKey> keys = new ArrayList<NumberKey>();
        collect(keyboard.findViewById(com.brinevik.android.widget.keyboard.R.id.flayout_keyboard_content), keys);
        for (NumberKey k : keys) {
            if (label.equals(k.getText().toString())) {
                return k;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /**
     * Walks the view tree depth-first, adding every NumberKey in child order.
     */
    private static void collect(View v, List<NumberKey> out) {
        if (v instanceof NumberKey) {
            out.add((NumberKey) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The stand-in server's SM2 decryption (its private key stays in bankserver.Crypto). */
    private static String serverSm2Decrypt(String hex) throws Exception {
        // Loads the server class by name and makes its private static method callable. It invokes
        // it with a null receiver and turns the returned bytes into text as UTF-8.
        Method m = Class.forName("bankserver.Crypto").getDeclaredMethod("sm2Decrypt", String.class);
        m.setAccessible(true);
        return new String((byte[]) m.invoke(null, hex), StandardCharsets.UTF_8);
    }
}
