/*
 * Shows the courier tracking for one order: it reads the order number passed in, asks the server
 * for its tracking data, and lists each tracking step. initView stores the order number in
 * ordernum, and loadData sends it with the saved user record. The reply comes back through
 * notifyDataChanged tagged "trailInfo". That method fills the carrier and tracking-code labels,
 * copies each step into lists, and binds an inline adapter that reads lists directly.
 */
package com.caldadex.activity.mycenter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Express_info;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsInformationActivity extends BaseActivity {

	TextView tv_orderid, tv_express_com, tv_express_code;

	ArrayList<Express_info> lists = new ArrayList<Express_info>();

	String ordernum = "";

	{
		activity_LayoutId = R.layout.logisticsinformation;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("物流信息");
		// The launching intent must carry an "ordernum" extra; it becomes the request's order_id
		// and the label text.
		ordernum = getIntent().getExtras().getString("ordernum");

		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_express_com = (TextView) findViewById(R.id.tv_express_com);
		tv_express_code = (TextView) findViewById(R.id.tv_express_code);

		tv_orderid.setText(ordernum + "");

	}

	@Override
	protected void loadData() {
		LoadingDialog.ShowLoading(this);
		// Keys and values are built as parallel lists in the same order, so "order_id" lines up
		// with ordernum and "user" with the stored user record.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("order_id");
		key.add("user");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(ordernum);
		// Reads the user record that MemberCardJiHuoActivity saves to shared preferences under the
		// Users class's simple name, used both as file and key.
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
				Users.class.getSimpleName()));
		// "trailInfo" is the tag that notifyDataChanged matches to pick out this reply.
		client.getConnect(key, valuse, getActivityKey(), "trailInfo",
				"cas/index/login");
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		// The loading dialog is dismissed first, so it closes even when parsing below fails.
		LoadingDialog.DissLoading(this);
		try {
			// The body arrives as a JSON string inside the reply; if it cannot be parsed, a
			// JSONException skips straight to the catch.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("trailInfo".equals(method)) {
				if (body != null) {
					// A code of "0" is the success branch; any other code shows the server's
					// message instead.
					if (body.optString("code").equals("0")) {
						JSONObject ob = body.optJSONObject("result");
						// optString's fallback fills the label with a placeholder when the field
						// is absent.
						tv_express_com.setText(ob.optString("express_com",
								"暂无"));
						tv_express_code.setText(ob.optString("express_code",
								"暂无"));
						JSONArray objdata = ob.optJSONArray("express_info");

						// The null check in the loop condition ends the loop at once when the
						// reply has no express_info array.
						for (int i = 0; objdata != null && i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							Express_info express_info = new Express_info();
							express_info.setContext(json.optString("context"));
							express_info.setTime(json.optString("time"));
							lists.add(express_info);
						}

						// An empty step list, for example an array of length 0, gives a toast
						// instead of a list.
						if (lists != null && lists.size() > 0) {
							ListView xzhuang_list = (ListView) findViewById(R.id.xzhuang_list);
							xzhuang_list.setCacheColorHint(Color.TRANSPARENT);
							xzhuang_list.setAdapter(new BaseAdapter() {

								@Override
								public View getView(final int position,
										View convertView, ViewGroup parent) {
									// Each row is inflated fresh and filled from lists at the same
									// position, so row n shows step n's context and time.
									View v = LayoutInflater.from(
											LogisticsInformationActivity.this)
											.inflate(
													R.layout.express_info_item,
													null);
									TextView tv_context = (TextView) v
											.findViewById(R.id.tv_context);
									TextView tv_time = (TextView) v
											.findViewById(R.id.tv_time);

									tv_context.setText(lists.get(position)
											.getContext());
									tv_time.setText(lists.get(position)
											.getTime());

									return v;
								}

								@Override
								public long getItemId(int position) {
									return 0;
								}

								@Override
								public Object getItem(int position) {
									return null;
								}

								@Override
								public int getCount() {
									// The row count follows lists.size(), so every collected step
									// gets one row.
									return lists.size();
								}
							});
						} else {
							Toast.makeText(this, "暂无物流信息！", Toast.LENGTH_LONG)
									.show();
						}

					} else {
						Toast.makeText(this, body.optString("message"),
								Toast.LENGTH_LONG).show();
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base handler runs after this handling, and also after a parse error.
		super.notifyDataChanged(object);
	}

}
