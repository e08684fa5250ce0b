/*
 * Renders news cards, each with an image, a title and a description, from HomeNewsVo items in the
 * inherited list. It uses the holder pattern: the first inflation stores a ViewHolder in the row's
 * tag, and later reuse reads it back. Image paths become absolute service URLs loaded by Universal
 * Image Loader. Tapping a card's jump area opens WebViewActivity on a hash-routed page path
 * carrying the item's NOTICE_ID.
 */
package com.brinevik.mbank.app.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.android.adapter.YTBaseAdapter;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.home.HomeNewsList;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeNewsAdapter extends YTBaseAdapter {

	/**
	 * Kept as an Activity because goToWeb starts an activity from it, which needs an Activity
	 * context when no extra task flags are set.
	 */
	private Activity activity;


	public HomeNewsAdapter(Activity context) {
		this.context = context;
		activity = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_news_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.iv_news = (ImageView) convertView
					.findViewById(R.id.iv_news);
			viewHolder.tv_news_title = (TextView) convertView
					.findViewById(R.id.tv_news_title);
			viewHolder.tv_news = (TextView) convertView
					.findViewById(R.id.tv_news);
			viewHolder.ll_news_jump = (LinearLayout)convertView
					.findViewById(R.id.ll_news_jump);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final HomeNewsList.HomeNewsVo homeNewsVo = (HomeNewsList.HomeNewsVo) getItem(position);
		viewHolder.tv_news_title.setText(homeNewsVo.getNOTICE_TITLE());
		viewHolder.tv_news.setText(homeNewsVo.getNOTICE_DESC());
		ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(homeNewsVo.getNOTICE_IMG()), viewHolder.iv_news);
		viewHolder.ll_news_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The path is made absolute here, and goToWeb runs the result through
				// getServiceAbsUrl again before putting it under the "URL" extra.
				goToWeb(ServiceUrlManager.getServiceAbsUrl("/page/android.html#page/hotNews/hotNews.html?isClickDetailFlag=ok&NOTICE_ID="+homeNewsVo.getNOTICE_ID()+""));
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_news;
		TextView tv_news_title;
		TextView tv_news;
		LinearLayout ll_news_jump;
	}

	private void goToWeb(String url){
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
		activity.startActivity(intent);
	}
}
