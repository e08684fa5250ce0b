/*
 * Drives the feed fragment under Robolectric against the test server. prepareData grows the
 * server's post file to 14 posts, and the test pages through them with simulated scroll ends. It
 * then likes, comments on, signs up for and replies to posts through the row views and dialogs.
 * serverItem reads the feed back from the server to check what was stored. A refresh broadcast
 * then reloads page 1, so the rows must show that stored state. The refreshes field, bumped by the
 * fragment's refresh listener, counts the loads: 1 after the first page and 2 after the broadcast.
 */
package com.brinevik.mbank.app.donut;

import static com.brinevik.mbank.app.host.StandInBank.await;
import static com.brinevik.mbank.app.host.StandInBank.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.donut.DonutList;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutDonutFragment;
import com.brinevik.mbank.app.android.fragment.listener.DonutRefreshListener;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The sweet feed (DonutDonutFragment): pages, and a like, a comment, a sign-up and a reply kept by
 * the server and shown after a refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class DonutFeedTest extends DonutTestBase {

    /**
     * Broadcast action sent near the end of the test to make the fragment reload its first page.
     */
    private static final String REFRESH = "com.brinevik.ydyx.jrzl.action_refresh_donut";

    /**
     * Bumped only by the listener set in the test. The test expects 1 after the first page loads
     * and 2 after the refresh broadcast.
     */
    private int refreshes;

    /** Four more posts, so the feed has 14 items: a page of 10 and a page of 4. */
    @Override
    protected void prepareData(File dir) throws Exception {
        // Reads the server's post file as a JSON array, appends four posts and writes it back in
        // place. The ten posts already there plus these four make the 14 that the test counts.
        File f = new File(dir, "donut.json");
        JsonArray posts = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        // For i = 1 the id is TTQ91 and the publish time is the oldest of the four. That post
        // therefore ends the feed at index 13, where the test looks for its text.
        for (int i = 1; i <= 4; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("PK_TTQ_INFO", "TTQ9" + i);
            p.addProperty("USER_NO", "E1003");
            p.addProperty("MSG_TYPE", "01");
            p.addProperty("MSG_CONTENT", "更早的动态" + i);
            p.addProperty("PUB_TIME", "2024-04-0" + i + " 08:00:00");
            // An empty picture list and a zero amount match the fields the other posts carry.
            p.add("IMG_LIST", new JsonArray());
            p.addProperty("AMT", "0");
            posts.add(p);
        }
        Files.write(f.toPath(), posts.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void feedLoadsPagesAndKeepsLikeCommentSignUpAndReply() throws Exception {
        // The second test account, whose user number E1002 is checked later on the stored like,
        // comment and sign-up.
        bank.login("13800000002");
        DonutDonutFragment fragment = new DonutDonutFragment();
        fragment.setRefreshListener(new DonutRefreshListener() {
            @Override
            public void donutRefresh() {
                refreshes++;
            }
        });
        host(fragment);
        final RecyclerView rv = (RecyclerView) fragment.getView().findViewById(R.id.rv_donut);
        // 10 is the first page's size; the 14 posts need a second page of 4.
        await("first page", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals(1, refreshes);
        assertTrue(rows(rv), texts(bind(rv, 0).itemView).contains("今天完成了第一笔普惠贷款投放！"));

        // a second fling before the page comes asks for it no second time
        scrollToBottom(rv, 2);
        await("second page", () -> rv.getAdapter().getItemCount() == 14);
        // Index 13 is the last of the 14 rows, the oldest post added in prepareData.
        assertTrue(texts(bind(rv, 13).itemView).contains("更早的动态1"));
        // One more scroll end past the last page adds no rows and only shows the end-of-feed
        // toast.
        scrollToBottom(rv, 1);
        await("end of the feed", () -> "阿哦，到底了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, rv.getAdapter().getItemCount());

        // Li Na likes Zhang Wei's sign-up post (second newest); the row shows it at once
        RecyclerView.ViewHolder row = bind(rv, 1);
        assertTrue(texts(row.itemView), texts(row.itemView).contains("周六下午体育馆，欢迎报名。"));
        // Only the row views are checked here; the server side is checked after the await below.
        click(row.itemView.findViewById(R.id.iv_item_like));
        assertTrue(texts(row.itemView), texts(row.itemView).contains("1人点赞: Li Na"));

        // comment on it through the bottom dialog
        click(row.itemView.findViewById(R.id.iv_item_comment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText et = (EditText) dialog.findViewById(R.id.et_comment);
        Button send = (Button) dialog.findViewById(R.id.btn_commit_comment);
        // The send button stays disabled while the comment box is empty and is enabled by typing.
        assertTrue(!send.isEnabled());
        et.setText("一起来打球");
        assertTrue(send.isEnabled());
        click(send);
        assertTrue(!dialog.isShowing());

        // sign up for it: the button turns to "signed up"
        row = bind(rv, 1);
        TextView signUp = (TextView) row.itemView.findViewById(R.id.tv_sign_up);
        assertEquals(View.VISIBLE, signUp.getVisibility());
        assertEquals("报名", signUp.getText().toString());
        click(signUp);
        // The button text changes on the click itself, before anything is read back from the
        // server.
        assertEquals("已报名", signUp.getText().toString());
        assertTrue(texts(row.itemView), texts(row.itemView).contains("1人报名: Li Na"));

        // reply to Zhang Wei's comment on the newest post
        RecyclerView comments = (RecyclerView) bind(rv, 0).itemView.findViewById(R.id.rv_comments);
        // Tapping a comment's background opens the reply dialog; its hint names the comment's
        // author.
        click(bind(comments, 0).itemView.findViewById(R.id.ll_bg));
        Dialog reply = ShadowDialog.getLatestDialog();
        EditText replyText = (EditText) reply.findViewById(R.id.et_comment);
        assertEquals("回复Zhang Wei：", replyText.getHint().toString());
        replyText.setText("谢谢支持");
        click(reply.findViewById(R.id.btn_commit_comment));

        // all of it is on the server
        await("like and comment stored", () -> {
            try {
                DonutList.DonutItem item = serverItem("TTQ0002");
                return item.getLIKED_LIST().size() == 1 && item.getCOMMENT_LIST().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        DonutList.DonutItem stored = serverItem("TTQ0002");
        // All three records carry the logged-in user's number. Type 01 marks a plain comment,
        // against 02 for the reply checked below.
        assertEquals("E1002", stored.getLIKED_LIST().get(0).getLIKED_USER_NO());
        assertEquals("一起来打球", stored.getCOMMENT_LIST().get(0).getCOM_CONTENT());
        assertEquals("01", stored.getCOMMENT_LIST().get(0).getCOM_TYPE());
        assertEquals("E1002", stored.getAPPLY_LIST().get(0).getAPPLY_USER_NO());
        await("reply stored", () -> {
            try {
                // Two comments: the one the post already had plus the reply just sent.
                return serverItem("TTQ0001").getCOMMENT_LIST().size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The reply is the second comment. It has type 02, and its answered-user field holds the
        // number of the author replied to.
        DonutList.DonutItem.CommentMessage replied = serverItem("TTQ0001").getCOMMENT_LIST().get(1);
        assertEquals("02", replied.getCOM_TYPE());
        assertEquals("E1001", replied.getANS_USER_NO());

        // the refresh broadcast reloads page 1 from the server, which shows both
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(REFRESH));
        // Advances the main looper's clock 2.1 seconds so work the broadcast posts with a delay
        // can run before waiting for the second refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        await("refresh", () -> refreshes == 2);
        // Only page 1 is reloaded, so the list drops from 14 rows back to 10.
        assertEquals(10, rv.getAdapter().getItemCount());
        String shown = texts(bind(rv, 1).itemView);
        assertTrue(shown, shown.contains("1人点赞: Li Na"));
        assertTrue(shown, shown.contains("Li Na: 一起来打球"));
        // The sign-up count text is followed by the button text, as the texts helper joins them.
        assertTrue(shown, shown.contains("1人报名: Li Na|已报名"));
        shown = texts(bind(rv, 0).itemView);
        assertTrue(shown, shown.contains("Li Na 回复 Zhang Wei: 谢谢支持"));
    }

    /** The item as the server now sends it in the feed. */
    private DonutList.DonutItem serverItem(String id) throws Exception {
        // PAGE_SIZE 20 holds all 14 posts in one answer, so any post can be found. NEXT_KEY 1 asks
        // for the first page, and QUERY_TIME is left empty.
        YTRequestParams p = new YTBaseRequestParams(0);
        p.put("PAGE_SIZE", "20");
        p.put("NEXT_KEY", "1");
        p.put("QUERY_TIME", "");
        for (DonutList.DonutItem item : call("ttq/querySweetInfo.do", p, DonutList.class).getSWEET_LIST()) {
            // Linear match on the post's primary key; the first match is returned.
            if (id.equals(item.getPK_TTQ_INFO())) {
                return item;
            }
        }
        // Thrown when the id is absent; the await lambdas above rethrow it, so polling stops at
        // the first miss.
        throw new AssertionError(id + " not in the feed");
    }

    /** Shows the last row and ends that many scrolls there, as a user's flings do. */
    private static void scrollToBottom(RecyclerView rv, int flings) throws Exception {
        // Puts the last row on screen; the 100 ms idle lets the scroll and layout settle before
        // the listener is called.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reads RecyclerView's private single scroll-listener field by reflection, since there is
        // no public getter. If the fragment set no listener there, the call below fails with a
        // NullPointerException.
        Field f = RecyclerView.class.getDeclaredField("mScrollListener");
        f.setAccessible(true);
        // Each call reports one scroll coming to rest at the bottom. flings = 2 checks that a
        // second report, made before the page arrives, triggers no second load.
        for (int i = 0; i < flings; i++) {
            ((RecyclerView.OnScrollListener) f.get(rv)).onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        }
        // Runs what the listener posted to the main looper, such as starting the page request.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
