package com.brinevik.mbank.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.AllMenuActivity;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.fragment.fragment.favor.HomeNewFragment;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.widget.HomeBanner.views.BannerViewPager;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.utils.sputil.SharedPreferenceUtil;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.mbank.app.host.StandInBank;
import com.brinevik.mbank.app.host.TabHostActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;

/** Home page (banner, ticker, favourites from the server's menus) and editing favourites in AllMenuActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {

    @Rule
    public StandInBank bank = new StandInBank();

    /**
     * Used only to build expected page URLs from serviceBaseUrl.
     */
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = bank.server;
        // preferences outlive a test here: start each with users not seen before
        for (String phone : new String[]{"13800000001", "13800000002"}) {
            // Without this key, the user counts as new, and the home page turns the server's home
            // menus into that user's favourites; the favourites test depends on that first-visit
            // path.
            SharedPreferenceUtil.removeData("MenuLoaded" + phone);
        }
        // The remembered account is what the silent-login test sets; clearing it keeps earlier
        // tests from starting a silent login here.
        SharedPreferenceUtil.removeData("name_memory_acc");
        // Runs again after every @Before, and a test may call it again after logging in to get the
        // menus for that login state.
        loadMenus();
    }

    /** The menus the server sends for the current login state, stored as SplashActivity and the login have them stored. */
    private static void loadMenus() throws InterruptedException {
        // A one-slot array lets the anonymous callback set a flag that this method can read,
        // because captured locals must be effectively final.
        final boolean[] loaded = new boolean[1];
        DynamicMenuManage.sharedDynamicMenuManage(RuntimeEnvironment.getApplication()).loadMenus(
                new DynamicMenuManage.LoadMenuCallback() {
                    @Override
                    public void onFinish() {
                        loaded[0] = true;
                    }
                });
        // The menus count as stored only once onFinish has run, so nothing may read them before
        // this wait ends.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return loaded[0];
            }
        });
    }

    private TabHostActivity showHome(HomeNewFragment home) {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        host.showFragment(home);
        // Runs the pending main-looper work of the fragment change so that getView() is non-null
        // when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is cast to DynamicMenuVo, so this only fits adapters that hold menu
            // objects.
            out.add(((DynamicMenuVo) adapter.getItem(i)).getMenuName());
        }
        return out;
    }

    private static List<String> favNames(RecyclerView rv) {
        // the adapter binds the names; read them through fresh view holders
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            // The add cell has no tvName, so it is reported as "+"; with three favourites that
            // cell is the fourth entry.
            TextView name = (TextView) h.itemView.findViewById(R.id.tvName);
            out.add(name == null ? "+" : name.getText().toString());
        }
        return out;
    }

    @Test
    public void homeShowsBannerTickerAndServerFavouritesAndATappedMenuOpensItsPage() throws Exception {
        HomeNewFragment home = new HomeNewFragment();
        TabHostActivity host = showHome(home);
        final BannerViewPager banner = (BannerViewPager) home.getView().findViewById(R.id.viewPager);
        final TextView ticker = (TextView) home.getView().findViewById(R.id.tv_message);
        // The banner pages and the ticker text appear only after the server's answers are handled,
        // so both are waited for together.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return banner.getChildCount() > 0 && ticker.getText().length() > 0;
            }
        });
        // The banner's first child is its ViewPager; the two pages match the two banners the
        // server sends.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());

        // the server's HOME_LIST, then "更多"
        GridView grid = (GridView) home.getView().findViewById(R.id.gridview);
        // Three server menus followed by the fixed "更多" cell, which is why index 3 is used below
        // for it.
        assertEquals("[项目审批, 合同台账, 热点新闻, 更多]", names(grid.getAdapter()).toString());

        // a menu that needs no login opens its H5 page
        grid.performItemClick(null, 2, 2);
        // getNextStartedActivity removes the intent it returns, so each later call sees the next
        // started screen.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL is the server base, then the H5 shell page, then the menu's page path
        // after '#'.
        assertEquals(server.serviceBaseUrl() + "/page/android.html#page/hotNews/hotNews.html", page.getStringExtra("URL"));

        // one that needs a login opens the login screen and is remembered for afterwards
        grid.performItemClick(null, 0, 0);
        assertEquals(GoLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The tapped menu is kept in UserManager so it can be opened once the login succeeds.
        assertEquals("page/13/P13.html", UserManager.getInstance().getClickedMenu().getMenuUrl());

        // "更多" also asks for a login first
        grid.performItemClick(null, 3, 3);
        assertEquals(GoLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // the first banner links into the H5 shell
        pages.getAdapter().instantiateItem(pages, 0);
        ((View) pages.getChildAt(0)).performClick();
        page = shadowOf(host).getNextStartedActivity();
        assertEquals(server.serviceBaseUrl() + "/page/android.html#page/hotNews/hotNews.html",
                page.getStringExtra("URL"));
        // The default is true, so this only passes if the intent really carries IS_THIRD=false.
        assertFalse(page.getBooleanExtra("IS_THIRD", true));
    }

    /**
     * Same binding as favNames, but returns the row view so a test can click its parts; listeners
     * come from this bind.
     */
    private static View boundItem(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    @Test
    public void favouritesAddedAndRemovedInAllMenusShowOnHome() throws Exception {
        // Logging in before the home page loads makes this that user's first visit.
        bank.login("13800000001");
        HomeNewFragment home = new HomeNewFragment();
        TabHostActivity host = showHome(home);
        GridView grid = (GridView) home.getView().findViewById(R.id.gridview);
        // first visit of this user: the server's home menus become the favourites
        assertEquals("[项目审批, 合同台账, 热点新闻, 更多]", names(grid.getAdapter()).toString());
        grid.performItemClick(null, 3, 3);
        assertEquals(AllMenuActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Built directly rather than from the started intent, which this screen does not need.
        AllMenuActivity all = Robolectric.buildActivity(AllMenuActivity.class).setup().get();
        RecyclerView fav = (RecyclerView) all.findViewById(R.id.rv_my_fav);
        assertEquals("[项目审批, 合同台账, 热点新闻, +]", favNames(fav).toString());
        // the "+" cell starts edit mode
        boundItem(fav, 3).performClick();
        assertEquals(View.VISIBLE, all.findViewById(R.id.btn_edit_finish).getVisibility());

        ListView groups = (ListView) all.findViewById(R.id.lv_list);
        // Each group row is inflated anew with a null convertView; group 0 holds the business
        // menus and group 1 the information menus, each in its own nested list.
        RecyclerView biz = (RecyclerView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gridview_all_menu);
        boundItem(biz, 2).findViewById(R.id.ivMenuAdd).performClick(); // 应收账款
        RecyclerView info = (RecyclerView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.gridview_all_menu);
        boundItem(info, 0).findViewById(R.id.ivMenuAdd).performClick(); // 热点新闻 again
        // Adding a menu that is already a favourite only shows this toast; the favourites stay as
        // they were.
        assertEquals("已添加", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        boundItem(fav, 0).findViewById(R.id.ivMenuDelete).performClick(); // 项目审批
        // The removed menu leaves the front, and the added one goes to the end; in edit mode the
        // list has no "+" cell.
        assertEquals("[合同台账, 热点新闻, 应收账款]", favNames(fav).toString());
        all.findViewById(R.id.btn_edit_finish).performClick();
        // Finishing edit mode brings the "+" cell back at the end.
        assertEquals("[合同台账, 热点新闻, 应收账款, +]", favNames(fav).toString());

        // home reads the saved favourites, in their order
        home = new HomeNewFragment();
        showHome(home);
        grid = (GridView) home.getView().findViewById(R.id.gridview);
        assertEquals("[合同台账, 热点新闻, 应收账款, 更多]", names(grid.getAdapter()).toString());
    }

    @Test
    public void homeLogsInSilentlyWithTheRememberedTokenOnceAndStaysOutWithAStaleOne() throws Exception {
        String phone = "13800000002";
        // The login hands back the user info with the token that the server issued.
        String token = bank.login(phone).getTOKEN();
        // as after a restart: a remembered account and token, no session
        APPRestClient.clearCookies();
        UserManager.getInstance().setUserInfo(null);
        SharedPreferenceUtil.setInfoToShared("name_memory_acc", phone);
        SharedPreferenceUtil.setInfoToShared("Token" + phone, token);
        SharedPreferenceUtil.setInfoToShared("ManualLogout", false);
        // This static flag asks the home page to try the token login; the asserts below show the
        // app resets it to false afterwards, on success and on failure.
        Constans.IS_FAST_LOGIN = true;

        HomeNewFragment home = new HomeNewFragment();
        showHome(home);
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return UserManager.getInstance().isLogin();
            }
        });
        assertEquals("E1002", UserManager.getInstance().getUserInfo().getUSER_NO());
        // A successful silent login stores a new token from the server in place of the old one.
        assertNotEquals(token, SharedPreferenceUtil.getInfoFromShared("Token" + phone));
        assertFalse(Constans.IS_FAST_LOGIN);
        GridView grid = (GridView) home.getView().findViewById(R.id.gridview);
        assertEquals("[项目审批, 合同台账, 热点新闻, 更多]", names(grid.getAdapter()).toString());

        // a stale token: the user stays logged out and is told why
        UserManager.getInstance().setUserInfo(null);
        APPRestClient.clearCookies();
        // The old token has now been replaced on the server, so putting it back makes the next
        // attempt fail.
        SharedPreferenceUtil.setInfoToShared("Token" + phone, token);
        Constans.IS_FAST_LOGIN = true;
        showHome(new HomeNewFragment());
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                // The dialog telling the user why is the sign that the failed answer has been
                // handled.
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        });
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(Constans.IS_FAST_LOGIN);
    }

    @Test
    public void allMenusKeepsAtMostSevenFavourites() throws Exception {
        bank.login("13800000001");
        // After this login the server sends one more menu, which becomes the third group used as
        // mgr below.
        loadMenus(); // as a manager: one menu more
        showHome(new HomeNewFragment());
        AllMenuActivity all = Robolectric.buildActivity(AllMenuActivity.class).setup().get();
        RecyclerView fav = (RecyclerView) all.findViewById(R.id.rv_my_fav);
        // Position 3 is the "+" cell, so this enters edit mode before anything is added.
        boundItem(fav, 3).performClick();
        ListView groups = (ListView) all.findViewById(R.id.lv_list);
        RecyclerView biz = (RecyclerView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gridview_all_menu);
        RecyclerView info = (RecyclerView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.gridview_all_menu);
        RecyclerView mgr = (RecyclerView) groups.getAdapter().getView(2, null, groups).findViewById(R.id.gridview_all_menu);
        // One business menu plus three information menus, added to the three starting favourites,
        // makes 3 + 1 + 3 = 7.
        boundItem(biz, 2).findViewById(R.id.ivMenuAdd).performClick();
        for (int i = 1; i < 4; i++) {
            boundItem(info, i).findViewById(R.id.ivMenuAdd).performClick();
        }
        // In edit mode the list has no "+" cell, so the item count is exactly the number of
        // favourites.
        assertEquals(7, fav.getAdapter().getItemCount());
        boundItem(mgr, 0).findViewById(R.id.ivMenuAdd).performClick(); // an eighth
        // The eighth add is refused with this toast and the list keeps its seven entries.
        assertEquals("最多添加7个我的应用", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        all.findViewById(R.id.btn_edit_finish).performClick();
        // The favourites keep the order in which they were added, and the "+" cell follows once
        // editing ends.
        assertEquals("[项目审批, 合同台账, 热点新闻, 应收账款, 更多资讯, 通知公告, 制度文件, +]", favNames(fav).toString());
    }
}
