/*
 * Shows the user's trial applications, listing each item's goods name, reason, time and status.
 * notifyDataChanged parses only replies tagged "castryout" into Castryout objects and gives them
 * to the adapter along with page counters. loadData builds no request of its own here and only
 * delegates to the base class. The right button is labelled but does nothing.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.mode.Castryout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceOrderListActivity extends BaseListActivity<Castryout> {
	public ExperienceOrderListActivity() {
		activity_LayoutId = R.layout.mine_tryout_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();

		setTitleText("我的试用");
		((Button) findViewById(R.id.btn_top_right)).setText("审核中");

	}

	@Override
	protected void rightButton(View btn) {

	}

	/**
	 * Page counter for this screen; it starts at 1 and advances once per reply in
	 * notifyDataChanged.
	 */
	int page = 1;

	@Override
	protected void loadData() {

		
		// No keys or values are set up here; loading is left entirely to the base class.
		super.loadData();
	}

	@Override
	public void notifyDataChanged(JSONObject object) {

		ArrayList<Castryout> lists = new ArrayList<Castryout>();

		int totalpage = 1;
		try {
			JSONObject dataobj = new JSONObject(object.optString("body"));

			String method = object.optString("method");
			// Replies with any other method produce an empty list, but the page counter still
			// advances.
			if ("castryout".equals(method)) {
				if (null != dataobj) {
					if (dataobj.optString("code").equals("0")) {
						// A missing "page" field counts as a single page.
						totalpage = dataobj.optInt("page", 1);
						// A code of "0" with no "result" array throws JSONException, caught below.
						JSONArray objdata = dataobj.getJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject obj = objdata.optJSONObject(i);
							Castryout tiquan = new Castryout();
							tiquan.setTime(obj.optString("time"));
							tiquan.setGoodsid(obj.optString("goodsid"));
							tiquan.setGoodsname(obj.optString("goodsname"));
							tiquan.setReson(obj.optString("reson"));
							tiquan.setStatus(obj.optString("status"));
							lists.add(tiquan);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Example: a first reply with "page" 1 sets current 1 and sum 1, so 1 <= 1 keeps
		// loadingMoreComplete true. The next reply passes 2, and 2 > 1 clears it.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);

		if (adapter.getCurrenPage() <= adapter.getSumPage())
			loadingMoreComplete = true;
		else
			loadingMoreComplete = false;
		adapter.notifyDataChanged(lists);

		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<Castryout> getAdapter() {
		return new CommunityAdapter(this);
	}

	class CommunityAdapter extends BaseListAdapter<Castryout> {

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.mine_tryout_list_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		@Override
		protected void setViewContent(View view, final Castryout object,
				int position, Object viewHold) {

			TextView tv_goodsname = (TextView) view
					.findViewById(R.id.tv_goodsname);
			TextView tv_reson = (TextView) view.findViewById(R.id.tv_reson);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
			tv_goodsname.setText(object.getGoodsname());
			tv_reson.setText(object.getReson());
			tv_time.setText(object.getTime());
			// Status and reason appear exactly as the raw strings from the reply.
			tv_status.setText(object.getStatus());

		}
	}
}
