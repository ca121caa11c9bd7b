/*
 * Lists buyer reviews page by page for the goods id taken from the extras. loadData sends goods
 * and the current page. notifyDataChanged parses each review into a Comment, records the page just
 * loaded and the total on the adapter, and advances page for the next request. CommunityAdapter
 * draws each review with a row of square thumbnails that open an image viewer at the tapped index.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.mode.Comment;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Experiences: the buyers' reviews of one goods item (extra "goods" is its id) or of all goods
 * (""), page by page.
 */
public class ExperienceListActivity extends BaseListActivity<Comment> {
	String goods = "";
	{
		// An instance initializer, so the layout is set when the object is built, before any
		// lifecycle method runs.
		activity_LayoutId = R.layout.experiencelist;
	}

	@Override
	protected void initView() {
		super.initView();
		// Missing extras or a missing goods key keep the empty default.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("goods") != null) {
			goods = getIntent().getExtras().getString("goods");
		}
		setTitleText("使用心得");
	}

	@Override
	protected void loadData() {
		// key and valuse are parallel lists: the n-th key names the n-th value.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("goods");
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(goods);
		valuse.add(page);
		client.getConnect(key, valuse, getActivityKey(), "getGoodsComment", "comment/index/index");
		super.loadData();
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		ArrayList<Comment> lists = new ArrayList<Comment>();
		// Stays 1 when the response fails, does not match, or has no page field.
		int totalpage = 1;
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			if ("getGoodsComment".equals(object.optString("method")) && body.optString("code").equals("0")) {
				totalpage = body.optInt("page", 1);
				JSONArray objdata = body.getJSONArray("result");
				for (int i = 0; i < objdata.length(); i++) {
					JSONObject json = objdata.optJSONObject(i);
					Comment comment = new Comment();
					comment.setContent(json.optString("content"));
					comment.setGoodsname(json.optString("goodsname"));
					comment.setTime(json.optString("ctime"));
					comment.setUsername(json.optString("uname"));
					ArrayList<String> list = new ArrayList<String>();
					// imagelist is one comma-separated string, and empty pieces are dropped. So
					// "a.jpg,,b.jpg" gives two URLs, and an empty field gives an empty list, never
					// null.
					for (String url : json.optString("imagelist").split(",")) {
						if (!TextUtils.isEmpty(url)) {
							list.add(url);
						}
					}
					comment.setListurl(list);
					lists.add(comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs for every response, with an empty list when nothing was parsed. The loaded
		// page becomes current before page moves on: after page 1 of 3, current is 1, sum is 3,
		// the flag is true, and the next request asks for page 2.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);
		loadingMoreComplete = adapter.getCurrenPage() <= adapter.getSumPage();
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
			return null;
		}

		@Override
		protected void setViewContent(View view, final Comment object, int position, Object viewHold) {
			((TextView) view.findViewById(R.id.tv_name)).setText(object.getGoodsname());
			((TextView) view.findViewById(R.id.tv_user)).setText(object.getUsername());
			((TextView) view.findViewById(R.id.tv_time)).setText(object.getTime());
			((TextView) view.findViewById(R.id.tv_content)).setText(object.getContent());
			LinearLayout linear_images = (LinearLayout) view.findViewById(R.id.linear_images);
			// Cleared first because a recycled row still holds the thumbnails of the review it
			// showed before.
			linear_images.removeAllViews();
			linear_images.setVisibility(object.getListurl().isEmpty() ? View.GONE : View.VISIBLE);
			for (int i = 0; i < object.getListurl().size(); i++) {
				// The loop index is copied to a final so each click listener opens the viewer at
				// its own image.
				final int index = i;
				ImageView iv = new ImageView(ExperienceListActivity.this);
				iv.setImageResource(R.drawable.product_icon);
				// 每行三张，正方形缩略图
				LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(Utils.getSceenWidth() / 3 - 20,
						Utils.getSceenWidth() / 3 - 20);
				// On a screen 1080 pixels wide, each side is 1080/3-20 = 340. Adding 5 margin on
				// each side makes 350, so three thumbnails take 1050.
				imgvwDimens.setMargins(5, 5, 5, 5);
				iv.setLayoutParams(imgvwDimens);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				CaldaDexApplication.imageLoader.displayImage(object.getListurl().get(i), iv);
				linear_images.addView(iv);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ExperienceListActivity.this, ImageDialogActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("URL", object.getListurl());
						bundle.putInt("position", index);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}
	}
}
