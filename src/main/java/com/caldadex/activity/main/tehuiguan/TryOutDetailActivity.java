/*
 * Shows a paged list of trial reports for the trial id passed in the intent. loadData asks the
 * server for the current page, and notifyDataChanged turns the reply into Comment objects,
 * advances the page counter, records the total page count and hands the batch to the adapter. The
 * adapter fills each row's text and builds a row of thumbnails; tapping one opens
 * ImageDialogActivity with all of that report's URLs and the tapped index.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.Comment;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TryOutDetailActivity extends BaseListActivity<Comment> {
	String trialid = "";
	{
		// Set during construction so the base list activity finds the layout before it inflates.
		activity_LayoutId = R.layout.experiencelist;
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		// The intent must carry a "trialid" extra, or getExtras returns null and this throws.
		trialid = intent.getExtras().getString("trialid");
		setTitleText("查看试用报告");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		// Keys and values pair up by index, so "page" is sent with the current page counter.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("trialid");
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(trialid);
		valuse.add(page);
		client.getConnect(key, valuse, getActivityKey(),
				"getTriaReportlByTriaid","trial/index/index");
		super.loadData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void notifyDataChanged(JSONObject object) {
		ArrayList<Comment> lists = new ArrayList<Comment>();
		// Stays 1 when parsing fails or the reply is not a success, which limits paging to a
		// single page.
		int totalpage = 1;
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("getTriaReportlByTriaid".equals(method)){
				if (body != null && body.optString("code").equals("0")) {
					// The reply's "page" field is read as the total page count, defaulting to 1.
					totalpage = body.optInt("page", 1);
					JSONArray objdata = body.getJSONArray("result");
					for (int i = 0; i < objdata.length(); i++) {
						JSONObject json = objdata.optJSONObject(i);
						Comment comment = new Comment();
						comment.setContent(json.optString("content"));
						comment.setGoodsname(json.optString("goodsname"));
						comment.setTime(json.optString("ctime"));
						comment.setUsername(json.optString("uname"));
						// split always returns at least one element, so an empty imagelist yields
						// one empty string, which is left out and the image row stays hidden.
						String[] url = json.optString("imagelist").split(",");
						ArrayList<String> list = new ArrayList<String>();
						if (url != null && url.length > 0 && url[0].length() > 0) {
							for (int j = 0; j < url.length; j++) {
								list.add(url[j]);
							}
						}
						comment.setListurl(list);
						lists.add(comment);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Post-increment hands the adapter the page just loaded and then advances page for the
		// next loadData. For example, page 1 with totalpage 3 gives current 1 ≤ 3, so
		// loadingMoreComplete is true and page becomes 2.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);
		if (adapter.getCurrenPage() <= adapter.getSumPage()) {
			loadingMoreComplete = true;
		} else {
			loadingMoreComplete = false;
		}
		// Runs even after a failed or unrecognised reply, passing an empty batch.
		adapter.notifyDataChanged(lists);

		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<Comment> getAdapter() {
		return new CommunityAdapter(this);
	}
	class CommunityAdapter extends BaseListAdapter<Comment> {

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.experiencelist_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			// No holder is kept, so setViewContent looks up each view on every bind.
			return null;
		}

		@Override
		protected void setViewContent(View view, final Comment object, int position,
									  Object viewHold) {
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_name.setText(object.getGoodsname());
			tv_content.setText(object.getContent());
			tv_time.setText(object.getTime());
			tv_user.setText(object.getUsername());
			LinearLayout linear_images = (LinearLayout) view.findViewById(R.id.linear_images);
			if (object.getListurl() != null && object.getListurl().size()>0) {
				linear_images.setVisibility(View.VISIBLE);
				// Recycled rows may still hold thumbnails from another report, so they are cleared
				// first.
				linear_images.removeAllViews();
				for (int i = 0; i < object.getListurl().size(); i++) {
					final ImageView iv = new ImageView(TryOutDetailActivity.this);
					// The child index is stored as the view id and read back as the start position
					// when the thumbnail is tapped.
					iv.setId(i);
					iv.setImageResource(R.drawable.product_icon);
					// Square thumbnails one third of the screen width minus 20 px; for example, a
					// 1080 px wide screen gives 340 px.
					LinearLayout.LayoutParams  imgvwDimens = new LinearLayout.LayoutParams(Utils.getSceenWidth()/3-20, Utils.getSceenWidth()/3-20);
					imgvwDimens.setMargins(5, 5, 5, 5);
					iv.setLayoutParams(imgvwDimens);
					iv.setPadding(5, 0, 5, 0);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					CaldaDexApplication.imageLoader.displayImage(object.getListurl().get(i), iv);
					linear_images.addView(iv);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(TryOutDetailActivity.this, ImageDialogActivity.class);
							Bundle bundle = new Bundle();
							// The whole URL list is passed, so the image dialog can page through
							// every picture of this report.
							bundle.putSerializable("URL", object.getListurl());
							bundle.putInt("position", iv.getId());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			} else {
				// Reports without image URLs hide the row entirely.
				linear_images.setVisibility(View.GONE);
			}
		}

	}
}
