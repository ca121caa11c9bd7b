/*
 * Shows a paged list of class-booking rewards fetched with the "bookPrize" request. loadData sends
 * the stored user and the current page through client.getConnect, and the reply arrives at
 * notifyDataChanged, which builds MyBookJiangLi rows, advances the shared page counter and passes
 * the rows to the adapter. CommunityAdapter draws each row, and a row whose prizeStatus is "0"
 * gets a button that opens MyYueKeSubmitCommentActivity with request code 200. A 200/200 result
 * resets page to 1 and calls reloadata, so the list restarts from its first page.
 */
package com.caldadex.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.mode.MyBookJiangLi;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYueKeJiangLiListsActivity extends
		BaseListActivity<MyBookJiangLi> {
	LinearLayout linear_choose_type;
	RadioGroup radioGroup1;
	RadioButton radioDQR;
	RadioButton radioYQR;
	RadioButton radioYQX;
	RadioButton radioYJS;
	/**
	 * Both views are hidden in initView, so this screen shows only the list, although it uses the
	 * same layout as MyYueKeListsActivity.
	 */
	RelativeLayout relative_top;
	ListView xzhuang_list_choose;
	public MyYueKeJiangLiListsActivity() {
		activity_LayoutId = R.layout.liaisonorders;
	}
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	/**
	 * Next page to request: starts at 1, goes up by one after each reply in notifyDataChanged, and
	 * goes back to 1 before a reload.
	 */
	int page=1;
	@Override
	protected void initView() {
		super.initView();
		setTitleText("约课奖励");
		linear_choose_type=(LinearLayout ) findViewById(R.id.linear_choose_type);
		xzhuang_list_choose=(ListView) findViewById(R.id.xzhuang_list_choose);
		relative_top=(RelativeLayout)findViewById(R.id.relative_top);
		relative_top.setVisibility(View.GONE);
		xzhuang_list_choose.setVisibility(View.GONE);
	}
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Pairs with the request code 200 passed to startActivityForResult from a row's reward
			// button.
			if(requestCode==200&&resultCode==200){
				page=1;
				reloadata();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		/**
		 * Keys and values are paired by position: "user" takes the value stored under the Users
		 * simple name, and "page" takes the counter. Both lists must keep the same order.
		 */
		protected void loadData() {
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");
			key.add("page");
			ArrayList<Object> valuse = new ArrayList<Object>();
			valuse.add(Utils.getFromSP(this,Users.class.getSimpleName(),Users.class.getSimpleName()));
			valuse.add(page);
			client.getConnect(key, valuse,getActivityKey(),
					"bookPrize", "cas/index/login");
			super.loadData();
		}
		/**
		 * Only a "bookPrize" reply whose body code is "0" yields rows. Any other reply still
		 * advances the page counter below and passes on an empty list.
		 */
		public void notifyDataChanged(JSONObject object) {
			int totalpage=1;
			ArrayList<MyBookJiangLi> lists = new ArrayList<MyBookJiangLi>();
			try {
				JSONObject body = new JSONObject(object.optString("body"));
				if (body != null) {
					String method = object.optString("method");
					if ("bookPrize".equals(method)) {
						if (body.optString("code").equals("0")) {
							// The body's "page" field is taken as the total page count, and 1 is
							// used when it is absent.
							totalpage=body.optInt("page", 1);
							JSONArray objdata = body.optJSONArray("result");
							for (int i = 0; i < objdata.length(); i++) {
								JSONObject json = objdata.optJSONObject(i);
								MyBookJiangLi bookList = new MyBookJiangLi();
								bookList.setTname(json.optString("tname"));
								bookList.setAddress(json.optString("address"));
								bookList.setBookid(json.optString("bookid"));
								bookList.setCopon(json.optString("copon"));
								bookList.setProvince(json.optString("province"));
								bookList.setCreatetime(json.optString("createtime"));
								bookList.setLname(json.optString("lname"));
								bookList.setMobile(json.optString("mobile"));
								bookList.setPrizeStatus(json.optString("prizeStatus"));   //0没去点，1已经奖励
								bookList.setCity((json.optString("city")));
								bookList.setSchool(json.optString("school"));
								bookList.setStudent_num(json.optString("student_num"));
								lists.add(bookList);
							}
						}
					} 
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Post-increment records the page just loaded, then advances. Example: loading page 2
			// of 3 gives 2 ≤ 3, so loading more stays enabled and page becomes 3. It turns false
			// only when the loaded page exceeds the reported total.
			adapter.setCurrenPage(page++);
			adapter.setSumPage(totalpage);
			if(adapter.getCurrenPage()<=adapter.getSumPage()){
				loadingMoreComplete=true;
			}else{
				loadingMoreComplete=false;
			}
			
	
			adapter.notifyDataChanged(lists);
			super.notifyDataChanged(object);
		}
		@Override
		protected BaseListAdapter<MyBookJiangLi> getAdapter() {
			return new CommunityAdapter(this);
		}
		class CommunityAdapter extends BaseListAdapter<MyBookJiangLi> {
			public CommunityAdapter(Activity activity) {
				super(activity, R.layout.booklist_jiangli_item);
			}
			@Override
			protected Object setupViewHold(View convertView) {
				return null;
			}
			@Override
			protected void setViewContent(View view, final MyBookJiangLi object,
					int position, Object viewHold) {
				Button butJiangli = (Button)view.findViewById(R.id.butJiangli);
				TextView tv_tname=(TextView)view.findViewById(R.id.tv_tname);
				TextView tv_address=(TextView)view.findViewById(R.id.tv_address);
				TextView tv_createtime=(TextView)view.findViewById(R.id.tv_createtime);
				TextView tv_bookid=(TextView)view.findViewById(R.id.tv_bookid);
				TextView tv_copon=(TextView)view.findViewById(R.id.tv_copon);
				TextView tv_lname=(TextView)view.findViewById(R.id.tv_lname);
				TextView tv_nums=(TextView)view.findViewById(R.id.tv_nums);
				LinearLayout linear_yuele=(LinearLayout )view.findViewById(R.id.linear_yuele);
				linear_yuele.setVisibility(View.GONE);
				tv_bookid.setText(object.getBookid());
				tv_copon.setText(object.getCopon());
				tv_lname.setText(object.getLname()+" "+object.getMobile());
				tv_nums.setText(object.getStudent_num()+"人");
				tv_tname.setText("讲师："+object.getTname());
				tv_createtime.setText("上课时间："+object.getCreatetime());
				// The parts are joined with no separator, e.g. province, city and street run
				// together as one string.
				tv_address.setText("上课地点："+object.getProvince()+object.getCity()+object.getAddress());
				
				// Only "0" gets the active button. Every other value, including an empty one,
				// shows the rewarded label.
				if(object.getPrizeStatus().equals("0")){ //0代表还没奖励
				    butJiangli.setBackgroundResource(R.drawable.login_bg);
				    butJiangli.setTextColor(getResources().getColor(R.color.txt_white));
				    butJiangli.setText("现在就去拿奖励");
				    butJiangli.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// The row's bookid travels as the "meetingid" extra, and code 200 lets
							// onActivityResult reload when the comment screen answers 200.
							startActivityForResult(new Intent(MyYueKeJiangLiListsActivity.this,MyYueKeSubmitCommentActivity.class).putExtra("meetingid",
									object.getBookid()), 200);
							
						}
					});
				}else{
					// A transparent colour shows the rewarded label without a button background.
					butJiangli.setBackgroundColor(Color.TRANSPARENT);
					butJiangli.setTextColor(getResources().getColor(R.color.txt_black));
					butJiangli.setText("已奖励");
					// A recycled row may still hold an unrewarded row's listener.
					butJiangli.setOnClickListener(null);
				}
			}
		}
	}
