/*
 * Shows the lesson introduction images for one class category in a WebView and leads on to the
 * booking screen. initView reads the category code and title from the launching intent. loadData
 * sends that code to the server under the method tag "getLesson", and notifyDataChanged picks out
 * the reply carrying the same tag. From a successful reply it gathers the image URLs in each
 * result's "introduce" array and hands them to addJS, which writes them as an HTML page into the
 * WebView once ly_map has been laid out. The two category handlers change class_type and reload,
 * and both the title button and submitNow open login first when no user is stored.
 */
package com.caldadex.activity.yueke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.Lesson;
import com.caldadex.activity.mycenter.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约一课
 */
public class LessonActivity extends BaseListActivity<Lesson> {

	/**
	 * Receives the generated image page; it is hidden whenever lay_nodata is shown and shown
	 * whenever lay_nodata is hidden.
	 */
	WebView webview_evacuation;
	LinearLayout ly_map;
	View lay_nodata;
	int page = 1;
	/**
	 * Category code sent to the server and passed on to YuekeSubmitActivity; initView replaces it
	 * with the intent extra, and the category click handlers overwrite it.
	 */
	String class_type = "";

	/**
	 * Chooses the layout resource through the inherited activity_LayoutId field.
	 */
	public LessonActivity() {
		activity_LayoutId = R.layout.lesson;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds an HTML page with one IMG tag per URL, at width 100% and height 100, and loads it
	 * into the WebView. The work waits for ly_map's next global layout pass, and the listener
	 * removes itself first so each call loads the page once; for two URLs the page holds two IMG
	 * tags in list order.
	 */
	@JavascriptInterface
	public void addJS(final ArrayList<String> lists) {
		ViewTreeObserver vto2 = ly_map.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						ly_map.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int h = 100;
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("<HTML>");
						for (int i = 0; i < lists.size(); i++) {
							stringBuilder.append("<IMG src=\"" + lists.get(i)
									+ "\"" + " width=100%" + " height=" + h
									+ "/>" + "<r>");
						}

						// The page is passed as a string with UTF-8 encoding and no history URL.
						webview_evacuation.loadDataWithBaseURL("",
								stringBuilder.toString(), "text/html", "utf-8",
								null);
						webview_evacuation.setSaveEnabled(true);
					}
				});
	}

	/**
	 * With no stored user this opens LoginActivity. Otherwise YuekeSubmitActivity opens with the
	 * current class_type, but only when showRolePopupWindow returns false for the given message.
	 */
	@Override
	protected void rightButton(View btn) {
		if (CaldaDexApplication.getUsers() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if(!CaldaDexApplication.getContext().showRolePopupWindow(contentView, "亲！请退出当前账号，注册学生账号进行约课体验。"))
			{
				startActivity(new Intent(this, YuekeSubmitActivity.class).putExtra(
						"class_type", class_type));
			}			
		}
	}
	/**
	 * Same flow as rightButton, taking the clicked View so a button in the page gives the same
	 * result as the title button.
	 */
	public void submitNow(View v)
	{
		if (CaldaDexApplication.getUsers() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if(!CaldaDexApplication.getContext().showRolePopupWindow(contentView, "亲！请退出当前账号，注册学生账号进行约课体验。"))
			{
				startActivity(new Intent(this, YuekeSubmitActivity.class)
				.putExtra("class_type", class_type));
			}			
		}
	}

	/**
	 * Sets the category code to "hfzn", retitles the screen and calls reloadata; caizhuangClick
	 * does the same with "czmj".
	 */
	public void hufuzhinanClick(View v) {
		class_type = "hfzn";
		setTitleText("护肤指南");
		reloadata();
	}

	public void caizhuangClick(View v) {
		class_type = "czmj";
		setTitleText("彩妆秘笈");
		reloadata();
	}

	/**
	 * getExtras is dereferenced directly, so launching this screen without extras throws a
	 * NullPointerException here.
	 */
	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		class_type = bundle.getString("class_type");
		String class_name = bundle.getString("class_name");
		setTitleText(class_name);

		((Button) findViewById(R.id.btn_top_right)).setText("约一课");

		lay_nodata = findViewById(R.id.lay_nodata);
		webview_evacuation = (WebView) findViewById(R.id.webView1);

		ly_map = (LinearLayout) findViewById(R.id.ly_map);
	}

	/**
	 * Sends one key/value pair, class_type, with the tag "getLesson" so notifyDataChanged can
	 * recognise the reply, then calls the base loadData.
	 */
	@Override
	protected void loadData() {
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("class_type");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(class_type);
		client.getConnect(key, valuse, getActivityKey(), "getLesson",
				"beautiful/index/getBeautifulLecturer");
		super.loadData();
	}

	/**
	 * A successful "getLesson" reply is handled here and returns without calling the base method.
	 * Other methods, a non-zero code and an unparsable body all fall through to
	 * super.notifyDataChanged.
	 */
	@Override
	public void notifyDataChanged(JSONObject object) {
		ArrayList<String> lists = new ArrayList<String>();// 图片链接集合
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("getLesson".equals(method)) {
				lists.clear();
				if (body != null && body.optString("code").equals("0")) {
					body.optInt("page", 1);
					JSONArray objdata = body.optJSONArray("result");
					// A category with no lessons, with an empty or missing "result", shows the
					// no-data view.
					if (objdata == null || objdata.length() == 0) {
						webview_evacuation.setVisibility(View.GONE);
						lay_nodata.setVisibility(View.VISIBLE);
						return;
					}
					// URLs from every lesson are appended to the same list. If two lessons hold 2
					// and 3 URLs, addJS is called twice, first with 2 URLs and then with all 5.
					for (int i = 0; i < objdata.length(); i++) {
						JSONArray array = objdata.optJSONObject(i)
								.optJSONArray("introduce");

						if (array != null && !array.equals("null")) {
							for (int j = 0; j < array.length(); j++) {
								lists.add(array.getString(j));
							}
							if (lists != null && lists.size() > 0) {
								webview_evacuation.setVisibility(View.VISIBLE);
								lay_nodata.setVisibility(View.GONE);
								addJS(lists);
							} else {
								webview_evacuation.setVisibility(View.GONE);
								lay_nodata.setVisibility(View.VISIBLE);
							}
						} else {
							webview_evacuation.setVisibility(View.GONE);
							lay_nodata.setVisibility(View.VISIBLE);
						}
					}
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<Lesson> getAdapter() {
		return new CommunityAdapter(this);
	}

	/**
	 * Fills each lesson_item row with the lesson's image, title and introduction. Because
	 * setupViewHold returns null, setViewContent looks the views up again on every bind.
	 */
	class CommunityAdapter extends BaseListAdapter<Lesson> {

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.lesson_item);
		}

		@Override
		protected void setViewContent(View view, Lesson object, int position,
				Object viewHold) {
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_introduce = (TextView) view
					.findViewById(R.id.tv_introduce);

			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			CaldaDexApplication.imageLoader.displayImage(object.getImage(),
					iv_pic);
			tv_title.setText(object.getTitle());
			tv_introduce.setText(object.getIntroduce());
		}

	}
}
