package com.brinevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinevik.android.application.YTActivityStackMgr;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.utils.menu.DynamicMenuSortUtil;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screen bases: activity template, fragment switching, loading view, activity stack, @YTSort order. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /** Single screen recording the template calls. */
    public static class OrderActivity extends YTBaseActivity {
        final List<String> calls = new ArrayList<String>();
        View topBar;

        @Override
        protected int getContentLayout() {
            calls.add("getContentLayout");
            return R.layout.top_bar;
        }

        @Override
        protected void initGui() {
            calls.add("initGui:" + (activity == this) + ":" + (findViewById(R.id.topBar) != null));
            topBar = findViewById(R.id.topBar);
            resetTopBar(topBar);
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }

        @Override
        protected void initAction() {
            calls.add("initAction");
        }
    }

    /** Fragment screen; it supplies the default container itself. */
    public static class HostActivity extends YTFragmentActivity {
        int changes;

        @Override
        protected int getContentLayout() {
            return R.layout.top_bar;
        }

        @Override
        protected void initView() {
            FrameLayout container = new FrameLayout(this);
            container.setId(com.brinevik.basic.R.id.fragments_contain);
            ((ViewGroup) findViewById(android.R.id.content)).addView(container);
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initAction() {
        }

        @Override
        protected void onFragmentChange() {
            super.onFragmentChange();
            changes++;
        }
    }

    /** Fragment recording its template calls and the keys it receives; it consumes the volume-up key. */
    public static class PageFragment extends YTBaseFragment {
        final List<String> calls = new ArrayList<String>();
        final List<Integer> keys = new ArrayList<Integer>();

        @Override
        protected int getContentLayout() {
            calls.add("getContentLayout");
            return R.layout.top_bar;
        }

        @Override
        protected void initView() {
            calls.add("initView:" + (activity != null) + ":" + (findViewById(R.id.btnTopLeft) != null));
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }

        @Override
        protected void initAction() {
            calls.add("initAction");
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keys.add(keyCode);
            return keyCode == KeyEvent.KEYCODE_VOLUME_UP || super.onKeyDown(keyCode, event);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activityTemplate_runsLayoutThenGuiDataAction_andPadsTopBar() {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();

        assertEquals(Arrays.asList("getContentLayout", "initGui:true:true", "initAction", "initData"),
                activity.calls);
        int statusBar = activity.getStatusBarHeight();
        assertTrue(statusBar > 0);
        assertEquals(statusBar, activity.topBar.getPaddingTop());
        int barHeight = activity.getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        assertEquals(barHeight + statusBar, activity.topBar.getLayoutParams().height);
        activity.resetTopBar(null); // a screen without a top bar
    }

    @Test
    public void loadingView_isModalAndHides() {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        activity.hideLoadingView(); // hiding before showing is harmless

        activity.showLoadingView();
        activity.showLoadingView();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        activity.hideLoadingView();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fastDoubleClick_dropsTapsWithinASecond() {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();

        assertFalse(activity.isFastDoubleClick());
        SystemClock.sleep(500);
        assertTrue(activity.isFastDoubleClick());
        SystemClock.sleep(600); // 1.1 s after the accepted tap
        assertFalse(activity.isFastDoubleClick());
    }

    @Test
    public void fragments_switchWithBackStack_popAndClear_andReceiveKeys() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PageFragment first = new PageFragment();
        PageFragment second = new PageFragment();
        PageFragment third = new PageFragment();

        host.changeFragment(first, false, false);
        idle();
        assertEquals(Arrays.asList("getContentLayout", "initView:true:true", "initData", "initAction"),
                first.calls);
        assertSame(first, current(host));
        assertEquals(0, host.fragmentCount());

        host.changeFragment(second, true);
        host.changeFragment(com.brinevik.basic.R.id.fragments_contain, third, true, true);
        idle();
        assertEquals(2, host.fragmentCount());
        assertSame(third, current(host));

        // Keys go to the current fragment first; one it does not consume reaches the activity.
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_VOLUME_UP), third.keys);

        host.popBack();
        idle();
        assertEquals(1, host.fragmentCount());
        assertSame(second, current(host));
        host.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, second.keys.size());
        assertEquals(1, third.keys.size());

        host.changeFragment(third, true, false);
        idle();
        host.clearPopBackStack();
        idle();
        assertEquals(0, host.fragmentCount());
        assertSame(first, current(host));
        host.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, first.keys.size());
        assertTrue(host.changes >= 5);

        // Nothing left to pop: popBack keeps the screen.
        host.popBack();
        idle();
        assertSame(first, current(host));
        assertFalse(host.isFinishing());
    }

    @Test
    public void fragmentFinish_popsItsBackStackEntry_orRemovesItself() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PageFragment base = new PageFragment();
        PageFragment pushed = new PageFragment();
        host.changeFragment(base, false, false);
        host.changeFragment(pushed, true, false);
        idle();

        pushed.finish();
        idle();
        assertEquals(0, host.fragmentCount());
        assertSame(base, current(host));

        base.finish();
        idle();
        assertNull(current(host));
        assertFalse(host.isFinishing());
    }

    @Test
    public void showFragment_showsOneAndHidesTheOthers() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PageFragment home = new PageFragment();
        PageFragment mine = new PageFragment();

        host.showFragment(home);
        host.showFragment(mine);
        assertTrue(home.isHidden());
        assertFalse(mine.isHidden());

        host.showFragment(home);
        assertFalse(home.isHidden());
        assertTrue(mine.isHidden());
        assertEquals(1, java.util.Collections.frequency(home.calls, "getContentLayout")); // shown again, not rebuilt
        assertEquals(0, host.fragmentCount());
        host.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, home.keys.size());
        assertEquals(0, mine.keys.size());
    }

    @Test
    public void activityStack_tracksTopPopsAndClears() {
        YTActivityStackMgr stack = new YTActivityStackMgr(RuntimeEnvironment.getApplication());
        ActivityController<OrderActivity> lower = Robolectric.buildActivity(OrderActivity.class).setup();
        ActivityController<HostActivity> upper = Robolectric.buildActivity(HostActivity.class).setup();
        assertSame(upper.get(), stack.getTopActivity());

        stack.popActivity(upper.get());
        assertTrue(upper.get().isFinishing());
        assertSame(lower.get(), stack.getTopActivity());

        Activity another = Robolectric.buildActivity(HostActivity.class).setup().get();
        stack.clear();
        assertTrue(lower.get().isFinishing());
        assertTrue(another.isFinishing());
        assertNull(stack.getTopActivity());

        lower.destroy();
        assertNull(stack.getTopActivity());
    }

    @Test
    public void menuSort_favouritesFirstThenNumericSortOrder() {
        List<DynamicMenuVo> menus = new ArrayList<DynamicMenuVo>();
        menus.add(menu("a", "N", "1"));
        menus.add(menu("b", "Y", "10"));
        menus.add(menu("c", "Y", "2"));
        menus.add(menu("d", "N", null));
        menus.add(menu("e", "Y", "2"));

        DynamicMenuSortUtil.sort(menus);

        StringBuilder order = new StringBuilder();
        for (DynamicMenuVo m : menus) {
            order.append(m.getMenuId());
        }
        // IS_FAV (priority 0) descending: Y before N; then MENU_SORT ascending as numbers
        // (2 before 10), a missing sort value first; ties keep their order.
        assertEquals("cebda", order.toString());
    }

    private static DynamicMenuVo menu(String id, String fav, String sort) {
        DynamicMenuVo vo = new DynamicMenuVo();
        vo.setMenuId(id);
        vo.setIsFavDefault(fav);
        vo.setMenuSort(sort);
        return vo;
    }

    private static android.support.v4.app.Fragment current(HostActivity host) {
        return host.getSupportFragmentManager().findFragmentById(com.brinevik.basic.R.id.fragments_contain);
    }
}
