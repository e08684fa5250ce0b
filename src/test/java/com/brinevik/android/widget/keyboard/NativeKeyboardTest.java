/*
 * Runs the keyboard widget under Robolectric and drives it through its own key views rather than
 * through input APIs. setUp initialises the global keyboard configuration before it creates an
 * activity; each test then constructs a YTSafeKeyboard, shows it and drains the main looper so its
 * window and keypad exist. Keys are found by walking the keypad's view tree for a key class and
 * then a label, because the digits are shuffled, and keys read by position are pressed by touch
 * events sent to the keypad itself. Results come back through getInputText, getInputLen, the input
 * listener and, by reflection, the private input buffer.
 */
package com.brinevik.android.widget.keyboard;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brinevik.android.widget.keyboard.assist.KeyboardType;
import com.brinevik.android.widget.keyboard.input.InputBuffer;
import com.brinevik.android.widget.keyboard.key.CapsLockKey;
import com.brinevik.android.widget.keyboard.key.ChangeABCKey;
import com.brinevik.android.widget.keyboard.key.ChangeNumKey;
import com.brinevik.android.widget.keyboard.key.ChangeSymKey;
import com.brinevik.android.widget.keyboard.key.CharKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.NoneKey;
import com.brinevik.android.widget.keyboard.key.NumberKey;
import com.brinevik.android.widget.keyboard.key.SpaceKey;
import com.brinevik.android.widget.keyboard.key.SymbolKey;
import com.brinevik.android.widget.keyboard.listener.KeyboardInputListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The secure keyboard (native segment cipher in libYTKeyboard): every keypad type, typing
 * through the key views, delete, and the input held only as encrypted segments.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeKeyboardTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Same configuration as MyApplication.initKeyboardConfig.
        YTKeyboardConfiguration.Builder builder = new YTKeyboardConfiguration.Builder(
                org.robolectric.RuntimeEnvironment.getApplication());
        // Turns the header title on; the end of the first test looks for its view.
        builder.showTitle(true);
        builder.titleName(R.string.keyboard_title_name);
        YTSafeKeyboard.init(builder.build());
        // setup() takes the activity through its start lifecycle so keyboards can be shown over
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachKeyboardTypeShowsItsKeypad() {
        // Each keypad comes from a freshly shown keyboard, so the counts belong to that type
        // alone.
        View abc = keypad(shown(KeyboardType.CHARACTER));
        assertEquals(26, find(abc, CharKey.class).size());
        assertEquals(1, find(abc, SpaceKey.class).size());
        assertEquals(1, find(abc, CapsLockKey.class).size());

        View number = keypad(shown(KeyboardType.NUMBER));
        assertEquals(10, find(number, NumberKey.class).size());
        // On the number pad the spare cell is a visible NoneKey and the first CharKey is hidden;
        // on the money and ID-card pads that first CharKey instead shows the dot and the X.
        assertEquals(View.VISIBLE, find(number, NoneKey.class).get(0).getVisibility());
        assertEquals(View.GONE, find(number, CharKey.class).get(0).getVisibility());

        View money = keypad(shown(KeyboardType.MONEY));
        CharKey dot = find(money, CharKey.class).get(0);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(".", dot.getText().toString());

        View idcard = keypad(shown(KeyboardType.IDCARD));
        assertEquals("X", find(idcard, CharKey.class).get(0).getText().toString());

        View dial = keypad(shown(KeyboardType.TEL));
        // The dial pad is checked through its cells, which are the LinearLayouts carrying a tag,
        // ten in all.
        assertEquals(10, dialCells(dial).size());

        // The sign keypad is reached from the character keypad.
        YTSafeKeyboard keyboard = shown(KeyboardType.CHARACTER);
        // The keypad is looked up again after the switch, since the lookup returns whatever is now
        // the content area's first child.
        find(keypad(keyboard), ChangeSymKey.class).get(0).performClick();
        assertEquals(35, find(keypad(keyboard), SymbolKey.class).size());

        // The default header shows the configured title.
        assertNotNull(keyboard.getWindow().getDecorView().findViewById(R.id.tvHeadTitle));
    }

    @Test
    public void numberKeysBuildInputAndDeleteRemovesWhileTextStaysEncrypted() throws Exception {
        // 6 is the maximum length that the later loop runs into.
        YTSafeKeyboard keyboard = new YTSafeKeyboard(activity, KeyboardType.NUMBER, true, 6, null);
        final List<String> seen = new ArrayList<String>();
        keyboard.setKeyboardInputListener(new KeyboardInputListener() {
            @Override
            public void afterKeyInput(YTSafeKeyboard kb, String cipher, int len) {
                // Each call is stored as cipher/len so a single string comparison checks both
                // values.
                seen.add(cipher + "/" + len);
            }
        });
        keyboard.show();
        idle();
        View pad = keypad(keyboard);

        // Keys are shuffled, so they are found by their labels.
        for (String d : new String[]{"1", "2", "3"}) {
            numberKey(pad, d).performClick();
        }
        // Trace: 1, 2 and 3 are typed, this delete removes the 3, then 9 leaves 129 as three keys.
        find(pad, DeleteKey.class).get(0).performClick();
        numberKey(pad, "9").performClick();

        // In between, the buffer holds key + 0x1D + one cipher segment per key, each ended by 0x1F.
        String held = inputBuffer(keyboard).serialize(true);
        // Splitting on 0x1D must give exactly two parts, the key part and the cipher part.
        String[] tokenAndCipher = held.split("\u001d");
        assertEquals(2, tokenAndCipher.length);
        // String.split drops trailing empty strings, so three segments that each end in 0x1F split
        // into exactly three pieces.
        String[] segments = tokenAndCipher[1].split("\u001f");
        assertEquals(3, segments.length);
        for (String segment : segments) {
            // A segment longer than four characters that is not a lone typed digit shows the digit
            // itself is not what is stored.
            assertTrue(segment.length() > 4);
            assertFalse(segment.matches("[129]"));
        }
        // Listeners get no plain text when encrypting, only the length.
        assertEquals("/3", seen.get(seen.size() - 1));

        // getInputText still returns the plain digits although the buffer holds only segments.
        assertEquals("129", keyboard.getInputText());
        // Plain text that doesn't match its length is refused and the input stays readable.
        keyboard.setInputText("12", 5);
        // Two characters against a stated length of 5 is the mismatch being tried; the text is
        // unchanged.
        assertEquals("129", keyboard.getInputText());

        // Beyond the maximum length further keys are ignored.
        for (String d : new String[]{"4", "5", "6", "7"}) {
            numberKey(pad, d).performClick();
        }
        // Three digits fit after 129 to reach six, so 4, 5 and 6 are kept and 7 is dropped.
        assertEquals("129456", keyboard.getInputText());

        // A long press on delete clears everything.
        find(pad, DeleteKey.class).get(0).performLongClick();
        assertEquals("", keyboard.getInputText());
        // The length is checked too, so the long press resets the count as well as the text.
        assertEquals(0, keyboard.getInputLen());
    }

    @Test
    public void characterKeypadTypesLettersSymbolsAndDigitsByTouch() {
        YTSafeKeyboard keyboard = shown(KeyboardType.CHARACTER);
        // Letter keys go through touch, while caps, space and the pad switches take a plain click.
        touch(keyboard, letterKey(keypad(keyboard), "k"));
        // Caps is pressed before looking up Q, since labels are matched as shown and upper-case
        // ones appear only after caps.
        find(keypad(keyboard), CapsLockKey.class).get(0).performClick();
        touch(keyboard, letterKey(keypad(keyboard), "Q"));
        find(keypad(keyboard), SpaceKey.class).get(0).performClick();

        // On the sign pad the at sign is again entered by touch, and the number pad is then opened
        // from there.
        find(keypad(keyboard), ChangeSymKey.class).get(0).performClick();
        touch(keyboard, symbolKey(keypad(keyboard), "@"));
        find(keypad(keyboard), ChangeNumKey.class).get(0).performClick();

        View numbers = keypad(keyboard);
        assertEquals(View.VISIBLE, find(numbers, ChangeABCKey.class).get(0).getVisibility());
        // 7 is typed and deleted so only 8 reaches the text: k, Q, space, @ and 8 give the
        // expected string.
        numberKey(numbers, "7").performClick();
        find(numbers, DeleteKey.class).get(0).performClick();
        numberKey(numbers, "8").performClick();
        // Switching back must restore the full pad of 26 letters.
        find(numbers, ChangeABCKey.class).get(0).performClick();
        assertEquals(26, find(keypad(keyboard), CharKey.class).size());

        assertEquals("kQ @8", keyboard.getInputText());
    }

    @Test
    public void moneyKeypadKeepsTwoDecimalsAndLeadingDotBecomesZero() {
        YTSafeKeyboard keyboard = shown(KeyboardType.MONEY);
        View pad = keypad(keyboard);
        // Typing starts with the dot on an empty input, which becomes 0.; 5 and 6 fill the two
        // decimals and 7 is ignored.
        find(pad, CharKey.class).get(0).performClick(); // "."
        for (String d : new String[]{"5", "6", "7"}) {
            numberKey(pad, d).performClick();
        }
        assertEquals("0.56", keyboard.getInputText());
        // Delete removes the last decimal, turning 0.56 into 0.5.
        find(pad, DeleteKey.class).get(0).performClick();
        assertEquals("0.5", keyboard.getInputText());
    }

    @Test
    public void idCardAndDialKeypadsType() {
        YTSafeKeyboard idcard = shown(KeyboardType.IDCARD);
        View pad = keypad(idcard);
        numberKey(pad, "1").performClick();
        numberKey(pad, "0").performClick();
        // The first CharKey on this pad is the X key.
        find(pad, CharKey.class).get(0).performClick();
        assertEquals("10X", idcard.getInputText());

        YTSafeKeyboard tel = shown(KeyboardType.TEL);
        View dial = keypad(tel);
        List<LinearLayout> cells = dialCells(dial);
        // Each digit clicks every cell whose tag equals it; 1, 3, 8 and 0 followed by delete leave
        // 138.
        for (String d : new String[]{"1", "3", "8", "0"}) {
            for (LinearLayout cell : cells) {
                if (d.equals(cell.getTag())) {
                    cell.performClick();
                }
            }
        }
        find(dial, DeleteKey.class).get(0).performClick();
        assertEquals("138", tel.getInputText());
    }

    @Test
    public void safeEditTextShowsKeyboardAndMasksInput() {
        // The attributes are given as strings, the way layout XML supplies them: a number pad,
        // encryption on, at most six characters.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.keyboardType, "number")
                .addAttribute(R.attr.isEncrypt, "true")
                .addAttribute(R.attr.maxInputLen, "6")
                .build();
        YTSafeEditText edit = new YTSafeEditText(activity, attrs);
        FrameLayout root = new FrameLayout(activity);
        // A fixed 200 by 60 size makes sure the touch at (10, 10) below lands inside the field.
        root.addView(edit, new FrameLayout.LayoutParams(200, 60));
        activity.setContentView(root);
        idle();

        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN opens the keyboard here; no up event is sent.
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        // The keyboard is a dialog, so it is the latest one Robolectric recorded.
        YTSafeKeyboard keyboard = (YTSafeKeyboard) ShadowDialog.getLatestDialog();
        assertTrue(keyboard.isShowing());

        View pad = keypad(keyboard);
        numberKey(pad, "4").performClick();
        numberKey(pad, "2").performClick();
        // The field shows one mask character per digit, while getInputText returns the digits.
        assertEquals("**", edit.getText().toString());
        assertEquals("42", edit.getInputText());

        // The header's done button hides the keyboard.
        keyboard.getWindow().getDecorView().findViewById(R.id.btnHeadCancel).performClick();
        idle();
        assertFalse(keyboard.isShowing());
    }

    @Test
    public void keyPressTipHighlightBitSelectsPressedBackgrounds() {
        // Only the seventh argument differs, 0 against 1; all other arguments are the same in
        // both.
        YTSafeKeyboard plain = new YTSafeKeyboard(activity, KeyboardType.NUMBER, false, false,
                false, true, 0, 6, null);
        YTSafeKeyboard highlight = new YTSafeKeyboard(activity, KeyboardType.NUMBER, false, false,
                false, true, 1, 6, null);
        // With 0 the key background is not a StateListDrawable; with 1 it is.
        assertFalse(find(keypad(plain), NumberKey.class).get(0).getBackground()
                instanceof android.graphics.drawable.StateListDrawable);
        assertTrue(find(keypad(highlight), NumberKey.class).get(0).getBackground()
                instanceof android.graphics.drawable.StateListDrawable);
    }

    // ---- helpers ----

    private YTSafeKeyboard shown(KeyboardType type) {
        // Shows the keyboard and drains the looper so its window, keypad and layout exist before
        // the test looks at them.
        YTSafeKeyboard keyboard = new YTSafeKeyboard(activity, type, true, null);
        keyboard.show();
        idle();
        return keyboard;
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as the work queued by show() and layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keypad view inside the keyboard's content area. */
    private static View keypad(YTSafeKeyboard keyboard) {
        // The keypad is the first child of the content frame; callers fetch it again after a pad
        // switch.
        ViewGroup content = (ViewGroup) keyboard.getWindow().getDecorView()
                .findViewById(R.id.flayout_keyboard_content);
        return content.getChildAt(0);
    }

    private static InputBuffer inputBuffer(YTSafeKeyboard keyboard) throws Exception {
        // Reads the private field named inputBuffer; the test fails with a reflection exception if
        // that field is renamed.
        Field f = YTSafeKeyboard.class.getDeclaredField("inputBuffer");
        f.setAccessible(true);
        return (InputBuffer) f.get(keyboard);
    }

    /** Presses a key that is entered by touch position (letter and symbol keys). */
    private static void touch(YTSafeKeyboard keyboard, Button key) {
        // Drains the looper first so the key has a size and a screen position.
        idle();
        int[] loc = new int[2];
        key.getLocationOnScreen(loc);
        // A key of 2 pixels or less means layout has not run, which would put the touch in the
        // wrong place.
        assertTrue("key not laid out", key.getWidth() > 2 && key.getHeight() > 2);
        // The touch aims at the key's centre in screen coordinates.
        float x = loc[0] + key.getWidth() / 2f;
        float y = loc[1] + key.getHeight() / 2f;
        View pad = keypad(keyboard);
        int[] padLoc = new int[2];
        pad.getLocationOnScreen(padLoc);
        long t = SystemClock.uptimeMillis();
        // Down and up go to the keypad, not the key, 50 ms apart at the same point, since these
        // keys are resolved from where the keypad is touched.
        pad.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y, padLoc));
        pad.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, x, y, padLoc));
    }

    /** An event at screen point (x, y) as the keypad receives it: raw = screen, x/y = local. */
    private static MotionEvent event(long down, long t, int action, float x, float y, int[] padLoc) {
        // obtain sets both the raw and the local position to the screen point, and offsetLocation
        // then moves only the local one; e.g. a key centre at (150, 900) on a keypad at (0, 800)
        // arrives as local (150, 100).
        MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
        e.offsetLocation(-padLoc[0], -padLoc[1]);
        return e;
    }

    private static Button numberKey(View pad, String label) {
        return labelled(find(pad, NumberKey.class), label);
    }

    private static Button letterKey(View pad, String label) {
        return labelled(find(pad, CharKey.class), label);
    }

    private static Button symbolKey(View pad, String label) {
        return labelled(find(pad, SymbolKey.class), label);
    }

    /**
     * Returns the first key whose shown text equals the label; a miss fails the test with the
     * label in the message.
     */
    private static <T extends Button> T labelled(List<T> keys, String label) {
        for (T key : keys) {
            if (label.equals(key.getText().toString())) {
                return key;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static List<LinearLayout> dialCells(View dial) {
        List<LinearLayout> cells = new ArrayList<LinearLayout>();
        // Only tagged LinearLayouts count as dial cells, and the tag is the digit the dial test
        // compares.
        for (LinearLayout l : find(dial, LinearLayout.class)) {
            if (l.getTag() != null) {
                cells.add(l);
            }
        }
        return cells;
    }

    /**
     * Depth-first with each parent before its children, so get(0) is the first match in layout
     * order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // The root itself is included when it matches.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }
}
