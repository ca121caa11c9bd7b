/*
 * Shows the signed-in user's own page with two lists: the schools returned for this account and a
 * ranking of lecturers by booking count. loadData sends both requests through the shared client
 * under getActivityKey(). Each reply comes back through notifyDataChanged, which picks a branch by
 * its "method" field, fills listschools or lecturerBookRanks and refreshes the matching adapter.
 * That handler relies on the adapters and no-data views created in initView. The top-right button
 * logs out, and a result of 200 from the update screen reloads the school list.
 */
package com.caldadex.liaisonmanger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.CalendarActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.LecturerBookRank;
import com.caldadex.activity.mode.Schools;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiaisonManagerActivity extends BaseActivity {
	
	/**
	 * Backing data for XiaoQuAdapter; emptied and refilled on each getMyLecturerSchool reply.
	 */
	ArrayList<Schools> listschools=new ArrayList<Schools>();
	/**
	 * Backing data for PanHangAdapter; rows stay in the order the server sent, and a row's
	 * position is its shown rank.
	 */
	ArrayList<LecturerBookRank> lecturerBookRanks=new ArrayList<LecturerBookRank>();
	
	MyListView xzhuang_list_xiaoqu,xzhuang_list_jiedan;
	XiaoQuAdapter adapter;
	PanHangAdapter hangAdapter;
	ScrollView scrollView1;
	/**
	 * Hidden once their list gets a row; this class only ever hides them.
	 */
	TextView tv_nodata,tv_nodatapaihang;
	/**
	 * Runs before onCreate, so the layout id is already in the inherited field when the base class
	 * starts up.
	 */
	public LiaisonManagerActivity() {
		activity_LayoutId=R.layout.liaisonmanager;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void rightButton(View btn) {
		if(CaldaDexApplication.getUsers()!=null){
			ArrayList<Object> key=new ArrayList<Object>();
			key.add("user");
			ArrayList<Object> valuse=new ArrayList<Object>();
			valuse.add(Utils.getFromSP(CaldaDexApplication.getContext(), Users.class.getSimpleName(), Users.class.getSimpleName()));
			if(CaldaDexApplication.getUsers().getRole().equals("1")){
				client.getConnect(key, valuse,  
						CaldaDexApplication.getContext().toString(), "unbind", "beautiful/index/push");
			}else{
				client.getConnect(key, valuse,  
						CaldaDexApplication.getContext().toString(), "unbindLecturer", "beautiful/index/push");
			}
		}
		// Removes the stored user from shared preferences, from the private file named after
		// Users, and from memory, in that order.
		Utils.deleteToSP(LiaisonManagerActivity.this, Users.class.getSimpleName());
		deleteFile(Users.class.getSimpleName());
		CaldaDexApplication.setUsers(null);
		// Asks the application to finish its activities, then closes this one.
		CaldaDexApplication.getApplication().finshActivity();
		super.onBackPressed();
	}
	public void classList(View v){
		startActivity(new Intent(LiaisonManagerActivity.this,CalendarActivity.class));
	}
	public void update(View v){
		// Request code 200 is the one onActivityResult checks for.
		startActivityForResult(new Intent(LiaisonManagerActivity.this,UpdateLiaisonManagerActivity.class),200);
	}
	public void orderYueke(View v){
		startActivity(new Intent(LiaisonManagerActivity.this,LiaisonOrdersListActivity.class));
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must be 200. Only the school list is fetched
		// again; the ranking is left as it is.
		if(requestCode==200&&resultCode==200){
			ArrayList<Object> key=new ArrayList<Object>();
			key.add("user");
			ArrayList<Object> valuse=new ArrayList<Object>();
			valuse.add(Utils.getFromSP(LiaisonManagerActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
			
			client.getConnect(key, valuse,  
					getActivityKey(), "getMyLecturerSchool", "beautiful/index/lecturer");
			
		}
	}
	@Override
	protected void loadData() {
		
		// One pair of parallel key and value lists serves both requests. The i-th key names the
		// i-th value, here the user string read from shared preferences.
		ArrayList<Object> key=new ArrayList<Object>();
		key.add("user");
		ArrayList<Object> valuse=new ArrayList<Object>();
		valuse.add(Utils.getFromSP(LiaisonManagerActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
		
		client.getConnect(key, valuse,  
				getActivityKey(), "getMyLecturerSchool", "beautiful/index/lecturer");
		client.getConnect(key, valuse,  
				getActivityKey(), "lecturerBookRank", "beautiful/index/lecturer");
	}
	@Override
	public void notifyDataChanged(JSONObject object) {
		JSONObject body;
		try {
			// The body arrives as a JSON string inside the reply. If it cannot be parsed, the
			// catch below skips both branches, but super is still called.
			body = new JSONObject(object.optString("body"));
			if (body != null) {
				String method = object.optString("method");
				if ("getMyLecturerSchool".equals(method)) {
					// The list is cleared before the code check, and the adapter is told at once, so
					// a failed reply leaves an empty list on screen, not rows that are gone.
					listschools.clear();
					adapter.notifyDataSetChanged();
					// Only code "0" fills the list. Any other code leaves it empty after the clear
					// above.
					if(body.optString("code").equals("0")){
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							Schools data = new Schools();
							// The server's region_name is stored through setRegion_id2.
							data.setId(json.optString("lecturer_id"));
							data.setRegion_id2(json.optString("region_name"));
							data.setSchool(json.optString("school"));
							listschools.add(data);
						}
						if(listschools.size()>0){
							tv_nodata.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				} else if ("lecturerBookRank".equals(method)) {
					// Each successful reply appends rows to the list. For example, two results
					// make ranks 1 and 2.
					if(body.optString("code").equals("0")){
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							LecturerBookRank data = new LecturerBookRank();
							data.setLecturer_name(json.optString("lecturer_name"));
							// The server's "count" field becomes num, kept as a string.
							data.setNum(json.optString("count"));
							lecturerBookRanks.add(data);
						}
						if(lecturerBookRanks.size()>0){
							tv_nodatapaihang.setVisibility(View.GONE);
						}
						hangAdapter.notifyDataSetChanged();
					}
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base class gets every reply after this class's own handling, whatever the outcome.
		super.notifyDataChanged(object);
    }
	@Override
	protected void initView() {
		super.initView();
		setTitleText("我的");
		((Button)findViewById(R.id.btn_top_right)).setText("退出");
		scrollView1=(ScrollView)findViewById(R.id.scrollView1);
		// Starts the page scrolled to the top.
		scrollView1.smoothScrollTo(0, 0);
		tv_nodata=(TextView)findViewById(R.id.tv_nodata);
		tv_nodatapaihang=(TextView)findViewById(R.id.tv_nodatapaihang);
		xzhuang_list_xiaoqu=(MyListView)findViewById(R.id.xzhuang_list_xiaoqu);
		xzhuang_list_jiedan=(MyListView)findViewById(R.id.xzhuang_list_jiedan);
		
		adapter=new XiaoQuAdapter();
		hangAdapter=new PanHangAdapter();
		
		xzhuang_list_xiaoqu.setDivider(null);
		xzhuang_list_jiedan.setDivider(null);
		
		xzhuang_list_xiaoqu.setAdapter(adapter);
		xzhuang_list_jiedan.setAdapter(hangAdapter);
		
	}
	/**
	 * Each row shows only the school name. Rows are inflated afresh on every call, ignoring
	 * convertView; getItem and getItemId return placeholders.
	 */
	class XiaoQuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listschools.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=LayoutInflater.from(LiaisonManagerActivity.this).inflate(R.layout.lay_txt, null);
			TextView tv_txt=(TextView)v.findViewById(R.id.tv_txt);
			tv_txt.setTextColor(getResources().getColor(R.color.txt_black));
			tv_txt.setText(listschools.get(position).getSchool());
			return v;
		}
		
	}
	/**
	 * Ranking rows. The number shown is position+1, even positions get the paihang_bg background
	 * and odd positions get white. Positions 0 to 2 get their own badge drawable with white text.
	 * For example, position 0 shows "1" on paihang_icon_1, and position 3 shows "4" in black on
	 * paihang_icon_0.
	 */
	class PanHangAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return lecturerBookRanks.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=LayoutInflater.from(LiaisonManagerActivity.this).inflate(R.layout.yueke_paihang_item, null);
			TextView tv_name=(TextView)v.findViewById(R.id.tv_name);
			TextView tv_count=(TextView)v.findViewById(R.id.tv_count);
			TextView tv_no=(TextView)v.findViewById(R.id.tv_no);
			tv_no.setText((position+1)+"");
			tv_name.setText(lecturerBookRanks.get(position).getLecturer_name());
			tv_count.setText(lecturerBookRanks.get(position).getNum()+"");
			tv_count.setTextColor(getResources().getColor(R.color.paihang_txt));
			if(position%2==0){
				v.setBackgroundColor(getResources().getColor(R.color.paihang_bg));
			}else{
				v.setBackgroundColor(getResources().getColor(R.color.txt_white));
			}
			if(position==0){
				tv_no.setTextColor(getResources().getColor(R.color.txt_white));
				tv_no.setBackgroundResource(R.drawable.paihang_icon_1);
			}else if(position==1){
				tv_no.setTextColor(getResources().getColor(R.color.txt_white));
				tv_no.setBackgroundResource(R.drawable.paihang_icon_2);
			}else if(position==2){
				tv_no.setTextColor(getResources().getColor(R.color.txt_white));
				tv_no.setBackgroundResource(R.drawable.paihang_icon_3);
			}else{
				tv_no.setTextColor(getResources().getColor(R.color.txt_black));
				tv_no.setBackgroundResource(R.drawable.paihang_icon_0);
			}
			return v;
		}
		
	}
}
