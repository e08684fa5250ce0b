/*
 * Hosts the donut tab fragment, finds its feed page among the child fragments and waits for the
 * first page. It then adds a like straight through a server call, so the shown rows do not know of
 * it. A second tap on the feed's tab must reload the rows and show that like. Tapping the
 * knowledge tab must show its page and hide the feed. page finds a child page by class, returning
 * null when none is attached.
 */
package com.brinevik.mbank.app.donut;

import static com.brinevik.mbank.app.host.StandInBank.await;
import static com.brinevik.mbank.app.host.StandInBank.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutDonutFragment;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutKnowledgeFragment;
import com.brinevik.mbank.app.android.fragment.fragment.favor.DonutFragment;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The donut tab (DonutFragment): its page tabs, and a second tap that reloads the shown page. */
@RunWith(RobolectricTestRunner.class)
public class DonutTabsTest extends DonutTestBase {

    @Test
    public void secondTapReloadsTheFeedAndTabsSwitchPages() throws Exception {
        bank.login("13800000002");
        DonutFragment tab = new DonutFragment();
        host(tab);
        final DonutDonutFragment feed = page(tab, DonutDonutFragment.class);
        assertNotNull(feed);
        final RecyclerView rv = (RecyclerView) feed.getView().findViewById(R.id.rv_donut);
        await("feed", () -> rv.getAdapter().getItemCount() == 10);
        // Row 1, post TTQ0002, starts with no like count, so the like shown later can only come
        // from the reload.
        assertFalse(texts(bind(rv, 1).itemView).contains("人点赞"));

        // a like from elsewhere (another device of Li Na) is on the server only
        YTRequestParams p = new YTBaseRequestParams(0);
        p.put("MSG_ID", "TTQ0002");
        p.put("MSG_TYPE", "01");
        call("ttq/resourceAddLike.do", p, Object.class);

        // tapping the shown page's tab again reloads it
        click(tab.findViewById(R.id.rb_donut_donut));
        // Lets the reload start before polling the row for the new like count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await("reloaded feed", () -> texts(bind(rv, 1).itemView).contains("1人点赞: Li Na"));

        // another tab shows its page and hides the feed
        click(tab.findViewById(R.id.rb_donut_knowledge));
        final DonutKnowledgeFragment knowledge = page(tab, DonutKnowledgeFragment.class);
        assertNotNull(knowledge);
        final RecyclerView krv = (RecyclerView) knowledge.getView().findViewById(R.id.rv_knowledge);
        // The adapter may not exist yet when the page is first shown, hence the null check before
        // reading rows.
        await("knowledge", () -> krv.getAdapter() != null && rows(krv).contains("网点排队优化的点子"));
        assertLessonCover(krv, "对公开户流程讲解");
        assertTrue(feed.isHidden());
        assertFalse(knowledge.isHidden());
    }

    /**
     * Returns the first attached child fragment of the given class, or null if none is attached
     * yet.
     */
    private static <T extends Fragment> T page(DonutFragment tab, Class<T> type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
