/*
 * Opens lesson videos, feed pictures, feed videos and PDFs through their activities under
 * Robolectric. Each test logs in one of two test accounts, waits for the list to load from the
 * test server and taps a row. It then checks the intent captured by the shadow activity, and some
 * tests build the target activity from that intent to check its views. The feed helper hosts a
 * feed fragment and waits for its first page. waitForDecoder gives the PDF view a fixed time to
 * finish when no page count will ever appear.
 */
package com.brinevik.mbank.app.donut;

import static com.brinevik.mbank.app.host.StandInBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.IjkFullscreenActivity;
import com.brinevik.mbank.app.android.activity.PDFActivity;
import com.brinevik.mbank.app.android.activity.VideoActivity;
import com.brinevik.mbank.app.android.activity.donut.PictureViewActivity;
import com.brinevik.mbank.app.android.activity.donut.SchoolActivity;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutDonutFragment;
import com.brinevik.mbank.app.host.TabHostActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lessons show their video's first frame and length and open the video screen; a post's pictures
 * and video cover show and open the picture viewer and the player; PDFs open in the viewer, a
 * missing one shows no pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DonutMediaTest extends DonutTestBase {

    @Test
    public void lessonShowsItsFirstFrameAndLengthAndOpensTheVideoScreen() throws Exception {
        // Zhang Wei is the author of the paid lesson: it plays without paying
        bank.login("13800000001");
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().visible().get();
        final RecyclerView rv = (RecyclerView) school.findViewById(R.id.rv_school);
        // The lesson screen lists exactly one lesson from the test data.
        await("lessons", () -> rv.getAdapter().getItemCount() == 1);
        assertLessonCover(rv, "对公开户流程讲解");
        // getNextStartedActivity consumes the captured intent, so later checks in this test see
        // only newer starts.
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        Intent video = shadowOf(school).getNextStartedActivity();
        assertNotNull(video);
        assertEquals(IjkFullscreenActivity.class.getName(), video.getComponent().getClassName());
        // The url extra is the test server's base URL plus the lesson's media path, and the player
        // is expected to hand it unchanged to its VideoView.
        assertEquals(bank.server.serviceBaseUrl() + "/media/zsq0001.mp4", video.getStringExtra("url"));

        // Builds the player from the very intent the lesson screen sent. The checks below compare
        // the video URI and title with that intent's extras.
        IjkFullscreenActivity player = Robolectric.buildActivity(IjkFullscreenActivity.class, video).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(bank.server.serviceBaseUrl() + "/media/zsq0001.mp4", shadowOf(videoView).getVideoURIString());
        assertEquals(video.getStringExtra("title"), ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
        assertFalse(player.isFinishing());
    }

    @Test
    public void feedLessonAndVideoPostPlayTheirVideos() throws Exception {
        DonutDonutFragment feed = new DonutDonutFragment();
        TabHostActivity host = feed(feed);
        RecyclerView rv = (RecyclerView) feed.getView().findViewById(R.id.rv_donut);
        // The predicate row -> true accepts the lesson row as soon as it is shown; ll_link is the
        // tappable lesson block inside the post.
        click(shown(rv, "对公开户流程讲解", row -> true).findViewById(R.id.ll_link));
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals(IjkFullscreenActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(bank.server.serviceBaseUrl() + "/media/zsq0001.mp4", video.getStringExtra("url"));

        // the video post shows its cover, in a preview sized from the cover picture (16 × 16)
        View post = shown(rv, "年会节目彩排", row -> row.findViewById(R.id.cl_video_preview).getLayoutParams().width == 16
                && ((ImageView) row.findViewById(R.id.iv_video_preview)).getDrawable() != null);
        assertEquals(16, post.findViewById(R.id.cl_video_preview).getLayoutParams().height);
        click(post.findViewById(R.id.cl_video_preview));
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // Builds the player from the started intent; its VideoView must load the video post's own
        // media file.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(bank.server.serviceBaseUrl() + "/media/ttq0004.mp4", shadowOf(videoView).getVideoURIString());
    }

    @Test
    public void feedPicturesShowAndOpenTheViewerOnTheTappedOne() throws Exception {
        DonutDonutFragment feed = new DonutDonutFragment();
        TabHostActivity host = feed(feed);
        RecyclerView rv = (RecyclerView) feed.getView().findViewById(R.id.rv_donut);
        // a post with one picture shows it, in a view sized from the picture (16 × 16)
        View post = shown(rv, "新网点装修完成，下周开业。", row -> row.findViewById(R.id.iv_pic_one).getLayoutParams().width == 16
                && ((ImageView) row.findViewById(R.id.iv_pic_one)).getDrawable() != null);
        assertEquals(16, post.findViewById(R.id.iv_pic_one).getLayoutParams().height);
        // the newest post has two pictures: tap the second
        RecyclerView pics = (RecyclerView) bind(rv, 0).itemView.findViewById(R.id.rv_pics);
        click(bind(pics, 1).itemView.findViewById(R.id.iv_content_pic));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), intent.getComponent().getClassName());

        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().visible().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_pic_view);
        // The viewer pages through both pictures of the post and opens at index 1, the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Moving to page 0 checks the pager can still reach the first picture.
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Zhang Wei's sweet feed, its first page loaded. */
    private TabHostActivity feed(DonutDonutFragment fragment) throws Exception {
        // The first test account; its feed is loaded from the test server.
        bank.login("13800000001");
        TabHostActivity host = host(fragment);
        final RecyclerView rv = (RecyclerView) fragment.getView().findViewById(R.id.rv_donut);
        // Any non-empty list counts as loaded, since the callers look rows up by text.
        await("feed", () -> rv.getAdapter().getItemCount() > 0);
        return host;
    }

    @Test
    public void paidLessonAsksToPayThenPlays() throws Exception {
        // Li Na has not paid the 5 beans of Zhang Wei's lesson
        bank.login("13800000002");
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().visible().get();
        final RecyclerView rv = (RecyclerView) school.findViewById(R.id.rv_school);
        await("lessons", () -> rv.getAdapter().getItemCount() == 1);
        click(bind(rv, 0).itemView);
        await("pay prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("是否支付5甜豆查看？"));
        // No activity may start before the prompt is confirmed; this also consumes nothing, as
        // none is queued.
        assertTrue(shadowOf(school).getNextStartedActivity() == null);
        // Confirming the prompt pays and then starts the player.
        click(prompt.findViewById(R.id.btnCommentPointPositive));
        // peekNextStartedActivity leaves the intent queued, so the line below can still take it
        // and check its class.
        await("player after paying", () -> shadowOf(school).peekNextStartedActivity() != null);
        assertEquals(IjkFullscreenActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pdfOpensWithItsPages() throws Exception {
        bank.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class);
        intent.putExtra("url", bank.server.serviceBaseUrl() + "/docs/monthly-5.pdf");
        intent.putExtra("title", "内部月刊第5期");
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, intent).setup().visible().get();
        final PDFView view = (PDFView) pdf.findViewById(R.id.pdfView);
        // Pages appear after download and decoding, so the test waits before checking the count of
        // 1.
        await("pdf pages", () -> view.getPageCount() > 0);
        assertEquals(1, view.getPageCount());
        assertEquals("内部月刊第5期", ((TextView) pdf.findViewById(R.id.tvTopTextTitle)).getText().toString());
    }

    @Test
    public void missingPdfShowsNoPages() throws Exception {
        bank.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class);
        // no title: the file name is the title
        intent.putExtra("url", bank.server.serviceBaseUrl() + "/docs/missing.pdf");
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, intent).setup().visible().get();
        PDFView view = (PDFView) pdf.findViewById(R.id.pdfView);
        // A missing file never produces pages to wait for, so the test waits a fixed time instead.
        waitForDecoder();
        assertEquals(0, view.getPageCount());
        // The view ends up recycled, with no pages, after the failed load.
        assertTrue(view.isRecycled());
        assertEquals("missing.pdf", ((TextView) pdf.findViewById(R.id.tvTopTextTitle)).getText().toString());
        // The collect icon is hidden on this screen.
        assertEquals(View.GONE, pdf.findViewById(R.id.imgTopRightCollect).getVisibility());
    }

    /** Lets the download (a 404 on the loopback server) and the viewer's decoding finish. */
    private static void waitForDecoder() throws InterruptedException {
        // Idles the main looper every 20 ms for 1.5 seconds, so results posted from the download
        // and decoding threads are handled as they arrive. The last idle after the loop runs
        // anything posted in the final sleep.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
