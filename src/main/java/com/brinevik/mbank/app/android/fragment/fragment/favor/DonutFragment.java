/*
 * initView builds the five page fragments and wires refresh listeners on four of them; each
 * listener only sets its entry in loaded. initData then shows the first page. onClick maps the
 * tapped button to its index and either switches pages through showPage or, on the page already
 * shown, calls postTabClick. The entertainment page gets no listener, so its loaded entry stays
 * false and a second tap on it posts nothing.
 */
package com.brinevik.mbank.app.android.fragment.fragment.favor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutCultureFragment;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutDonutFragment;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutEnterpriseFragment;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutEntertainmentFragment;
import com.brinevik.mbank.app.android.fragment.fragment.donut.DonutKnowledgeFragment;
import com.brinevik.mbank.app.android.fragment.fragment.event.CultureTabClickEvent;
import com.brinevik.mbank.app.android.fragment.fragment.event.DonutTabClickEvent;
import com.brinevik.mbank.app.android.fragment.fragment.event.EnterpriseTabClickEvent;
import com.brinevik.mbank.app.android.fragment.fragment.event.KnowledgeTabClickEvent;
import com.brinevik.mbank.app.android.fragment.listener.CultureRefreshListener;
import com.brinevik.mbank.app.android.fragment.listener.DonutRefreshListener;
import com.brinevik.mbank.app.android.fragment.listener.EnterpriseRefreshListener;
import com.brinevik.mbank.app.android.fragment.listener.KnowledgeRefreshListener;

import org.greenrobot.eventbus.EventBus;

/**
 * "甜甜圈" tab of the main screen: a row of five page tabs (donut feed, knowledge, enterprise,
 * culture, entertainment) over a container that shows one page at a time. A second tap on the
 * shown tab posts that page's TabClickEvent (it scrolls to the top and reloads page 1) once the
 * page has reported its first load through its refresh listener.
 */
public class DonutFragment extends YTBaseFragment implements View.OnClickListener {

    /**
     * These indices match positions in tabs, pages and loaded.
     */
    private static final int PAGE_DONUT = 0;
    private static final int PAGE_KNOWLEDGE = 1;
    private static final int PAGE_ENTERPRISE = 2;
    private static final int PAGE_CULTURE = 3;
    private static final int PAGE_ENTERTAINMENT = 4;

    private RadioButton[] tabs;
    private Fragment[] pages;
    /** Whether each page has loaded its first page of data (reported by its refresh listener). */
    private final boolean[] loaded = new boolean[5];
    /**
     * Stays at -1 until showPage first runs, so no tab index matches it before then.
     */
    private int current = -1;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_donut;
    }

    @Override
    protected void initView() {
        RadioGroup rgDonutTab = (RadioGroup) findViewById(R.id.rg_donut_tab);
        tabs = new RadioButton[]{
                (RadioButton) findViewById(R.id.rb_donut_donut),
                (RadioButton) findViewById(R.id.rb_donut_knowledge),
                (RadioButton) findViewById(R.id.rb_donut_enterprise),
                (RadioButton) findViewById(R.id.rb_donut_culture),
                (RadioButton) findViewById(R.id.rb_donut_entertainment)};

        DonutDonutFragment donut = new DonutDonutFragment();
        donut.setRefreshListener(new DonutRefreshListener() {
            @Override
            public void donutRefresh() {
                // Each flag is set on a load report and never cleared.
                loaded[PAGE_DONUT] = true;
            }
        });
        DonutKnowledgeFragment knowledge = new DonutKnowledgeFragment();
        knowledge.setRefreshListener(new KnowledgeRefreshListener() {
            @Override
            public void knowledgeRefresh() {
                loaded[PAGE_KNOWLEDGE] = true;
            }
        });
        DonutEnterpriseFragment enterprise = new DonutEnterpriseFragment();
        enterprise.setRefreshListener(new EnterpriseRefreshListener() {
            @Override
            public void enterpriseRefresh() {
                loaded[PAGE_ENTERPRISE] = true;
            }
        });
        DonutCultureFragment culture = new DonutCultureFragment();
        culture.setRefreshListener(new CultureRefreshListener() {
            @Override
            public void cultureRefresh() {
                loaded[PAGE_CULTURE] = true;
            }
        });
        // This order must match both the tabs array and the PAGE_ constants.
        pages = new Fragment[]{donut, knowledge, enterprise, culture, new DonutEntertainmentFragment()};
        // This only marks the first tab as checked; initData shows the page itself.
        rgDonutTab.check(R.id.rb_donut_donut);
    }

    @Override
    protected void initData() {
        showPage(PAGE_DONUT);
    }

    @Override
    protected void initAction() {
        for (RadioButton tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Matches by object identity, and the loop position gives the page index.
            if (tabs[i] == v) {
                if (i == current) {
                    postTabClick(i);
                } else {
                    showPage(i);
                }
                return;
            }
        }
    }

    /** Shows the page at index and hides the others of the container. */
    private void showPage(int index) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment page = pages[i];
            if (i == index) {
                // A page is added on its first display only, tagged "donut_page_" plus its index;
                // later displays reuse the same fragment.
                if (!page.isAdded()) {
                    transaction.add(R.id.fl_donut_contain, page, "donut_page_" + i);
                }
                transaction.show(page);
            } else if (page.isAdded()) {
                // Only pages already added are hidden; pages never shown are not in the container
                // yet.
                transaction.hide(page);
            }
        }
        // commitAllowingStateLoss commits even after the host state is saved; the change can then
        // be lost if that state is restored.
        transaction.commitAllowingStateLoss();
        current = index;
    }

    /** Second tap on the shown page: it jumps to the top and reloads (once it has loaded). */
    private void postTabClick(int index) {
        // Until the page has reported its first load, a second tap does nothing.
        if (!loaded[index]) {
            return;
        }
        switch (index) {
            case PAGE_DONUT:
                EventBus.getDefault().post(new DonutTabClickEvent());
                break;
            case PAGE_KNOWLEDGE:
                EventBus.getDefault().post(new KnowledgeTabClickEvent());
                break;
            case PAGE_ENTERPRISE:
                EventBus.getDefault().post(new EnterpriseTabClickEvent());
                break;
            case PAGE_CULTURE:
                EventBus.getDefault().post(new CultureTabClickEvent());
                break;
            // PAGE_ENTERTAINMENT has no event; since its loaded flag is never set, the method
            // returns before reaching here anyway.
            default:
                break;
        }
    }
}
