/*
 * Shows a teacher's earnings summary: the total, today's and yesterday's amounts, and a class
 * count. loadData requests getTeacherMoney, and notifyDataChanged fills the four fields from the
 * reply and keeps the total. Tapping the class row opens the orders list, and orderRoyalty opens
 * OrderRoyaltyActivity with that total as an extra. The right button logs out by sending a
 * push-unbind request and then clearing the stored user and finishing activities.
 */
package com.caldadex.teacher;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMainActivity extends BaseActivity  {

	public TeacherMainActivity() {
		activity_LayoutId = R.layout.teacher_xiaojinku;
	}

	@Override
	protected void rightButton(View btn) {

		if (CaldaDexApplication.getUsers() != null) {
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");

			ArrayList<Object> valuse = new ArrayList<Object>();
			// The user value is read from shared preferences here, before deleteToSP removes it
			// further down, so this order must be kept.
			valuse.add(Utils.getFromSP(CaldaDexApplication.getContext(),
					Users.class.getSimpleName(), Users.class.getSimpleName()));

			// Role "1" unbinds through "unbind", and every other role through "unbindLecturer".
			if (CaldaDexApplication.getUsers().getRole().equals("1")) {
				client.getConnect(key, valuse, CaldaDexApplication
						.getContext().toString(), "unbind",
						"beautiful/index/push");
			} else {
				client.getConnect(key, valuse, CaldaDexApplication
						.getContext().toString(), "unbindLecturer",
						"beautiful/index/push");
			}
		}

		Utils.deleteToSP(TeacherMainActivity.this, Users.class.getSimpleName());
		deleteFile(Users.class.getSimpleName());
		CaldaDexApplication.setUsers(null);
		CaldaDexApplication.getApplication().finshActivity();

		super.onBackPressed();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("小金库");

		((Button) findViewById(R.id.btn_top_right)).setText("退出");
		relative_class = (RelativeLayout) findViewById(R.id.relative_class);

		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_yesterday = (TextView) findViewById(R.id.tv_yesterday);
		tv_classnum = (TextView) findViewById(R.id.tv_classnum);
		relative_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(TeacherMainActivity.this,
						TeacherOrdersListActivity.class));
			}
		});
	}

	TextView tv_today, tv_total, tv_yesterday, tv_classnum;
	RelativeLayout relative_class;

	public void orderRoyalty(View v) {
		startActivity(new Intent(this, OrderRoyaltyActivity.class).putExtra(
				"total", total));
	}

	/**
	 * Stays "0.0" until a getTeacherMoney reply arrives, so opening the royalty screen before that
	 * passes "0.0".
	 */
	String total = "0.0";

	@Override
	protected void loadData() {
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");

		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(Utils.getFromSP(TeacherMainActivity.this,
				Users.class.getSimpleName(), Users.class.getSimpleName()));
		client.getConnect(key, valuse, getActivityKey(), "getTeacherMoney",
				"beautiful/index/lecturer");
		super.loadData();
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		JSONObject body;
		try {
			body = new JSONObject(object.optString("body"));
			String method = object.optString("method", "");
			if (body != null && "getTeacherMoney".equals(method)
					&& body.optString("code").equals("0")) {
				JSONObject json = body.optJSONObject("result");

				// Missing amounts fall back to "0.00", and a missing class count falls back to
				// "0".
				total = json.optString("total", "0.00");
				tv_total.setText("￥ " + total);
				tv_today
						.setText("￥ " + json.optString("today", "0.00") + "");
				tv_yesterday.setText("￥ " + json.optString("yesterday", "0.00"));
				tv_classnum.setText(json.optString("num", "0"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}

}
