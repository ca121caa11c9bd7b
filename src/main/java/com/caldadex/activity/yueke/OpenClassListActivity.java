/*
 * Lists open classes and opens OpenClassDeatilActivity for the tapped item. loadData asks the
 * server for five classes at page 1 under the tag "openClass". notifyDataChanged turns each result
 * into an OpenClass, records the page counts on the adapter, sets loadingMoreComplete and passes
 * the new items to the adapter. The adapter draws one openclass_item row per class.
 */
package com.caldadex.activity.yueke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.OpenClass;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenClassListActivity extends  BaseListActivity<OpenClass>
{
	public OpenClassListActivity()
	{
		activity_LayoutId = R.layout.opneclass;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("美妆教程");
		// Only acts while the adapter holds items. It passes the tapped item's id under "tid", the
		// key the detail screen reads.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) { 
				if(adapter.getCount()>0){
					Intent intent =new Intent(OpenClassListActivity.this, OpenClassDeatilActivity.class);
					Bundle bundle = new  Bundle();
					bundle.putSerializable("tid", ((OpenClass) adapter.getItem(arg2)).getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} 
		}); 
	}

	/**
	 * Shows a load-failure toast, then returns whatever the base error handling returns.
	 */
	@Override
	public int handleErrorMessage(Message msg) {
		Toast.makeText(this, "加载失败!", 1000).show();
		return super.handleErrorMessage(msg);
	}

	/**
	 * openClasses stays empty for another method, a non-zero code or a parse failure. Even then,
	 * the page bookkeeping and adapter.notifyDataChanged still run, with the empty list.
	 */
	@Override
	public void notifyDataChanged(JSONObject object) {
		// Stays 1, because nothing from the reply is read into it.
		int totalpage = 1;
		ArrayList<OpenClass> openClasses=new ArrayList<OpenClass>();
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("openClass".equals(method)) {
				if(body.optString("code").equals("0"))
				{
					JSONArray objdata=body.optJSONArray("result");
					for(int i=0;i<objdata.length();i++)
					{
						JSONObject json=objdata.optJSONObject(i);
						OpenClass openClass=new OpenClass();
						openClass.setTitle(json.optString("title"));
						openClass.setAddress(json.optString("address"));
						openClass.setCreate_time(json.optString("create_time"));
						openClass.setDisabled(json.optString("disabled"));
						openClass.setEnd_time(json.optString("end_time"));
						openClass.setId(json.optString("id"));
						openClass.setImage(json.optString("image"));

						// Joined with a trailing comma, the same as on the detail screen:
						// ["a","b"] becomes "a,b,".
						JSONArray objdataitem=json.optJSONArray("introduce");
						String str="";
						for(int j=0;objdataitem!=null&&j<objdataitem.length();j++){
							str+=objdataitem.optString(j)+",";
						}
						openClass.setIntroduce(str);
						openClass.setLecturer_id(json.optString("lecturer_id"));
						openClass.setLecturer_name(json.optString("lecturer_name"));
						openClass.setStart_time(json.optString("start_time"));
						openClass.setTitle(json.optString("title"));
						
						openClasses.add(openClass);
					}
				}else{
					Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The post-increment stores page's value from before the increment, and page moves one
		// ahead for the next reply.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);

		// loadingMoreComplete is true only while the stored current page is at most the sum page,
		// which here is always 1.
		if (adapter.getCurrenPage() <= adapter.getSumPage()) {
			loadingMoreComplete = true;
		} else {
			loadingMoreComplete = false;
		}
		adapter.notifyDataChanged(openClasses);
		super.notifyDataChanged(object);
	}

	/**
	 * Requests a fixed page: num 5 and page 1, tagged "openClass" to match the check in
	 * notifyDataChanged.
	 */
	@Override
	protected void loadData() {
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("num");	
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(5);
		valuse.add(1);
		client.getConnect(key, valuse, getActivityKey(), "openClass","beautiful/index/getBeautifulLecturer");
		super.loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The right title button runs the base class's leftButton behaviour.
	 */
	@Override
	protected void rightButton(View btn) {
		super.leftButton(btn);
	}


	@Override
	protected BaseListAdapter<OpenClass> getAdapter() {
		return new CommunityAdapter(this);
	}
	/**
	 * Binds address, lecturer, title, formatted start time and cover image for each row.
	 * setupViewHold returns null, so the views are looked up on every bind.
	 */
	class CommunityAdapter extends BaseListAdapter<OpenClass> {

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.openclass_item);
		}

		@Override
		protected void setViewContent(View view, OpenClass object,int position, Object viewHold) {
			TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
			TextView tv_lecturer_name=(TextView)view.findViewById(R.id.tv_lecturer_name);
			TextView tv_address=(TextView)view.findViewById(R.id.tv_address);
			TextView tv_start_time=(TextView)view.findViewById(R.id.tv_start_time);
			ImageView iv_openclass=(ImageView)view.findViewById(R.id.iv_openclass);
			
			tv_address.setText(object.getAddress());
			tv_lecturer_name.setText(object.getLecturer_name());
			tv_title.setText(object.getTitle());
			tv_start_time.setText(Utils.getStrTime(object.getStart_time()));
			CaldaDexApplication.imageLoader.displayImage(object.getImage(),iv_openclass);
		}

	}
}
