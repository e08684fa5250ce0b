/*
 * Binds place-suggestion tips to list rows, each row showing the tip's name and, beneath it, its
 * district followed by its address. Each row view keeps a holder in its tag, so the two text views
 * are looked up only when a row is first inflated and reused views skip that lookup. The list is
 * kept by reference, so changes the owner makes to it appear after notifyDataSetChanged.
 */
package com.brinevik.mbank.app.android.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.brinevik.mbank.app.R;

import java.util.List;

/**
 * POI搜索结果列表Adapter
 */
public class InputTipsAdapter extends BaseAdapter{
	private Context mContext;
	private List<Tip> mListTips;

	public InputTipsAdapter(Context context, List<Tip> list)  {
		this.mContext = context;
		this.mListTips = list;
	}

	@Override
	public int getCount() {
		if (mListTips != null) {
			return mListTips.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mListTips != null) {
			return mListTips.get(position);
		}
		return null;
	}



	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids do not stay with a tip when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_holder_result, null);
			holder.mName = (TextView)convertView.findViewById(R.id.text_title);
			holder.mAddress = (TextView)convertView.findViewById(R.id.text_title_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mListTips==null){
			return convertView;
		}

		// Only tips that carry a point are filled in, and the activity passes only such tips.
		if(mListTips.get(position).getPoint()!=null){
			holder.mName.setText(mListTips.get(position).getName());
			// District and address are joined with no separator. The second line is hidden when
			// the joined text is empty.
			String strAddress = mListTips.get(position).getDistrict() + mListTips.get(position).getAddress();
			if (strAddress != null&&!strAddress.equals("")) {
				holder.mAddress.setVisibility(View.VISIBLE);
				holder.mAddress.setText(strAddress);
			} else {
				holder.mAddress.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder{
		TextView mName;
		TextView mAddress;
	}

}
