/*
 * Shows the address book as a list grouped either by person name or by department, fetched from
 * the server for the mode held in selectType. initView wires the views, the letter sidebar and one
 * reusable PopupWindow, and initData shows the loading view and sends the first request. The popup
 * sets selectType and calls requestListData again, whose success handler swaps in a new adapter
 * and shows or hides the sidebar. Failures may trigger a fast login that repeats the request. Item
 * clicks open a web detail page, and the search box opens a search screen that receives the loaded
 * name list.
 */
package com.brinevik.mbank.app.android.fragment.fragment.favor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.SearchAddressActivity;
import com.brinevik.mbank.app.android.activity.contacts.SideBar;
import com.brinevik.mbank.app.android.adapter.AddressDeptListAdapter;
import com.brinevik.mbank.app.android.adapter.AddressNameListAdapter;
import com.brinevik.mbank.app.android.adapter.NameListAdapter;
import com.brinevik.mbank.app.android.adapter.NameListDeptAdapter;
import com.brinevik.mbank.app.android.entity.addresslist.AddressListDeptList;
import com.brinevik.mbank.app.android.entity.addresslist.AddressListNameList;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 通讯录
 */

public class AddressListFragment extends YTBaseFragment implements View.OnClickListener {
    private FrameLayout fl_zhan_wei;
    private RecyclerView rv_address_list;
    private LinearLayout ll_search;
    private ImageView iv_address_change;
    private SideBar sidebar;
    /**
     * Set only by a successful name request and read by both the sidebar and the search screen; it
     * stays null until the first name load succeeds.
     */
    private ArrayList<AddressListNameList.AddressList> addressNameList;
    private ArrayList<AddressListDeptList.DepartmentList> addressDeptList;
    private AddressNameListAdapter nameListAdapter;
    private AddressDeptListAdapter deptListAdapter;
    /**
     * Any value other than 0 or 1 makes requestListData send nothing.
     */
    private int selectType = 0;//0:姓名 1：部门

    /**
     * Created once in initView and reused; showChangePop replaces its content view and listeners
     * every time it opens.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_address_list;
    }

    @Override
    protected void initView() {
        super.initView();
        fl_zhan_wei = (FrameLayout) findViewById(R.id.fl_zhan_wei);
        // The cast requires the placeholder's parent to be a LinearLayout. With a 24 px status bar
        // the placeholder becomes 24 px tall, pushing the content below it down by that amount.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_zhan_wei.getLayoutParams();
        params.height = AndroidUtil.getStatusBarHeight(activity);
        fl_zhan_wei.setLayoutParams(params);
        rv_address_list = (RecyclerView) findViewById(R.id.rv_address_list);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        iv_address_change = (ImageView) findViewById(R.id.iv_address_change);
        sidebar = (SideBar) findViewById(R.id.sidebar);


        iv_address_change.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // There is nothing to scroll to before a name list has loaded, or when that list
                // is empty.
                if (addressNameList == null || addressNameList.size() <= 0)
                    return;
                // "#" always jumps to the last group in the list.
                if (s.equals("#")) {
                    rv_address_list.scrollToPosition(addressNameList.size() - 1);
                    return;
                }
                char c = s.toUpperCase(Locale.CHINESE).charAt(0);
                // Finds the first group whose initial is greater than the touched letter and
                // scrolls to the group just before it. With groups A, B, D, touching B stops at D
                // (i = 2) and shows B at i = 1. Touching C also stops at D and shows B, the
                // nearest group not past C. Touching D, or any later letter, finds no larger
                // initial and does not scroll. Math.max keeps the position at 0 when the very
                // first group is already larger.
                for (int i = 0; i < addressNameList.size(); i++) {
                    char tempName = addressNameList.get(i).getGROUP_TYPE().toUpperCase(Locale.CHINESE).charAt(0);
                    if (c < tempName) {
                        // An offset of 0 places the target group at the top of the view, which
                        // plain scrollToPosition does not guarantee.
                        LinearLayoutManager manager = (LinearLayoutManager) rv_address_list.getLayoutManager();
                        manager.scrollToPositionWithOffset(Math.max(i - 1, 0), 0);
                        return;
                    }
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        rv_address_list.setLayoutManager(linearLayoutManager);

        mPopupWindow = new PopupWindow(activity);
    }


    @Override
    protected void initData() {
        super.initData();
        // The loading view shown here is hidden by the success handler or by the generic failure
        // path in requestListData.
        activity.showLoadingView();
        requestListData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, any scroll still running is stopped so the list
        // comes back at rest.
        if (!hidden && rv_address_list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            rv_address_list.stopScroll();
        }
    }


    /**
     * Posts the request for the current selectType with a fresh random key on each call. The same
     * key goes to both the response handler and post, so the two must stay paired. The two
     * branches differ only in endpoint, response type, adapter and sidebar visibility.
     */
    private void requestListData() {
        if (selectType == 0) {
            YTBaseRequestParams params = new YTBaseRequestParams(0);
            final String KEY = CryptoUtil.genRandomKey();
            APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("user/userListQueryForName.do"), params, new APPResponseHandler<AddressListNameList>(AddressListNameList.class, KEY) {
                @SuppressLint("WrongConstant")
                @Override
                public void onSuccess(AddressListNameList addressListNameList) {
                    // A new adapter is built on every success, replacing whichever adapter was
                    // shown. The sidebar is shown only in name mode, because its jump logic reads
                    // addressNameList.
                    addressNameList = addressListNameList.getALLUSERLIST();
                    nameListAdapter = new AddressNameListAdapter(activity, addressListNameList.getALLUSERLIST(), new NameListAdapter.OnNameItemClickListener() {
                        @Override
                        public void onItemClick(AddressListNameList.AddressList.GroupUserList groupUserList) {
                            // The tapped row's user number is appended to the detail page's query
                            // string; goToWeb turns this relative path into an absolute service
                            // URL.
                            goToWeb("/page/android.html#page/addressbookdetails/addressbookdetails.html?pageFlag=user&userNo=" + groupUserList.getUSER_NO());
                        }
                    });
                    rv_address_list.setAdapter(nameListAdapter);
                    sidebar.setVisibility(View.VISIBLE);

                    activity.hideLoadingView();
                }

                @Override
                public void onFailure(String errCode, String errMsg) {
                    if (StringUtil.isNotEmpty(errCode)) {
                        // With codes "005"/"006" and a logged-in user, a fast login is attempted
                        // and this method returns early. The list is requested again when the
                        // login succeeds, and the loading view is hidden when it fails.
                        if ((errCode.equals("005") || errCode.equals("006"))
                                && UserManager.getInstance().isLogin()) {
                            UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                @Override
                                public void onSuccess(UserInfoVo userInfoVo) {
                                    // The retry reads selectType again, so it fetches whichever
                                    // mode is selected when the login completes.
                                    requestListData();
                                }

                                @Override
                                public void onFailure(String errCode, String errMsg) {
                                    ToastTools.showShort(activity, errMsg);
                                    activity.hideLoadingView();
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            return;
                        } else if (errCode.equals("009") || errCode.equals("101")
                                || errCode.equals("102") || errCode.equals("103")) {
                            UserManager.getInstance().showSessionTimeOutDialog(activity, errMsg);
                            return;
                        }
                    }
                    // Every other failure ends here, including an empty error code and a 005/006
                    // code while logged out.
                    ToastTools.showShort(activity, errMsg);
                    activity.hideLoadingView();
                }
            }, KEY);
        } else if (selectType == 1) {
            YTBaseRequestParams params = new YTBaseRequestParams(0);
            final String KEY = CryptoUtil.genRandomKey();
            APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("user/userListQueryForDept.do"), params, new APPResponseHandler<AddressListDeptList>(AddressListDeptList.class, KEY) {
                @SuppressLint("WrongConstant")
                @Override
                public void onSuccess(AddressListDeptList addressListNameList) {
                    addressDeptList = addressListNameList.getALLUSERLIST();
                    deptListAdapter = new AddressDeptListAdapter(activity, addressDeptList, new NameListDeptAdapter.OnNameItemClickListener() {
                        @Override
                        public void onItemClick(AddressListDeptList.DepartmentList.DeptUserList deptUserList) {
                            goToWeb("/page/android.html#page/addressbookdetails/addressbookdetails.html?pageFlag=user&userNo=" + deptUserList.getUSER_NO());

                        }
                    });
                    rv_address_list.setAdapter(deptListAdapter);
                    // Department mode has no letter index, so the sidebar is taken out of the
                    // layout.
                    sidebar.setVisibility(View.GONE);

                    activity.hideLoadingView();
                }

                @Override
                public void onFailure(String errCode, String errMsg) {
                    if (StringUtil.isNotEmpty(errCode)) {
                        // Handled the same way as the name request: fast login and retry for
                        // 005/006 when logged in, the session dialog for 009/101/102/103,
                        // otherwise a toast and the loading view hidden.
                        if ((errCode.equals("005") || errCode.equals("006"))
                                && UserManager.getInstance().isLogin()) {
                            UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                @Override
                                public void onSuccess(UserInfoVo userInfoVo) {
                                    requestListData();
                                }

                                @Override
                                public void onFailure(String errCode, String errMsg) {
                                    ToastTools.showShort(activity, errMsg);
                                    activity.hideLoadingView();
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            return;
                        } else if (errCode.equals("009") || errCode.equals("101")
                                || errCode.equals("102") || errCode.equals("103")) {
                            UserManager.getInstance().showSessionTimeOutDialog(activity, errMsg);
                            return;
                        }
                    }
                    ToastTools.showShort(activity, errMsg);
                    activity.hideLoadingView();
                }
            }, KEY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_address_change:
                showChangePop();
                break;
            case R.id.ll_search:
                Intent intent = new Intent(activity, SearchAddressActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("searchType", 0);
                // Always passes the name list, even while department mode is shown, and passes
                // null if no name load has succeeded yet.
                bundle.putSerializable("list", addressNameList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Choosing either entry stores the mode, closes the popup, shows the loading view and reloads,
     * even when that mode is already displayed.
     */
    private void showChangePop() {
        mPopupWindow.setContentView(LayoutInflater.from(activity).inflate(R.layout.pop_change_address, null));
        TextView tv_name = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_name);
        TextView tv_dept = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_dept);
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType = 0;
                mPopupWindow.dismiss();
                activity.showLoadingView();
                requestListData();
            }
        });
        tv_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType = 1;
                mPopupWindow.dismiss();
                activity.showLoadingView();
                requestListData();
            }
        });
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow的背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置PopupWindow是否能响应外部点击事件
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // Outside touches dismiss the popup; older platform versions need the background drawable
        // set above for that to work.
        mPopupWindow.setOutsideTouchable(true);
        // Anchored below the switch icon and shifted 100 px left of its left edge.
        mPopupWindow.showAsDropDown(iv_address_change, -100, 0);
    }

    /**
     * The relative page path is resolved through ServiceUrlManager and handed to WebViewActivity
     * as the "URL" extra.
     */
    private void goToWeb(String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        startActivity(intent);
    }

}
