/*
 * Shows the details of one open class whose id arrives as the "tid" extra. loadData sends that id
 * under the method tag "getOpenClassInfo". notifyDataChanged builds an OpenClass from the reply's
 * result object, fills the title, lecturer, address and start-time views, and loads the cover
 * image. It also passes the introduce URLs to addJS, which writes them as IMG tags into the
 * WebView after the next layout pass of ly_map.
 */
package com.caldadex.activity.yueke;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.OpenClass;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenClassDeatilActivity extends BaseActivity
{
	OpenClass openClass=null;
	public OpenClassDeatilActivity(){
		activity_LayoutId = R.layout.openclass_detail;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Looks up the WebView and ly_map on each call, then waits for one global layout of ly_map
	 * before loading the page. The listener removes itself, so it runs once per call, and each URL
	 * becomes one IMG tag of height 100.
	 */
	@JavascriptInterface
	public void addJS(final  ArrayList<String> lists) {
		final WebView webview_evacuation=(WebView)findViewById(R.id.webView1); 
		final LinearLayout ly_map=(LinearLayout)findViewById(R.id.ly_map);

		ViewTreeObserver vto2 = ly_map.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ly_map.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int h = 100;
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("<HTML>");
				for (int i = 0; i < lists.size(); i++) {
					stringBuilder.append("<IMG src=\"" + lists.get(i) + "\"" + "width=100%" + "height=" + h + "/>" + "<r>");
				}
				webview_evacuation.loadDataWithBaseURL("", stringBuilder.toString(), "text/html", "utf-8", null);
				webview_evacuation.setSaveEnabled(true);
			}
		});
	}

	/**
	 * Reads "tid" from the extras, which must be present, and sends it as the only parameter with
	 * the tag "getOpenClassInfo".
	 */
	@Override
	protected void loadData() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		String tid=bundle.getString("tid");
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("tid");	
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(tid);
		client.getConnect(key, valuse, getActivityKey(), "getOpenClassInfo","beautiful/index/getBeautifulLecturer");
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("美妆教程详情");
	}

	/**
	 * Only a "getOpenClassInfo" reply is handled. With code "0" and a result object it fills the
	 * views; otherwise it shows the message toast. The base notifyDataChanged is called afterwards
	 * in every case, including a JSON parse failure.
	 */
	@Override
	public void notifyDataChanged(JSONObject object)
	{
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("getOpenClassInfo".equals(method)) {
				if(body.optString("code").equals("0")&&body.optJSONObject("result")!=null)
				{
					JSONObject json=body.optJSONObject("result");
					OpenClass openClass=new OpenClass();
					openClass.setTitle(json.optString("title"));
					openClass.setAddress(json.optString("address"));
					openClass.setCreate_time(json.optString("create_time"));
					openClass.setDisabled(json.optString("disabled"));
					openClass.setEnd_time(json.optString("end_time"));
					openClass.setId(json.optString("id"));
					openClass.setImage(json.optString("image"));

					// The introduce URLs are joined with a trailing comma and split again below.
					// For example, ["a","b"] becomes "a,b,", which splits back to ["a","b"]
					// because split drops trailing empty strings. A class without the array gives "".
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

					TextView tv_title=(TextView)findViewById(R.id.tv_title);
					TextView tv_lecturer_name=(TextView)findViewById(R.id.tv_lecturer_name);
					TextView tv_address=(TextView)findViewById(R.id.tv_address);
					TextView tv_start_time=(TextView)findViewById(R.id.tv_start_time);
					ImageView iv_openclass=(ImageView)findViewById(R.id.iv_openclass);
					ArrayList<String> lists=new ArrayList<String>();
					// Splitting the joined string restores the URL list. An empty introduce string
					// splits into a single empty string, so addJS then receives one empty URL.
					String strUrl[]=openClass.getIntroduce().split(",");
					for(int i=0;i<strUrl.length;i++){
						lists.add(strUrl[i]);
					}
					addJS(lists);
					tv_address.setText(openClass.getAddress());
					tv_lecturer_name.setText(openClass.getLecturer_name());
					tv_title.setText(openClass.getTitle());
					// The raw start_time string is formatted by Utils.getStrTime before display.
					tv_start_time.setText(Utils.getStrTime(openClass.getStart_time()));
					CaldaDexApplication.imageLoader.displayImage(openClass.getImage(),iv_openclass);
				}else{
					// A non-zero code, or a reply without the class, shows the server's message and
					// puts nothing into the views.
					Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}

}
