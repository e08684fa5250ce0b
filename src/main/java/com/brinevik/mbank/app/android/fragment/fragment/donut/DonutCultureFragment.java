/*
 * Paged list of culture articles in a RecyclerView, with pull-to-refresh and load-more when
 * scrolled to the bottom. Both paths call loadDatas, which posts the page number held in loadPage
 * with a page size of 10. A refresh (isLoadMore false) replaces the list and notifies
 * refreshListener, while load-more appends to it. loadPage advances only when a page returns
 * items, and isLoadingMore keeps bottom scrolls from stacking requests. Tapping an item opens its
 * detail page in WebViewActivity, and a CultureTabClickEvent scrolls to the top and reloads page
 * 1.
 */
package com.brinevik.mbank.app.android.fragment.fragment.donut;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.donut.OnRcvScrollListener;
import com.brinevik.mbank.app.android.adapter.DonutCultureAdapter;
import com.brinevik.mbank.app.android.entity.donut.CultureList;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.fragment.fragment.event.CultureTabClickEvent;
import com.brinevik.mbank.app.android.fragment.listener.CultureRefreshListener;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 甜圈-文化
 */
public class DonutCultureFragment extends YTBaseFragment {

    /**
     * Page number sent as NEXT_KEY; it starts at -1, initData sets it to 1 before the first
     * request, and afterwards it names the next page to fetch.
     */
    private int loadPage = -1;

    /**
     * True while a load-more request is pending, so further bottom scrolls wait for it.
     */
    private boolean isLoadingMore = false;

    private RecyclerView rv_culture;
    private SwipeRefreshLayout refreshLayout;

    private DonutCultureAdapter cultureAdapter;
    private ArrayList<CultureList.CultureItem> list;

    private CultureRefreshListener refreshListener;

    @Override
    protected void initView() {
        super.initView();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

        rv_culture = (RecyclerView) findViewById(R.id.rv_culture);
        rv_culture.setLayoutManager(new LinearLayoutManager(activity));
        list = new ArrayList<>();
        // Only this load-more path checks and sets isLoadingMore; the request's onFinish clears it
        // again.
        rv_culture.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();

                if (isLoadingMore) {
                    return;
                }
                isLoadingMore = true;
                loadDatas(true);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.main);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1 and replaces the list instead of appending
                // to it.
                loadPage = 1;
                loadDatas(false);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // rv_culture is used here, so initView must already have run; this new list is the one the
        // adapter starts with.
        list = new ArrayList<>();
        cultureAdapter = new DonutCultureAdapter(activity, list);
        rv_culture.setAdapter(cultureAdapter);

        cultureAdapter.setOnItemClickedListener(new DonutCultureAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(CultureList.CultureItem item, int position) {
                goToWeb("/page/android.html#page/knowledgeCircle/humanityDtail/humanityDtail.html?humanityID=" + item.getPK_ZSQ_INFO());
            }
        });

        // The first load runs as a load-more against the empty list, so page 1 is appended and
        // loadPage moves to 2 if items come back.
        loadPage = 1;
        loadDatas(true);
    }

    /**
     * 加载数据
     */
    private void loadDatas(final boolean isLoadMore) {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("NEXT_KEY", String.valueOf(loadPage));
        params.put("PAGE_SIZE", "10");
        // A fresh key is generated for every request and passed both to the response handler and
        // to APPRestClient.post.
        String symmetricKey = CryptoUtil.genRandomKey();

        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/queryCultureList.do"), params, new APPResponseHandler<CultureList>(CultureList.class, symmetricKey) {

            @Override
            public void onFinish() {
                // Cleared for load-more requests whether they succeed or fail, so the next bottom
                // scroll can fetch again.
                if (isLoadMore) {
                    isLoadingMore = false;
                }
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onSuccess(CultureList response) {

                if (isLoadMore) {
                    // An empty or missing page means the end was reached: a toast is shown, the
                    // spinner stops, and loadPage stays the same, so a later bottom scroll asks
                    // for that page again.
                    if (response.getCULTURE_LIST() != null && response.getCULTURE_LIST().size() > 0) {
                        list.addAll(response.getCULTURE_LIST());
                        // Example: once page 1 has returned 10 items loadPage is 2, and a
                        // non-empty page 2 moves it to 3.
                        loadPage++;
                    } else {
                        ToastTools.showShort(activity, "阿哦，到底了！");
                        if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                        return;
                    }
                } else {
                    if(refreshListener != null) refreshListener.cultureRefresh();
                    // The field now refers to the response's list, so later pages are appended to
                    // it. A null or empty result is swapped for a new empty list, so the adapter
                    // never gets null and loadPage stays 1.
                    list = response.getCULTURE_LIST();
                    if (list != null && list.size() > 0) {
                        loadPage++;
                    } else {
                        list = new ArrayList<>();
                    }
                }
                // Both paths hand the current list to the adapter and stop the refresh spinner if
                // it is showing.
                cultureAdapter.setData(list);
                cultureAdapter.notifyDataSetChanged();
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String statusCode, String message) {
                if (StringUtil.isNotEmpty(statusCode)) {
                    // For codes 005 and 006, a logged-in user gets a silent fast login. The
                    // list is reloaded after it succeeds, and the spinner is stopped if it
                    // fails.
                    if ((statusCode.equals("005") || statusCode.equals("006")) && UserManager.getInstance().isLogin()) {
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                            @Override
                            public void onSuccess(UserInfoVo response) {
                                // After a successful fast login the same request is repeated in
                                // the same mode, using loadPage as it then stands.
                                loadDatas(isLoadMore);
                            }

                            @Override
                            public void onFailure(String statusCode, String message) {
                                ToastTools.showShort(activity, message);
                                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    } else if (statusCode.equals("009") || statusCode.equals("101") || statusCode.equals("102") || statusCode.equals("103")) {
                        // These codes show the session time-out dialog instead of a toast.
                        UserManager.getInstance().showSessionTimeOutDialog(activity, message);
                    } else {
                        ToastTools.showShort(activity, message);
                        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                    }
                } else {
                    ToastTools.showShort(activity, message);
                    if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                }
            }
        }, symmetricKey);
    }

    /**
     * 跳转到Web
     * @param url
     */
    private void goToWeb(String url){
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        startActivity(intent);
    }

    /**
     * 甜圈TAB点击
     *
     * @param event
     */
    @Subscribe
    public void onCultureTabClick(CultureTabClickEvent event) {
        // Scrolls to the top and shows the spinner at once, then after 200 ms on the main looper
        // reloads page 1 as a refresh.
        rv_culture.scrollToPosition(0);
        refreshLayout.setRefreshing(true);
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage = 1;
                loadDatas(false);
            }
        }, 200);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_donut_culture;
    }


    /**
     * If set, the listener's cultureRefresh is called on every successful refresh response, before
     * the list is replaced.
     */
    public void setRefreshListener(CultureRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
