/*
 * Collects a free-trial application (memo, name, phone, gender, shipping address and a
 * province/city/area choice) and submits it to the server. At start a background thread reads the
 * cached region list, and the main-thread handler either hides the progress view or asks the
 * server for the list, which notifyDataChanged parses and caches. The three pickers filter that
 * one flat list by parent id, and choosing a higher level clears the levels below it. Submitting
 * checks the fields in a fixed order and shakes the first bad one; otherwise it posts the form,
 * and a success reply closes the screen with result 200.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Citys;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TryOutApplyforActivity extends BaseActivity {

	EditText ed_memo,ed_name,ed_mobile,ed_ship_addr;
	LinearLayout linear_gender_m,linear_gender_w;
	Button btn_province,btn_city,btn_area;
	/**
	 * Flat region list that all three pickers filter. It is filled from the local cache or from
	 * the getAreaList reply.
	 */
	ArrayList<Citys> lists = new ArrayList<Citys>();
	ArrayList<Citys> province = new ArrayList<Citys>();
	ArrayList<Citys> city = new ArrayList<Citys>();
	ArrayList<Citys> area = new ArrayList<Citys>();
	/**
	 * An empty string means nothing is chosen yet; submitTryout, city and area test for exactly
	 * "".
	 */
	String provinceid = "";
	String cityid = "";
	String areaid = "";
	String good_id = "";
	String goodsname= "";
	String trial_id = "";
	/**
	 * "0" matches the linear_gender_w handler, so that option is the default until the user taps
	 * the other one.
	 */
	String gender = "0";
	TextView tv_m,tv_w,tv_goodsname;
	Animation shake;
	{
		// Set in an instance initializer so the layout id is in place during construction, before
		// any lifecycle method runs.
		activity_LayoutId = R.layout.witer_tryout;
	}
	@Override
	protected void initView() {
		
		super.initView();
		setTitleText("免费申请");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		Intent intent = getIntent();
		// getExtras returns null for an intent without extras, so callers must supply trial_id,
		// goodsname and goodid or this line throws.
		trial_id = intent.getExtras().getString("trial_id");
		goodsname = intent.getExtras().getString("goodsname");
		good_id = intent.getExtras().getString("goodid");
		btn_province = (Button)findViewById(R.id.btn_province);
		btn_city = (Button)findViewById(R.id.btn_city);
		btn_area = (Button)findViewById(R.id.btn_area);
		tv_m = (TextView)findViewById(R.id.tv_m);
		tv_w = (TextView)findViewById(R.id.tv_w);
		tv_goodsname = (TextView)findViewById(R.id.tv_goodsname);
		ed_memo = (EditText)findViewById(R.id.ed_memo);
		ed_name = (EditText)findViewById(R.id.ed_name);
		ed_mobile = (EditText)findViewById(R.id.ed_mobile);
		ed_ship_addr = (EditText)findViewById(R.id.ed_ship_addr);
		linear_gender_m = (LinearLayout)findViewById(R.id.linear_gender_m);
		linear_gender_w = (LinearLayout)findViewById(R.id.linear_gender_w);
		linear_gender_m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gender = "1";
				linear_gender_m.setBackgroundColor(getResources().getColor(R.color.txt_pink));
				linear_gender_w.setBackgroundColor(getResources().getColor(R.color.txt_white));
				tv_m.setTextColor(getResources().getColor(R.color.txt_white));
				tv_w.setTextColor(getResources().getColor(R.color.txt_black));
			}
		});
		linear_gender_w.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gender = "0";
				linear_gender_m.setBackgroundColor(getResources().getColor(R.color.txt_white));
				linear_gender_w.setBackgroundColor(getResources().getColor(R.color.txt_pink));
				tv_m.setTextColor(getResources().getColor(R.color.txt_black));
				tv_w.setTextColor(getResources().getColor(R.color.txt_white));
			}
		});
		tv_goodsname.setText(goodsname);
		
		// The cache is read off the main thread. The empty message then moves the decision back to
		// the handler's thread, where UI calls are allowed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Utils.loadDataFromLocate(TryOutApplyforActivity.this,Citys.class.getSimpleName()) != null) {
					lists = (ArrayList<Citys>) Utils.loadDataFromLocate(TryOutApplyforActivity.this,Citys.class.getSimpleName());
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * A Handler built without a Looper binds to the thread that creates it, which is the one
	 * constructing the activity.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// A non-empty cache just hides the progress view. An empty one triggers a getAreaList
			// request, which notifyDataChanged answers.
			if (lists!=null&&lists.size()>0){
				cancelFullProgressView();
			}else {
				client.getConnect(null,null, getActivityKey(),
				"getAreaList", "cas/index/login");
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 申请
	 */
	public void submitTryout(View v){
		ed_memo = (EditText) findViewById(R.id.ed_memo);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_mobile = (EditText) findViewById(R.id.ed_mobile);
		ed_ship_addr = (EditText) findViewById(R.id.ed_ship_addr);
		// Only the first failing check shakes its view and nothing is sent; later fields are not
		// examined until earlier ones pass.
		if (ed_memo.getText().toString().length()==0){
			ed_memo.startAnimation(shake);
		} else if (ed_name.getText().toString().length()==0){
			ed_name.startAnimation(shake);
		} else if (ed_mobile.getText().toString().length()==0||!Utils.matchPhone(ed_mobile.getText().toString())){
			ed_mobile.startAnimation(shake);
		}else if (ed_ship_addr.getText().toString().length()==0|| Utils.isNumeric(ed_ship_addr.getText().toString())){
			ed_ship_addr.startAnimation(shake);
		} else if (provinceid.equals("")){
			btn_province.startAnimation(shake);
		}else if (cityid.equals("")){
			btn_city.startAnimation(shake);
		}else if (areaid.equals("")){
			btn_area.startAnimation(shake);
		}else {
			// The dialog is dismissed either by the toApply branch of notifyDataChanged or by
			// handleErrorMessage.
			LoadingDialog.ShowLoading(this);
			JSONObject json = new JSONObject();
			try {
				json.put("trial_id", trial_id);
				json.put("memo", ed_memo.getText().toString());
				json.put("name", ed_name.getText().toString());
				json.put("mobile", ed_mobile.getText().toString());
				json.put("gender", gender);
				json.put("ship_addr", ed_ship_addr.getText().toString());
				json.put("province_id", provinceid);
				json.put("city_id", cityid);
				json.put("area_id", areaid);
				json.put("good_id", good_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Keys and values pair up by index: "user" gets the stored Users string from shared
			// preferences, and "params" gets the form JSON.
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");
			key.add("params");
			ArrayList<Object> valuse = new ArrayList<Object>();
			valuse.add(Utils.getFromSP(this,Users.class.getSimpleName(),Users.class.getSimpleName()));
			valuse.add(json.toString());
			client.getConnect(key,valuse, getActivityKey(),
					"toApply", "trial/index/index");
		}
	}
	/**
	 * 省份
	 */
	public void province(View v){
		province.clear();
		for (int i=0;i<lists.size();i++){
			// Top-level regions are the entries whose pid is "0".
			if (lists.get(i).getPid().equals("0")){
				province.add(lists.get(i));
			}
		}
		String[] provinceS = new String[province.size()];
		for (int j=0;j<province.size();j++){
			provinceS[j] = province.get(j).getRegion_name();
		}

		new AlertDialog.Builder(this).setTitle("请选择类型")
		.setItems(provinceS, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					// A new province invalidates the city and area, which are its children, so
					// both ids and labels are reset.
					provinceid = province.get(which).getId();
					btn_province.setText(province.get(which).getRegion_name());
					cityid = "";
					btn_city.setText("");
				    areaid = "";
					btn_area.setText("");
					dialog.dismiss();
				} }).show();
	}
	/**
	 * 市区
	 */
	public void city(View v){
		// Cities can only be listed once a province id exists to match against pid.
		if (provinceid.equals("")){
			btn_province.startAnimation(shake);
		}else {
			city.clear();
			for (int i=0;i<lists.size();i++){
				// For example, with provinceid "5", only entries whose pid is "5" appear as
				// cities.
				if (lists.get(i).getPid().equals(provinceid)){
					city.add(lists.get(i));
				}
			}
			String[] cityS = new String[city.size()];
			for (int j=0;j<city.size();j++){
				cityS[j] = city.get(j).getRegion_name();
			}

			new AlertDialog.Builder(this).setTitle("请选择类型")
					.setItems(cityS, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							cityid = city.get(which).getId();
							btn_city.setText(city.get(which).getRegion_name());
							areaid = "";
							btn_area.setText("");
							dialog.dismiss();
						} }).show();
		}
	}
	/**
	 * 地区
	 */
	public void area(View v){
		// Both higher levels must be chosen; the first missing one is shaken.
		if (provinceid.equals("")){
			btn_province.startAnimation(shake);
		}else if (cityid.equals("")){
			btn_city.startAnimation(shake);
		}else {
			area.clear();
			for (int i=0;i<lists.size();i++){
				if (lists.get(i).getPid().equals(cityid)){
					area.add(lists.get(i));
				}
			}
			String[] areaS = new String[area.size()];
			for (int j=0;j<area.size();j++){
				areaS[j] = area.get(j).getRegion_name();
			}

			new AlertDialog.Builder(this).setTitle("请选择类型")
					.setItems(areaS, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							areaid = area.get(which).getId();
							btn_area.setText(area.get(which).getRegion_name());
							dialog.dismiss();
						} }).show();
		}
	}
	@Override
	public void notifyDataChanged(JSONObject object) {
		try {
			// The reply's body arrives as a JSON string, so it is parsed separately from the
			// envelope that carries method.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("getAreaList".equals(method)){
				// Code "0" marks success. Each result element becomes a Citys appended to lists,
				// and the whole list is then written to the cache on a background thread so later
				// openings skip the request.
				if (body != null && body.optString("code").equals("0")) {
					JSONArray objdata = body.getJSONArray("result");
					for (int i = 0; i < objdata.length(); i++) {
						JSONObject json = objdata.optJSONObject(i);
						Citys c = new Citys();
						c.setRegion_name(json.optString("region_name"));
						c.setId(json.optString("id"));
						c.setPid(json.optString("pid"));
						lists.add(c);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							Utils.saveDataToLocate(TryOutApplyforActivity.this.getApplicationContext(),Citys.class.getSimpleName(), lists);
						}
					}).start();
				}
			}else if ("toApply".equals(method)){//申请
				LoadingDialog.DissLoading(this);
				if (body != null){
					if (body.optString("code").equals("0")) {
						Toast.makeText(this,body.optString("message"),Toast.LENGTH_LONG).show();
						// Result 200 tells the caller the application went through;
						// super.onBackPressed then closes this screen.
						setResult(200);
						super.onBackPressed();
					}else {
						Toast.makeText(this,body.optString("message"),Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure the loading dialog is still dismissed, so a broken toApply reply
			// does not leave it on screen.
			LoadingDialog.DissLoading(this);
		}
		super.notifyDataChanged(object);
	}

	@Override
	public int handleErrorMessage(Message msg) {
		// Transport errors also end the loading dialog opened by submitTryout.
		LoadingDialog.DissLoading(this);
		return super.handleErrorMessage(msg);
	}
}
