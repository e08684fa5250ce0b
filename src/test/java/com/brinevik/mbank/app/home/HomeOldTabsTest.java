/*
 * Shows three older tab fragments one after another in a single TabHostActivity, after logging in
 * a test user in setUp. For each fragment it waits for the server's answer where there is one,
 * checks the values shown, and clicks an entry to check the H5 page URL it starts. Each started
 * intent is read with getNextStartedActivity before the next fragment is shown.
 */
package com.brinevik.mbank.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.fragment.fragment.favor.CustmerFragment;
import com.brinevik.mbank.app.android.fragment.fragment.favor.InformationFragment;
import com.brinevik.mbank.app.android.fragment.fragment.favor.MyFragment;
import com.brinevik.mbank.app.host.StandInBank;
import com.brinevik.mbank.app.host.TabHostActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

/** The old tab pages nothing in the app shows (customer, my, information), doing their job when started. */
@RunWith(RobolectricTestRunner.class)
public class HomeOldTabsTest {

    @Rule
    public StandInBank bank = new StandInBank();

    /**
     * Used only to build expected page URLs from serviceBaseUrl.
     */
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = bank.server;
        bank.login("13800000001");
    }

    @Test
    public void oldTabPagesShowApprovalsPointsAndToDosAndOpenTheirPages() throws Exception {
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        CustmerFragment customer = new CustmerFragment();
        host.showFragment(customer);
        final ListView approvals = (ListView) customer.getView().findViewById(R.id.customer_fragment_list);
        // The list gets its adapter and rows only after the approvals answer is handled, so both
        // are checked.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return approvals.getAdapter() != null && approvals.getAdapter().getCount() > 0;
            }
        });
        // The adapter's count includes the list's footer views, so they are subtracted to count
        // the three approval rows.
        assertEquals(3, approvals.getAdapter().getCount() - approvals.getFooterViewsCount());
        View first = approvals.getAdapter().getView(0, null, approvals);
        assertEquals("华东物流设备融资项目", ((TextView) first.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("审核中", ((TextView) first.findViewById(R.id.tv_audit_state)).getText().toString());
        first.findViewById(R.id.ll_datareport).performClick();
        // The detail URL carries the project key from the first row as a query parameter after the
        // page path.
        assertEquals(server.serviceBaseUrl() + "/page/android.html#page/13/P13.html?isClickDetailFlag=ok&pkProjectInfo=P20240001",
                shadowOf(host).getNextStartedActivity().getStringExtra("URL"));

        MyFragment my = new MyFragment();
        host.showFragment(my);
        final TextView points = (TextView) my.getView().findViewById(R.id.tv_integrate_num);
        final TextView toDo = (TextView) my.getView().findViewById(R.id.tvHomeNoDoneNum);
        // The points text and the to-do badge come from separate answers, so the wait lasts until
        // both are shown.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return points.getText().length() > 0 && toDo.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1280 积分", points.getText().toString());
        // The badge shows the count of open to-dos that the server returned.
        assertEquals("1", toDo.getText().toString());
        assertEquals("Zhang Wei, 您好", ((TextView) my.getView().findViewById(R.id.tv_user_name)).getText().toString());

        InformationFragment info = new InformationFragment();
        host.showFragment(info);
        // No wait here: the page opens from the click alone, with no server answer needed.
        info.getView().findViewById(R.id.ll_contract_account).performClick();
        assertEquals(server.serviceBaseUrl() + "/page/android.html#page/11/P11.html",
                shadowOf(host).getNextStartedActivity().getStringExtra("URL"));
    }
}
