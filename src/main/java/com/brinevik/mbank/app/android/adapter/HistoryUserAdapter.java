/*
 * Shows remembered user entries from the inherited items list, each passed through
 * StringTools.unShowTele before display, with a delete control on every row. Deleting calls
 * deleteItem, rebuilds the saved history from the items that remain, and writes it as Gson JSON to
 * shared preferences under the key "HistoricalUser".
 */
package com.brinevik.mbank.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.user.HistoryUserVo;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryUserAdapter extends YTBaseAdapter {

	private TextView tv;
	private RelativeLayout rLayout;

	public HistoryUserAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_login_pop_user, null);
		}
		tv = (TextView) convertView.findViewById(R.id.tvItemLoginPopLv);
		rLayout = (RelativeLayout) convertView
				.findViewById(R.id.ivItemRLayoutLoginPopLvDelete);

		// Items are expected to be Strings; the cast fails for any other type.
		tv.setText(StringTools.unShowTele((String) items.get(position)));
		rLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteItem(items.get(position));
				HistoryUserVo his = new HistoryUserVo();
				List<String> list = new ArrayList<String>();
				// When no item remains, an empty list is saved.
				if (items.size() > 0) {
					// Copies from the last item to the first, so the saved list is in the reverse
					// of the adapter's order.
					for (int i = items.size() - 1; i >= 0; i--) {
						list.add((String) items.get(i));
					}
				}
				his.setList(list);
				Gson gson=new Gson();

				SharedPreferenceUtil.setInfoToShared("HistoricalUser", gson.toJson(his));
			}
		});
		return convertView;
	}

}
