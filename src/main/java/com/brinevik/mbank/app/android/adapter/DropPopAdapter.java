/*
 * Fills a drop-down list in which each row shows one name chosen by the item's runtime type: a
 * department name, a group name or an employee name. It uses the items list and context inherited
 * from YTBaseAdapter and reuses a recycled row when one is passed in.
 */
package com.brinevik.mbank.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.schedule.DeptQueryList;
import com.brinevik.mbank.app.android.entity.schedule.GroupQueryList;
import com.brinevik.mbank.app.android.entity.schedule.MemberQueryList;

public class DropPopAdapter extends YTBaseAdapter {
	private TextView tv;

	public DropPopAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pop_select, null);
		}

		tv = (TextView) convertView.findViewById(R.id.tv_pop_item);

		// An item of any other type sets no text, so a recycled row keeps what it showed before.
		if (items.get(position) instanceof DeptQueryList.DeptMessage){
			DeptQueryList.DeptMessage deptMessage = (DeptQueryList.DeptMessage)items.get(position);
			tv.setText(deptMessage.getDEPT_NAME());
		}else if (items.get(position) instanceof GroupQueryList.GroupMessage){
			GroupQueryList.GroupMessage groupMessage = (GroupQueryList.GroupMessage)items.get(position);
			tv.setText(groupMessage.getGROUP_NAME());
		}else if (items.get(position) instanceof MemberQueryList.MemberMessage){
			MemberQueryList.MemberMessage memberMessage = (MemberQueryList.MemberMessage)items.get(position);
			tv.setText(memberMessage.getEMPLOYEE_NAME());
		}

		return convertView;
	}

}
