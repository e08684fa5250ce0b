/*
 * Searches the address book by person name and by department name and shows the two result sets in
 * separate lists. Person data comes from the launching Intent's "list" extra. Department data is
 * fetched by requestDatas and kept in addressDeptList. Each non-blank text change calls doSearch,
 * which filters both sources by substring, binds name matches to a non-scrolling list and
 * department matches to the RecyclerView, and shows the no-data hint only when both are empty.
 * Choosing a person in either list opens that user's detail page through goToWeb.
 */
package com.brinevik.mbank.app.android.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.widget.NonScrollListView;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.adapter.AddressDeptListAdapter;
import com.brinevik.mbank.app.android.adapter.NameListDeptAdapter;
import com.brinevik.mbank.app.android.adapter.SearchNameListAdapter;
import com.brinevik.mbank.app.android.entity.addresslist.AddressListDeptList;
import com.brinevik.mbank.app.android.entity.addresslist.AddressListNameList;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.util.ArrayList;

public class SearchAddressActivity extends YTBaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private EditText et_search;
    private RelativeLayout rLayoutDelete;

    private FrameLayout fl_zhan_wei;

    //内容列表
    private RecyclerView rv_search_content;

    //提示数据
    private TextView tv_data;

    //姓名搜索结果列表
    private NonScrollListView lv_search_name;

    //搜索数据来源


    private ArrayList<AddressListNameList.AddressList> addressNameList ;
    /**
     * Department data from the server. It stays null until requestDatas succeeds, so a search made
     * before then finds names only.
     */
    private ArrayList<AddressListDeptList.DepartmentList> addressDeptList ;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_search_address;
    }

    @Override
    protected void initGui() {
        // On Android M and later the spacer takes the status bar height. The cast requires its
        // parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fl_zhan_wei = findViewById(R.id.fl_zhan_wei);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) fl_zhan_wei.getLayoutParams();
            ll.height = AndroidUtil.getStatusBarHeight(activity);
            fl_zhan_wei.setLayoutParams(ll);
        }

        iv_back = findViewById(R.id.iv_back);
        et_search = findViewById(R.id.et_search);
        lv_search_name = findViewById(R.id.lv_search_name);
        rv_search_content = findViewById(R.id.rv_search_content);
        tv_data = findViewById(R.id.tv_data);
        rLayoutDelete = findViewById(R.id.rLayoutLoginDelete);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        //设置为垂直布局，这也是默认的
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        rv_search_content.setLayoutManager(llm);

    }

    @Override
    protected void initAction() {
        iv_back.setOnClickListener(this);
        rLayoutDelete.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank input shows the prompt. Otherwise both lists are made visible here, and
                // doSearch then hides whichever one has no matches.
                if( StringUtil.isNotEmpty(et_search.getText().toString().trim())) {
                    lv_search_name.setVisibility(View.VISIBLE);
                    rv_search_content.setVisibility(View.VISIBLE);
                    tv_data.setVisibility(View.GONE);
                    rLayoutDelete.setVisibility(View.VISIBLE);

                    doSearch();
                } else {
                    lv_search_name.setVisibility(View.VISIBLE);
                    rv_search_content.setVisibility(View.GONE);
                    tv_data.setVisibility(View.VISIBLE);
                    rLayoutDelete.setVisibility(View.GONE);

                    tv_data.setText("请输入关键词");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Person entries come from the caller as a serializable list under "list". doSearch
        // iterates over it, so the caller is expected to put this extra.
        addressNameList = (ArrayList<AddressListNameList.AddressList>) getIntent().getSerializableExtra("list");
        et_search.setHint("按姓名或部门名搜索");
        lv_search_name.setVisibility(View.GONE);
        rv_search_content.setVisibility(View.GONE);
        // Disables independent nested scrolling on the RecyclerView.
        rv_search_content.setNestedScrollingEnabled(false);
        tv_data.setVisibility(View.VISIBLE);
        tv_data.setText("请输入关键词");

            // The loading view stays up until the request succeeds or a failure branch hides it.
            showLoadingView();
            requestDatas();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.iv_back) {
            onBackPressed();
        } else if(id == R.id.rLayoutLoginDelete) {
            et_search.setText("");
        }
    }

    /**
     * 发送请求
     */
    private void requestDatas() {
        // Sends a request with no extra parameters. A fresh random key is generated on each call
        // and given to both the response handler and the post, so a retry after fast login uses a
        // new key.
        YTBaseRequestParams params = new YTBaseRequestParams(0);
        final String randomkey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("user/userListQueryForDept.do"), params, new APPResponseHandler<AddressListDeptList>(AddressListDeptList.class, randomkey) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(AddressListDeptList bean) {
                // The keyboard opens only after department data has arrived, with a further 150 ms
                // delay.
                addressDeptList = bean.getALLUSERLIST();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyBoard(et_search);
                    }
                }, 150);
                hideLoadingView();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // An empty or null error code just shows the message and hides the loading view.
                if (!StringUtil.isNotEmpty(errorCode)) {
                    ToastTools.showShort(activity, errorMsg);
                    hideLoadingView();
                } else if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
                    //用户已登录时，执行自动快速登录
                    UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(UserInfoVo user) {
                            // After a successful re-login the whole request is sent again. The
                            // loading view stays visible until that second attempt finishes.
                            requestDatas();
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            //登录失败，提示错误信息
                            ToastTools.showShort(activity, errorMsg);
                            hideLoadingView();
                        }
                    });
                } else if (errorCode.equals("009")) {
                    // Codes 009, 101, 102 and 103 all hand the message to UserManager's session
                    // timeout dialog.
                    UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                } else if( errorCode.equals("101") ||
                        errorCode.equals("102") || errorCode.equals("103")) {
                    UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                } else {
                    // Any other code lands here and shows a toast, including 005 or 006 when no
                    // user is logged in.
                    ToastTools.showShort(activity, errorMsg);
                    hideLoadingView();
                }
            }

        }, randomkey);
    }




    /**
     * Matching uses String.contains, so it is a case-sensitive substring test: keyword "Li"
     * matches "Li Ming" but not "li ming". Both result lists and their adapters are rebuilt from
     * scratch on every call.
     */
    private void doSearch() {

        String key_word = et_search.getText().toString().trim();
        final ArrayList<AddressListNameList.AddressList.GroupUserList> nameList = new ArrayList<>();

        // Flattens the users of every group into one list. A user listed in two groups that both
        // match is added twice.
        for(AddressListNameList.AddressList addressList : addressNameList){
            ArrayList<AddressListNameList.AddressList.GroupUserList> grpList = addressList.getGROUPUSERLIST();

            for ( AddressListNameList.AddressList.GroupUserList deptUser : grpList ) {

                if(deptUser.getUSER_NAME().contains(key_word)){
                    nameList.add(deptUser);
                }

            }
        }

        SearchNameListAdapter nameListAdapter = new SearchNameListAdapter(activity);
        nameListAdapter.setItems(nameList);
        lv_search_name.setAdapter(nameListAdapter);
        // Position i indexes the nameList captured by this call, which is the same list set on the
        // adapter just above.
        lv_search_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The user number is appended as a query on the hash route; for userNo 123 the URL
                // ends with ?pageFlag=user&userNo=123.
                goToWeb("/page/android.html#page/addressbookdetails/addressbookdetails.html?pageFlag=user&userNo="+
                        nameList.get(i).getUSER_NO());

            }
        });

        final ArrayList<AddressListDeptList.DepartmentList> deptList = new ArrayList<>();



        //部门数据在请求成功前为空
        if (addressDeptList != null) {
            for( AddressListDeptList.DepartmentList department : addressDeptList ){
                if(department.getDEPT_NAME().contains(key_word)){
                    deptList.add(department);
                }
            }
        }

        // The department adapter reports a clicked member of a matched department, and that member
        // opens the same detail page as a name match.
        AddressDeptListAdapter adapter = new AddressDeptListAdapter(activity, deptList, new NameListDeptAdapter.OnNameItemClickListener() {
            @Override
            public void onItemClick(AddressListDeptList.DepartmentList.DeptUserList deptUser) {
                goToWeb("/page/android.html#page/addressbookdetails/addressbookdetails.html?pageFlag=user&userNo="+deptUser.getUSER_NO());
            }
        });
        rv_search_content.setAdapter(adapter);

        // Each list is shown only when it has matches. The hint below appears only when both lists
        // are empty.
        if(nameList != null && nameList.size() > 0) {
            lv_search_name.setVisibility(View.VISIBLE);
        } else {
            lv_search_name.setVisibility(View.GONE);
        }
        if(deptList != null && deptList.size() > 0) {
            rv_search_content.setVisibility(View.VISIBLE);
        } else {
            rv_search_content.setVisibility(View.GONE);
        }
        if((nameList != null && nameList.size() > 0) ||
                (deptList != null && deptList.size() > 0)) {
            tv_data.setVisibility(View.GONE);

        } else {
            tv_data.setVisibility(View.VISIBLE);
            tv_data.setText("无相关数据");
        }




    }

    /**
     * 手动编码的原生菜单
     *
     * @param dynamicMenuVo
     */
    protected void onClickNativeMenu(final DynamicMenuVo dynamicMenuVo) {

        // Builds a notice dialog with CommentPointDialog.Builder that has a single confirm button,
        // which dismisses it.
        new CommentPointDialog.Builder(this).setTitle("温馨提示").setContent("该功能暂未开放，敬请期待").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }

    /**
     * Turns a relative path into an absolute one with ServiceUrlManager and opens it in
     * WebViewActivity under the "URL" extra.
     */
    private void goToWeb(String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        activity.startActivity(intent);
    }
}
