package com.brinevik.mbank.app.donut;

import static com.brinevik.mbank.app.host.StandInBank.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.http.AsyncHttpClient;
import com.brinevik.mbank.app.host.StandInBank;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.mbank.app.host.TabHostActivity;

import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Predicate;

import okhttp3.Dispatcher;

/**
 * Donut and schedule screens against the stand-in bank server: hosting a tab fragment, waiting
 * for all requests, reading list rows.
 */
public abstract class DonutTestBase {

    @Rule
    public StandInBank bank = new StandInBank(new StandInBank.Prepare() {
        @Override
        public void data(File dir) throws Exception {
            prepareData(dir);
        }
    });

    /** Lets a test change the seed data before the server starts (the rule copies the seed first). */
    protected void prepareData(File dir) throws Exception {
    }

    /**
     * Waits until no request of the service layer is running and their answers have been
     * handled: answers of several loads may otherwise arrive out of order.
     */
    protected static void settle() throws Exception {
        // The service layer's HTTP client is a private static field. It is read by reflection to
        // reach its OkHttp dispatcher.
        Field f = APPRestClient.class.getDeclaredField("client");
        f.setAccessible(true);
        final Dispatcher d = ((AsyncHttpClient) f.get(null)).getHttpClient().dispatcher();
        // Both counts must be zero. A queued call has not started yet, so checking only the
        // running count would miss it.
        await("requests", () -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
    }

    /** Lets more than the double-click interval pass, then taps. */
    protected static void click(View v) {
        // Without this, two taps in one test would fall within the interval and the second could
        // be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // performClick returns false when the view has no click listener, so a tap that nothing
        // handles fails the test.
        assertTrue(v.performClick());
        // Runs what the click posted to the main thread before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A visible host screen showing the fragment, as MainActivity shows a tab. */
    protected TabHostActivity host(YTBaseFragment fragment) {
        // visible() attaches the window so views get real sizes. The cover check draws an image
        // view at its width and height.
        ActivityController<TabHostActivity> c = Robolectric.buildActivity(TabHostActivity.class).setup().visible();
        TabHostActivity a = c.get();
        a.changeFragment(fragment, false);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The row with this text as the list shows it (scrolled to), once the condition holds for it. */
    protected static View shown(final RecyclerView rv, String text, final Predicate<View> ready) throws Exception {
        int i = 0;
        // Some row must contain the text, because the search stops only at a match.
        while (!texts(bind(rv, i).itemView).contains(text)) {
            i++;
        }
        // Scrolling makes the list lay out a real holder at that position. Holders from bind() are
        // never attached to the list.
        rv.scrollToPosition(i);
        final int position = i;
        // A one-element array lets the lambda hand the found row back out.
        final View[] row = new View[1];
        await(text, () -> {
            // time passes for the list's layout frames and the adapters' delayed rebinds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
            row[0] = h == null ? null : h.itemView;
            return row[0] != null && ready.test(row[0]);
        });
        return row[0];
    }

    /**
     * The lesson's row as the list shows it, once the app has read its video: the first frame
     * the host's decoder gives (solid FRAME_COLOR) and the length it reported (65 s).
     */
    protected static void assertLessonCover(RecyclerView rv, String title) throws Exception {
        View row = shown(rv, title, r -> "00:01:05".equals(((TextView) r.findViewById(R.id.tv_video_time)).getText().toString())
                && ((ImageView) r.findViewById(R.id.iv_school_bg)).getDrawable() != null);
        // past the cross-fade
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ImageView cover = (ImageView) row.findViewById(R.id.iv_school_bg);
        Bitmap shown = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(shown));
        // Samples the centre pixel, away from the view's edges.
        int pixel = shown.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        // the app keeps the frame as a JPEG of quality 50: each channel within a few steps
        for (int shift = 0; shift < 32; shift += 8) {
            // Each channel may be off by up to 8. For example, an expected 0x40 accepts anything
            // from 0x38 to 0x48.
            assertTrue(Integer.toHexString(pixel), Math.abs((pixel >>> shift & 0xff) - (StandInBank.FRAME_COLOR >>> shift & 0xff)) <= 8);
        }
    }

    /** Binds each row of the list's adapter into a fresh holder and collects its texts. */
    protected static String rows(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            sb.append('[').append(texts(bind(rv, i).itemView)).append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    protected static RecyclerView.ViewHolder bind(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Each call creates and binds a new holder outside the list's layout, so rows that are not
        // laid out can still be read.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** All texts shown (visible) in a view tree; nested lists are bound row by row. */
    protected static String texts(View v) {
        // Hidden or gone subtrees add nothing, so text in a gone view never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            // The '|' keeps neighbouring texts apart: "ab" and "c" give "ab|c|", never "abc".
            sb.append(((TextView) v).getText()).append('|');
        }
        // A list with an adapter is read through its adapter, so rows it has not laid out still
        // count. A list without an adapter falls through to its children.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            sb.append(rows((RecyclerView) v));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
