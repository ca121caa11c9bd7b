/*
 * Lists the signed-in user's own comments page by page, showing each one's goods name, text, time
 * and a row of image thumbnails. initView reads the user string through Utils.getFromSP and, if a
 * push payload is pending, toasts its "content" once. loadData sends that user and the current
 * page under method "casComment". notifyDataChanged turns the reply whose "method" matches into
 * Comment objects and passes them to the adapter with the page counters. Tapping a thumbnail opens
 * ImageDialogActivity on the comment's image list at the tapped index.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.Comment;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.mycenter.MyOrderListActivity;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceMyListActivity extends BaseListActivity<Comment>
{

	public ExperienceMyListActivity()
	{
		activity_LayoutId = R.layout.experiencelist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView()
	{
		super.initView();
		((Button) findViewById(R.id.btn_top_right)).setText("写心得");
		setTitleText("我的评论");

		// Read with the Users class's simple name as both arguments; loadData later sends this
		// string as the "user" parameter.
		user = Utils
				.getFromSP(ExperienceMyListActivity.this, Users.class.getSimpleName(),
						Users.class.getSimpleName());

		// The push message is cleared only after a successful parse, so a payload that is not
		// valid JSON stays in place and is tried again on the next initView.
		if (!TextUtils.isEmpty(CaldaDexApplication.getApplication().getPushJosn())) {
			try {
				Toast toast = Toast.makeText(
						ExperienceMyListActivity.this,
						new JSONObject(CaldaDexApplication.getApplication()
								.getPushJosn()).optString("content"), Toast.LENGTH_LONG);
				toast.show();
				CaldaDexApplication.getApplication().setPushJosn("");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void rightButton(View btn)
	{

		// With no global user the button leads to login; otherwise it opens the order list with
		// formType "0".
		if (CaldaDexApplication.getUsers() == null) {
			startActivity(new Intent(ExperienceMyListActivity.this, LoginActivity.class));
		} else
			startActivity(new Intent(this, MyOrderListActivity.class).putExtra(
					"formType", "0"));// 订单列表
	}

	String		user	= "";

	@Override
	protected void loadData()
	{
		// Keys and values are paired by index, so "user" goes with user and "page" with the page
		// counter. The method name "casComment" is the one notifyDataChanged checks for.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(user);
		valuse.add(page);

		client.getConnect(key, valuse, getActivityKey(), "casComment",
				"cas/index/login");
		super.loadData();
	}

	@Override
	public void notifyDataChanged(JSONObject object)
	{

		ArrayList<Comment> lists = new ArrayList<Comment>();

		int totalpage = 1;
		try
		{
			// The reply's "body" is itself a JSON string; if it is missing or malformed, the
			// JSONException is caught below and an empty list is still passed on.
			JSONObject dataobj = new JSONObject(object.optString("body"));

			String method = object.optString("method");

			if ("casComment".equals(method))
			{

				if (null != dataobj)
				{
					if (dataobj.optString("code").equals("0"))
					{
						// The server's "page" value is used as the total page count, and defaults
						// to 1 when absent.
						totalpage = dataobj.optInt("page", 1);
						// A code of "0" with no "result" array throws JSONException, caught below.
						JSONArray objdata = dataobj.getJSONArray("result");
						for (int i = 0; i < objdata.length(); i++)
						{
							JSONObject obj = objdata.optJSONObject(i);

							Comment tiquan = new Comment();
							tiquan.setCommentid(obj.optString("commentid"));
							tiquan.setContent(obj.optString("content"));
							tiquan.setGoodsname(obj.optString("goodsname"));
							tiquan.setNumsagree(obj.optString("numsagree"));
							tiquan.setTime(obj.optString("time"));

							JSONArray goodslist = obj
									.optJSONArray("goodslist");
							ArrayList<String> alist = new ArrayList<String>();
							if (goodslist != null)
							{
								for (int j = 0; j < goodslist.length(); j++)
								{
									alist.add(goodslist.optString(j));
								}
							}
							tiquan.setListurl(alist);
							lists.add(tiquan);
						}
					}

				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The adapter gets the page just loaded and page then moves on, even when parsing failed.
		// Example: page 3 with a total of 2 gives 3 > 2, so loadingMoreComplete becomes false,
		// while page 2 would leave it true.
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
	protected BaseListAdapter<Comment> getAdapter()
	{
		return new CommunityAdapter(this);
	}

	class CommunityAdapter extends BaseListAdapter<Comment>
	{

		public CommunityAdapter(Activity activity)
		{
			super(activity, R.layout.experiencelist_item);
		}

		@Override
		protected Object setupViewHold(View convertView)
		{
			return null;
		}

		@Override
		protected void setViewContent(View view, final Comment object,
				int position, Object viewHold)
		{

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_name.setText(object.getGoodsname());
			tv_content.setText(object.getContent());
			tv_time.setText(object.getTime());
			// Reads the username from the global user, when one is logged in.
			if (CaldaDexApplication.getUsers() != null)
				tv_user.setText(CaldaDexApplication.getUsers().getUsername());

			LinearLayout linear_images = (LinearLayout) view
					.findViewById(R.id.linear_images);
			// Rows with a null or empty URL list hide the image strip entirely.
			if (object.getListurl() != null
					&& object.getListurl().size() > 0) {
				linear_images.setVisibility(View.VISIBLE);
				// Clears images from an earlier bind of this view, since a new ImageView is
				// appended for every URL.
				linear_images.removeAllViews();
				for (int i = 0; i < object.getListurl().size(); i++) {
					ImageView iv = new ImageView(ExperienceMyListActivity.this);
					// The id holds the image's index, and the click handler passes it as
					// "position" so the viewer opens on the tapped image.
					iv.setId(i);
					// product_icon shows until the image loader replaces it with the image at the
					// URL.
					iv.setImageResource(R.drawable.product_icon);
					// Each thumbnail is a square one third of the screen width minus 20; for a
					// 720-pixel width that is 240 - 20 = 220 pixels per side.
					LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
							Utils.getSceenWidth() / 3 -20, Utils.getSceenWidth() / 3 - 20);
					imgvwDimens.setMargins(5, 5, 5, 5);
					iv.setLayoutParams(imgvwDimens);
					iv.setPadding(5, 0, 5, 0);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					CaldaDexApplication.imageLoader.displayImage(
							object.getListurl().get(i), iv);

					linear_images.addView(iv);

					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ExperienceMyListActivity.this,
									ImageDialogActivity.class);
							Bundle bundle = new Bundle();
							// Passes the whole URL list under "URL", the key ImageDialogActivity
							// reads alongside "position".
							bundle.putSerializable("URL", object.getListurl());
							bundle.putInt("position", iv.getId());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			} else {
				linear_images.setVisibility(View.GONE);
			}

		}
	}
}
