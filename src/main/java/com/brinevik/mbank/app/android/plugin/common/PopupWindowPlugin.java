/*
 * Turns a JSON array of name and func pairs into a bottom operator dialog. Choosing an entry sends
 * that entry's func string back through the response callback, and cancelling sends nothing. If
 * any item lacks either key, getString throws, parsing stops and no dialog appears.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.widget.OperatorDialog.OperatorDialog;
import com.brinevik.mbank.app.android.widget.OperatorDialog.WebOperatorVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部二级弹窗
 *
 */
public class PopupWindowPlugin extends YTBasePlugin {

	private final String PLUGIN_NAME = "showPopupWindow";

	public PopupWindowPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
		super(activity, bridge);
	}

	/**
	 * @param data JSON数组，每项包含name(方法描述)和func(方法名)
	 * @param responseCallback
	 */
	@Override
	public void execute(String data, final WVJBResponseCallback responseCallback) {
		try {
			List<WebOperatorVo> operatorVos = new ArrayList<WebOperatorVo>();
			JSONArray jsonArray = new JSONArray(data);
			// Entries keep the array's order, and an empty array yields an empty list.
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String name = jsonObject.getString("name");
				String func = jsonObject.getString("func");
				operatorVos.add(new WebOperatorVo(name, func));
			}
			/*弹出二级窗口*/
			OperatorDialog<WebOperatorVo> operatorDialog = new OperatorDialog<WebOperatorVo>(activity, operatorVos, new OperatorDialog.OperatorListener<WebOperatorVo>() {

				@Override
				public void onSelectOperator(WebOperatorVo operatorVo) {
					// Only the func value is returned to the page; the name is not.
					responseCallback.onCallback(operatorVo.getFunc());
				}

				@Override
				public void onCancel() {
				}
			});
			operatorDialog.showDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String pluginName() {
		return PLUGIN_NAME;
	}

}
