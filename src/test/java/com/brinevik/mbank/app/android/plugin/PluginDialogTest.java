/*
 * Each test calls a plugin that shows a dialog through PluginPage, takes the latest dialog
 * Robolectric recorded, checks its texts and buttons, clicks one, and compares the scripts the
 * page received. The text helper reads a TextView by id. The button helper also asserts that the
 * button exists, is visible and carries the expected label before returning it for a click.
 */
package com.brinevik.mbank.app.android.plugin;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.mbank.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Plugins that ask the user: confirm and alertinfo call the page function of the button
 * pressed; showPopupWindow calls the function of the row chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDialogTest {

    /**
     * A new PluginPage per test keeps one test's scripts and dialogs away from the next.
     */
    private PluginPage h5;

    @Before
    public void setUp() throws Exception {
        h5 = new PluginPage();
    }

    @Test
    public void confirmCallsTheFunctionOfTheButtonPressed() throws Exception {
        JSONObject ask = new JSONObject().put("title", "提示").put("msg", "确认转账100.00元?")
                .put("ok_text", "确定").put("ok_func", "Transfer.submit")
                .put("cancel_text", "取消").put("cancel_func", "Transfer.cancel");

        // Confirm answers nothing when called; its answer comes only when a button is clicked.
        assertNull(h5.call("confirm", ask));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", text(dialog, com.brinevik.basic.R.id.tvCommentPointTitle));
        assertEquals("确认转账100.00元?", text(dialog, com.brinevik.basic.R.id.tvCommentPointContent));
        // The cancel button runs cancel_func with empty parentheses and closes the dialog.
        button(dialog, com.brinevik.basic.R.id.btnCommentPointNegative, "取消").performClick();
        assertEquals(Collections.singletonList("Transfer.cancel()"), h5.scripts());
        assertFalse(dialog.isShowing());

        // The same request is sent again to check the other button, since the first dialog is
        // already closed.
        h5.call("confirm", ask);
        dialog = ShadowDialog.getLatestDialog();
        button(dialog, com.brinevik.basic.R.id.btnCommentPointPositive, "确定").performClick();
        assertEquals(Collections.singletonList("Transfer.submit()"), h5.scripts());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertCallsItsFunctionOnlyWhenThePageNamedOne() throws Exception {
        h5.call("alertinfo", new JSONObject().put("title", "提示").put("msg", "交易成功")
                .put("ok_text", "知道了").put("ok_func", "goHome"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("交易成功", text(dialog, com.brinevik.basic.R.id.tvCommentPointContent));
        // one button only
        assertEquals(View.GONE, dialog.findViewById(com.brinevik.basic.R.id.btnCommentPointNegative).getVisibility());
        // The single button runs ok_func, here giving "goHome()".
        button(dialog, com.brinevik.basic.R.id.btnCommentPointPositive, "知道了").performClick();
        assertEquals(Collections.singletonList("goHome()"), h5.scripts());

        // without ok_func the button just closes the dialog
        h5.call("alertinfo", new JSONObject().put("msg", "请稍后再试").put("ok_text", "确定"));
        dialog = ShadowDialog.getLatestDialog();
        button(dialog, com.brinevik.basic.R.id.btnCommentPointPositive, "确定").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(h5.scripts().isEmpty());
    }

    /**
     * Rows pass a name and a func. The sheet shows one child per row in the same order, and
     * clicking a row runs that row's func.
     */
    @Test
    public void popupWindowCallsTheFunctionOfTheRowChosen() throws Exception {
        JSONArray rows = new JSONArray()
                .put(new JSONObject().put("name", "查看详情").put("func", "showDetail"))
                .put(new JSONObject().put("name", "删除").put("func", "removeItem"));

        h5.call("showPopupWindow", rows);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) sheet.findViewById(R.id.llOperatorItems);
        assertEquals(2, items.getChildCount());
        assertEquals(Arrays.asList("查看详情", "删除"), Arrays.asList(
                ((TextView) items.getChildAt(0)).getText().toString(),
                ((TextView) items.getChildAt(1)).getText().toString()));
        items.getChildAt(1).performClick();
        assertEquals(Collections.singletonList("removeItem()"), h5.scripts());
        // Choosing a row also closes the sheet.
        assertFalse(sheet.isShowing());

        // cancel answers nothing
        h5.call("showPopupWindow", rows);
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvOperatorCancel).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(h5.scripts().isEmpty());

        // a row without its func: the plugin shows no sheet at all
        h5.call("showPopupWindow", new JSONArray().put(new JSONObject().put("name", "分享")));
        // An identity check: the latest dialog is still the earlier sheet, so no new dialog was
        // created for the row without a func.
        assertTrue(ShadowDialog.getLatestDialog() == sheet);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Fails if the view is missing, hidden or mislabelled; otherwise returns it so the caller can
     * click it.
     */
    private static View button(Dialog dialog, int id, String label) {
        TextView b = (TextView) dialog.findViewById(id);
        assertNotNull(b);
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals(label, b.getText().toString());
        return b;
    }
}
