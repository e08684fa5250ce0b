/*
 * Screen where typing in the top bar's search field asks the AMap input-tips service for place
 * suggestions and lists them, and tapping one hands it back to the caller. Each change to
 * non-blank text starts a new asynchronous query. Its reply comes back through onGetInputtips,
 * which refills the shared tip list and attaches a fresh adapter. Blank text empties the list and
 * hides the clear button. Selecting a row puts that Tip in the result intent and closes the
 * screen.
 */
package com.brinevik.mbank.app.android.location;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.widget.TopBarManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示
 */

public class InputTipsActivity extends YTBaseActivity implements Inputtips.InputtipsListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView mInputListView;
	private InputTipsAdapter mIntipAdapter;
	/**
	 * Rows shown in the list. It is created on the first successful reply, then cleared and
	 * refilled in place, and the adapter reads this same object.
	 */
	private List<Tip> mCurrentTipList;
	private View topBar;
	private TopBarManage topBarManage;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_input_tips;
	}

	@Override
	protected void initGui() {
		mInputListView = (ListView) findViewById(R.id.inputtip_list);
		topBar = (View) findViewById(R.id.topBar);
		topBarManage = new TopBarManage(this, topBar);
		topBarManage.setLeftButton("", true, view -> finish());
		topBarManage.setTopSearch(true, new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text made only of whitespace counts as empty, so it clears the results instead
				// of sending a query.
				if (!IsEmptyOrNullString(s.toString())) {
					InputtipsQuery inputquery = new InputtipsQuery(s.toString(), "");
					Inputtips inputTips = new Inputtips(getApplicationContext(), inputquery);
					inputTips.setInputtipsListener(InputTipsActivity.this);
					// A request goes out on every keystroke, and each reply replaces whatever an
					// earlier one had shown.
					inputTips.requestInputtipsAsyn();
					topBarManage.getClearSearchBtn().setVisibility(View.VISIBLE);
				} else {
					// Covers text being cleared before any reply has arrived, when neither the
					// list nor the adapter exists yet.
					if (mIntipAdapter != null && mCurrentTipList != null) {
						mCurrentTipList.clear();
						mIntipAdapter.notifyDataSetChanged();
					}
					topBarManage.getClearSearchBtn().setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		resetTopBar(topBar);
	}

	@Override
	protected void initAction() {
		mInputListView.setOnItemClickListener(this);
	}

	/**
	 * True for null, for "", or for text such as "  " that trims to length 0.
	 */
	public static boolean IsEmptyOrNullString(String s) {
		return (s == null) || (s.trim().length() == 0);
	}

	private void initSearchView() {
	}

	/**
	 * 输入提示结果的回调
	 * @param tipList
	 * @param rCode
	 */
	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		if (rCode == 1000) {// 返回正确
			if (mCurrentTipList == null) {
				mCurrentTipList = new ArrayList<Tip>();
			} else {
				mCurrentTipList.clear();
			}
			List<String> listString = new ArrayList<String>();
			for (int i = 0; i < tipList.size(); i++) {
				listString.add(tipList.get(i).getName());
				// Tips without a point are dropped, so the list can be shorter than tipList; for
				// example, 5 tips of which 2 lack a point give 3 rows.
				if (tipList.get(i).getPoint() != null) {
					mCurrentTipList.add(tipList.get(i));
				}
			}
			// A new adapter is built over the same list object each time. Any code other than 1000
			// leaves the old rows in place.
			mIntipAdapter = new InputTipsAdapter(getApplicationContext(), mCurrentTipList);

			mInputListView.setAdapter(mIntipAdapter);
			mIntipAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		if (mCurrentTipList != null) {
			// The adapter is backed by mCurrentTipList, so the clicked position maps straight to
			// that list.
			final Tip tip = (Tip) arg0.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.putExtra("ExtraTip", tip);
			// The caller receives result code 101, with the chosen tip under the key "ExtraTip".
			setResult(101, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
