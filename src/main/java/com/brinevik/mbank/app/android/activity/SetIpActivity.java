/*
 * Settings screen for viewing and changing the service, resource and collect base addresses.
 * initData fills the three fields from ServiceUrlManager. The preset text views overwrite only the
 * service field with fixed addresses. The update button passes all three trimmed values to
 * Constans.updateServerUrl, echoes the service value in a toast and closes the screen. A separate
 * button throws an exception deliberately for testing.
 */
package com.brinevik.mbank.app.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.utils.ToastTools;

public class SetIpActivity extends YTBaseActivity implements View.OnClickListener{

    /**
     * Saves the three address fields and then closes the screen.
     */
    private Button btUpdate;// 更新
    private Button btnError;// 异常测试
    private ImageView ivBack;// 返回
    private TextView tvTitle;
    private EditText etServiceUrl;// 服务IP
    private EditText etResourceUrl;// 资源IP
    private EditText etCollectUrl;// 采集IP
    /**
     * Each of these four preset labels fills the service address field with a fixed value when
     * tapped.
     */
    private TextView tvTest;// 测试
    private TextView tvTest2;// 测试
    private TextView tvTest3;// 测试
    private TextView tvTest4;// 测试

    private RelativeLayout title_bg_rl;
    @Override
    protected int getContentLayout() {
        return R.layout.setting;
    }

    @Override
    protected void initGui() {
        ivBack = (ImageView) findViewById(R.id.title_normal_iv_back);
        tvTitle = (TextView) findViewById(R.id.title_normal_tv_title);
        etServiceUrl = (EditText) findViewById(R.id.setting_et_service_url);
        etResourceUrl = (EditText) findViewById(R.id.setting_et_resource_url);
        etCollectUrl = (EditText) findViewById(R.id.setting_et_collect_url);
        btUpdate = (Button) findViewById(R.id.setting_bt_update);
        btnError = (Button) findViewById(R.id.setting_bt_error);
        title_bg_rl = (RelativeLayout) findViewById(R.id.title_bg_rl);


        resetTopBar(title_bg_rl);


        tvTest = (TextView) findViewById(R.id.tvIpTest);
        tvTest2 = (TextView) findViewById(R.id.tvIpTest2);
        tvTest3 = (TextView) findViewById(R.id.tvIpTest3);
        tvTest4 = (TextView) findViewById(R.id.tvIpTest4);

    }

    @Override
    protected void initAction() {
        ivBack.setOnClickListener(this);
        btUpdate.setOnClickListener(this);
        btnError.setOnClickListener(this);
        tvTest.setOnClickListener(this);
        tvTest2.setOnClickListener(this);
        tvTest3.setOnClickListener(this);
        tvTest4.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title comes from a string resource, and the fields are filled only after it is set.
        tvTitle.setText(R.string.ip_settings_btn_update);

        initInfo();

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each preset case replaces only the service URL
        // field and leaves the resource and collect fields as they are. The first and third
        // presets write the same address.
        switch (v.getId()) {
            // 返回
            case R.id.title_normal_iv_back:
                finish();
                break;
            // 修改IP
            case R.id.setting_bt_update:
                // The values are passed on before finish runs. Fields are only trimmed, so an
                // empty field is passed on as "".
                upadteInfo();
                finish();
                break;
            // 异常测试：故意触发空指针异常
            case R.id.setting_bt_error:
                String error = null;
                error.equals("");
                break;
            case R.id.tvIpTest:
                etServiceUrl.setText("http://172.16.251.19:8090/mbank");
                break;

            case R.id.tvIpTest2:
                etServiceUrl.setText("http://172.16.45.192:8090/mbank");
                break;

            case R.id.tvIpTest3:
                etServiceUrl.setText("http://172.16.251.19:8090/mbank");
                break;
            case R.id.tvIpTest4:
                etServiceUrl.setText("http://203.0.113.18:8088/mbank");
                break;

        }
    }


    // 更新IP
    private void upadteInfo() {
        String serviceUrl = etServiceUrl.getText().toString().trim();
        String resourceUrl = etResourceUrl.getText().toString().trim();
        String collectUrl = etCollectUrl.getText().toString().trim();
        // All three values go to Constans in a single call, while the toast echoes only the
        // service address, wrapped in square brackets.
        Constans.updateServerUrl(serviceUrl, resourceUrl, collectUrl);

        ToastTools.showShort(this,"["+serviceUrl +"]");
    }

    // 初始化数据
    private void initInfo() {
        // The fields start from the base URLs ServiceUrlManager currently returns, so pressing
        // update without edits passes the same values back to Constans.
        etServiceUrl.setText(ServiceUrlManager.getServiceBaseUrl());
        etResourceUrl.setText(ServiceUrlManager.getResourceBaseUrl());
        etCollectUrl.setText(ServiceUrlManager.getCollectBaseUrl());
    }

}
