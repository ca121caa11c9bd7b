/*
 * Shows the signed-in user's coupons in a paged list filtered by status, with a two-entry
 * drop-down that the top-right button opens and closes. The filter index selectPosion is shared
 * state: the drop-down click and a pending push message set it, loadData sends its status value
 * with page as a "casCoupons" request, and notifyDataChanged turns the reply into Coupons rows and
 * advances page. Row backgrounds and the drop-down highlight also read selectPosion, so a change
 * must be followed by a redraw and a reload. Picking a filter resets page to 1 before reloading.
 */
package com.caldadex.activity.mycenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.Coupons;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @说明:我的 优惠券
 * 
 */
public class MyCouponsActivity extends
		BaseListActivity<Coupons> {
	LinearLayout linear_choose_type;
	ListView xzhuang_list_choose;
	ChooseAdapter chooseAdapter = null;
	/**
	 * Index into status and statusText; 0 selects the first filter.
	 */
	int selectPosion = 0;
	/**
	 * Next page to request; advanced after each reply in notifyDataChanged and reset to 1 when a
	 * filter is picked.
	 */
	int page = 1;
	/**
	 * status and statusText are parallel: one index gives both the value sent to the server and
	 * the label shown. They must keep the same length, since ChooseAdapter.getCount and the bounds
	 * check in loadData use them.
	 */
	String [] status = {"1","2"};
	String [] statusText = {"未使用","已使用"};
	public MyCouponsActivity() {
		activity_LayoutId = R.layout.mine_coupon_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("我的优惠券");
		iv_jiantou.setVisibility(View.VISIBLE);
		Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
		// The label starts at the first filter, matching the initial selectPosion of 0.
		btn_top_right.setText(statusText[0]);
		
		linear_choose_type = (LinearLayout) findViewById(R.id.linear_choose_type);
		xzhuang_list_choose = (ListView) findViewById(R.id.xzhuang_list_choose);
		chooseAdapter = new ChooseAdapter();
		xzhuang_list_choose.setAdapter(chooseAdapter);
		xzhuang_list_choose
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectPosion = position;
						// Redraws the drop-down so the highlight in ChooseAdapter.getView moves to
						// the new position.
						chooseAdapter.notifyDataSetChanged();
						hideButtons(linear_choose_type);
						Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
						 btn_top_right.setText(statusText[selectPosion] );
						 // The new filter starts again from its first page instead of continuing
						 // the old page count.
						 page = 1;
						 reloadata();
					}

				});
		
	}
	
	@Override
	protected void rightButton(View btn) {
		// hideButtons only sets INVISIBLE when its slide ends, so during a slide-out this check
		// still sees VISIBLE.
		if(linear_choose_type.getVisibility()== View.VISIBLE){
			hideButtons(linear_choose_type);
		}else{
			showButtons(linear_choose_type);
		}
	}

	@Override
	protected void loadData() {
		// A pending push payload chooses the filter once; it is cleared after use so later reloads
		// keep the user's choice.
		if(!TextUtils.isEmpty(CaldaDexApplication.getApplication().getPushJosn())){
			try {
				JSONObject jsonObject = new JSONObject(CaldaDexApplication.getApplication().getPushJosn());
				// An index past the filters keeps the current one.
				int pushed = Integer.valueOf(jsonObject.optString("status", "0"));
				if (pushed >= 0 && pushed < status.length) selectPosion = pushed;
				((Button) findViewById(R.id.btn_top_right)).setText(statusText[selectPosion]);
				Toast.makeText(this, jsonObject.optString("content"), 50000).show();
				CaldaDexApplication.getApplication().setPushJosn("");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// key and valuse are parallel: entry i of key names entry i of valuse, so both lists must
		// be built in the same order.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("status");
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
		valuse.add(status[selectPosion]);
		valuse.add(page);
		// The reply comes back through notifyDataChanged with method "casCoupons".
		client.getConnect(key, valuse, this.getActivityKey(),
				"casCoupons", "cas/index/login");
		super.loadData();
		
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		 JSONObject body;
		 ArrayList<Coupons> lists = new ArrayList<Coupons>();
		// Stays 1 when the reply fails or carries another method, so the page check below still
		// has a total.
		int totalpage = 1;
		 try {
			body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("casCoupons".equals(method)) {
				// Only code "0" fills lists; any other reply leaves it empty, and the empty list
				// is still handed to the adapter.
				if (body != null && body.optString("code").equals("0")) {
					totalpage = body.optInt("page", 1);
					JSONArray objdata = body.optJSONArray("result");
					for(int i =0;i<objdata.length();i++){
						JSONObject json = objdata.optJSONObject(i);
						Coupons coupons =  new Coupons();
						coupons.setCouponsid(json.optString("couponsid"));
						coupons.setCouponsname(json.optString("couponsname"));
						coupons.setCouponsnum(json.optString("couponsnum"));
						coupons.setCouponsstatus(json.optString("couponsstatus"));
						coupons.setCouponstime(json.optString("couponstime"));
						lists.add(coupons);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 // Records the page just requested, then advances page for the next request. With page 2
		 // and a reply page of 3, the current page becomes 2 and page becomes 3; 2 <= 3 sets
		 // loadingMoreComplete true. page advances even when parsing fails.
		 adapter.setCurrenPage(page++);
		 adapter.setSumPage(totalpage);
	    	  if (adapter.getCurrenPage() <= adapter.getSumPage()) {
	    		  loadingMoreComplete = true;
	    	  } else {
	    		  loadingMoreComplete = false;
	    	  }
		adapter.notifyDataChanged(lists);
		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<Coupons> getAdapter() {
		return new CommunityAdapter(this);
	}

	/**
	 * Draws each coupon row. It keeps no view holder, so setupViewHold returns null and
	 * setViewContent looks up the views on every call.
	 */
	class CommunityAdapter extends BaseListAdapter<Coupons> {

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.mine_coupon_list_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		@Override
		protected void setViewContent(View view, Coupons object,
				int position, Object viewHold) {
			LinearLayout linear_item = (LinearLayout) view.findViewById(R.id.linear_item);
			TextView tv_couponsnum = (TextView) view.findViewById(R.id.tv_couponsnum);
			TextView tv_couponsstatus = (TextView) view.findViewById(R.id.tv_couponsstatus);
			TextView tv_couponsname = (TextView) view.findViewById(R.id.tv_couponsname);
			TextView tv_couponstime = (TextView) view.findViewById(R.id.tv_couponstime);
			TextView tv_couponsfrom = (TextView) view.findViewById(R.id.tv_couponsfrom);
			// The background follows the selected filter, not each coupon's own status field.
			if(selectPosion == 0){
				linear_item.setBackgroundResource(R.drawable.coupon_use);
			}else{
				linear_item.setBackgroundResource(R.drawable.coupon_unuse);
			}
			tv_couponsnum.setText("订单编号："  + object.getCouponsnum());
			tv_couponsstatus.setText(object.getCouponsstatus());
			tv_couponsname.setText(object.getCouponsname());
			tv_couponstime.setText(object.getCouponstime());
			
		}
	}

	/**
	 * One row per statusText entry, inflated fresh on every getView call, with the row at
	 * selectPosion highlighted.
	 */
	class ChooseAdapter extends BaseAdapter {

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
			return statusText.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = LayoutInflater.from(MyCouponsActivity.this).inflate(
					R.layout.lay_txt, null);
			
			TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
			tv_txt.setText(statusText[position]);
			RelativeLayout relative_bg = (RelativeLayout) v
					.findViewById(R.id.relative_bg);
			if (selectPosion == position) {
				relative_bg.setBackgroundResource(R.drawable.pop_seletct_true);
			} else {
				relative_bg.setBackgroundResource(R.drawable.pop_seletct_false);
			}

			return v;
		}
	}

	void showButtons(final View v) {
	    // Slides the view down from one view-height above into place. It becomes visible when the
	    // slide starts, so it is seen while moving.
	    TranslateAnimation anim = new TranslateAnimation(0, 0, -v.getHeight(), 0);
	   anim.setDuration(500);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	     
	    @Override
	    public void onAnimationStart(Animation animation) {
	      v.setVisibility(View.VISIBLE);
	      }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	      }

	    @Override
	    public void onAnimationEnd(Animation animation) {
	      }
	});
	  v.startAnimation(anim);
	}

	void hideButtons(final View v) {
	    // The reverse slide; the view is hidden only when the animation ends.
	    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -v.getHeight());
	   anim.setDuration(500);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	     
	    @Override
	    public void onAnimationStart(Animation animation) {
	      }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	      }

	    @Override
	    public void onAnimationEnd(Animation animation) {
	      v.setVisibility(View.INVISIBLE);
	      }
	});
	    v.startAnimation(anim);
	}

}
