package com.brinevik.mbank.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.SearchActivity;
import com.brinevik.mbank.app.android.activity.SearchAddressActivity;
import com.brinevik.mbank.app.android.activity.contacts.SideBar;
import com.brinevik.mbank.app.android.adapter.AddressDeptListAdapter;
import com.brinevik.mbank.app.android.fragment.fragment.favor.AddressListFragment;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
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

/** Menu keyword search (SearchActivity) and the address book by name, by department and its search. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchAndAddressTest {

    /**
     * Gives each test its own server and the login helper; JUnit applies it before setUp runs.
     */
    @Rule
    public StandInBank bank = new StandInBank();

    /**
     * Used only to build expected page URLs from serviceBaseUrl.
     */
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = bank.server;
    }

    /**
     * Returns a freshly bound row, so a click acts on listeners set during this bind.
     */
    private static View bound(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each row must hold a TextView with the given id; otherwise the cast or getText
            // fails.
            out.add(((TextView) bound(rv, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void menuSearchFindsByKeywordAndHandlesEmptyKeyword() throws Exception {
        // The one-slot array lets the callback set a flag that the wait below can read.
        final boolean[] loaded = new boolean[1];
        DynamicMenuManage.sharedDynamicMenuManage(RuntimeEnvironment.getApplication()).loadMenus(
                new DynamicMenuManage.LoadMenuCallback() {
                    @Override
                    public void onFinish() {
                        loaded[0] = true;
                    }
                });
        // The search needs the menus to be stored first, which happens only once onFinish has run.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return loaded[0];
            }
        });
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText et = (EditText) search.findViewById(R.id.et_search);
        TextView hint = (TextView) search.findViewById(R.id.tv_data);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search_content);
        assertEquals("请输入关键词", hint.getText().toString());

        // The spaces around the keyword are ignored, and the keyword still finds its menu.
        et.setText(" 新闻 ");
        assertEquals(View.VISIBLE, results.getVisibility());
        // The clear button shows whenever the box has text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.rLayoutLoginDelete).getVisibility());
        assertEquals("[热点新闻]", texts(results, R.id.tv_search_item).toString());
        bound(results, 0).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.serviceBaseUrl() + "/page/android.html#page/hotNews/hotNews.html", page.getStringExtra("URL"));

        // a menu that needs a login, while logged out
        et.setText("合同");
        assertEquals("[合同台账]", texts(results, R.id.tv_search_item).toString());
        bound(results, 0).performClick();
        assertEquals(GoLoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // The menu tapped while logged out is kept in UserManager for after the login.
        assertEquals("M0102", UserManager.getInstance().getClickedMenu().getMenuId());

        // a keyword every menu matches: favourites (IS_FAV) first, then by MENU_SORT
        et.setText("%");
        // All seven menus the server sends while logged out show up for this keyword.
        assertEquals("[项目审批, 热点新闻, 合同台账, 更多资讯, 应收账款, 通知公告, 制度文件]",
                texts(results, R.id.tv_search_item).toString());

        et.setText("没有这个菜单");
        // With no match, the result list is hidden and the hint text changes.
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("无相关数据", hint.getText().toString());

        // blank keyword: no search, the prompt again; the clear button empties the box
        et.setText("合同");
        search.findViewById(R.id.rLayoutLoginDelete).performClick();
        // The clear button empties the box, which hides both the results and the button itself.
        assertEquals("", et.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rLayoutLoginDelete).getVisibility());
        assertEquals("请输入关键词", hint.getText().toString());
        // A keyword of spaces only counts as blank and brings the prompt back.
        et.setText("   ");
        assertEquals("请输入关键词", hint.getText().toString());
    }

    @Test
    public void addressBookFindsColleaguesByNameAndByDepartment() throws Exception {
        // The address book is read only for a logged-in user.
        bank.login("13800000001");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        AddressListFragment book = new AddressListFragment();
        host.showFragment(book);
        final RecyclerView list = (RecyclerView) book.getView().findViewById(R.id.rv_address_list);
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                // Having an adapter at all marks the end of the answer; the name grouping is the
                // first adapter set.
                return list.getAdapter() != null;
            }
        });
        // by name: one group per initial, the letter index shown
        assertEquals("[C, L, W, Z]", texts(list, R.id.tv_letter).toString());
        SideBar sidebar = (SideBar) book.getView().findViewById(R.id.sidebar);
        assertEquals(View.VISIBLE, sidebar.getVisibility());
        // Position 1 is the group for initial L; each group row holds a nested list of its people.
        RecyclerView lGroup = (RecyclerView) bound(list, 1).findViewById(R.id.rv_address_names);
        View liNa = bound(lGroup, 0);
        assertEquals("Li Na", ((TextView) liNa.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("公司业务部", ((TextView) liNa.findViewById(R.id.tv_dept)).getText().toString());
        liNa.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        // The detail page gets pageFlag=user and the colleague's user number as query parameters.
        assertEquals(server.serviceBaseUrl()
                        + "/page/android.html#page/addressbookdetails/addressbookdetails.html?pageFlag=user&userNo=E1002",
                page.getStringExtra("URL"));

        // the search screen gets the name list
        book.getView().findViewById(R.id.ll_search).performClick();
        Intent toSearch = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchAddressActivity.class.getName(), toSearch.getComponent().getClassName());

        // by department: switch through the popup
        book.getView().findViewById(R.id.iv_address_change).performClick();
        // The switch button opens a popup; the application shadow hands back the last popup shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_dept).performClick();
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                // The department list comes from another server answer; the switch counts as done
                // when the adapter type changes.
                return list.getAdapter() instanceof AddressDeptListAdapter;
            }
        });
        // The letter sidebar only belongs to the name view, so it is hidden for departments.
        assertEquals(View.GONE, sidebar.getVisibility());
        // Each department header carries a count in parentheses, which the regex strips, so a
        // header like "X(3)" becomes "X".
        assertEquals("[公司业务部, 零售业务部, 综合管理部]", texts(list, R.id.tv_letter).toString().replaceAll("\\(\\d+\\)", ""));

        // searching by a colleague's name or a department's name
        SearchAddressActivity search = Robolectric.buildActivity(SearchAddressActivity.class, toSearch).setup().get();
        final EditText et = (EditText) search.findViewById(R.id.et_search);
        ListView names = (ListView) search.findViewById(R.id.lv_search_name);
        final RecyclerView depts = (RecyclerView) search.findViewById(R.id.rv_search_content);
        et.setText("Wang");
        // The name search gives its answer right away, with no server round trip, so it is checked
        // straight after setText.
        assertEquals(1, names.getAdapter().getCount());
        shadowOf(names).performItemClick(0);
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("URL").endsWith("userNo=E1003"));
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                // The text is set again on every check, so the department search is retried until
                // its results show.
                et.setText("零售");
                return depts.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, depts.getAdapter().getItemCount());
        // When department results show, the list of matching names is hidden.
        assertEquals(View.GONE, names.getVisibility());
        et.setText("nobody");
        // When neither names nor departments match, the screen shows the same no-data hint as the
        // menu search.
        assertEquals("无相关数据", ((TextView) search.findViewById(R.id.tv_data)).getText().toString());
    }
}
