/*
 * Lists the user's class bookings filtered by one of three statuses, picked from a drop-down list
 * that slides in from the top. loadData sends user, status and page, and notifyDataChanged handles
 * both the list reply "getBookList" and the cancel reply "cancelLecturerBookByUser". Tapping a row
 * records its index and bookid, then opens a bottom popup offering cancel, complaint or close. The
 * cancel request's reply removes that row locally. selectChoosePosion is shared by the filter
 * label, the request's status value, the drop-down highlight and which popup buttons appear, and
 * page is reset to 1 before each reload.
 */
package com.caldadex.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.MyBookList;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYueKeListsActivity extends BaseListActivity<MyBookList> {
	LinearLayout linear_choose_type;
	RadioGroup radioGroup1;
	RadioButton radioDQR;
	RadioButton radioYQR;
	RadioButton radioYQX;
	RadioButton radioYJS;
	RelativeLayout relative_top;
	ListView xzhuang_list_choose;
	/**
	 * Feeds the drop-down status list. It is created in initView, after the list view is found.
	 */
	ChooseAdapter chooseAdapter = null;
	public MyYueKeListsActivity() {
		activity_LayoutId = R.layout.liaisonorders;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	int page = 1;
	PopupWindow roadListpopupWindow;
	String[] status = { "1", "2", "3" };
	String teacher_id;
	/**
	 * Indexed by selectChoosePosion. The request sends index + 1, so "已确认" sends 1, "待确认" 2 and
	 * "已结束" 3.
	 */
	String[] statusText = { "已确认", "待确认", "已结束",};
	/**
	 * Starts at 0, so the first load asks for status 1 unless a push message sets another index.
	 */
	int selectChoosePosion = 0;
	@Override
	protected void initView() {
		super.initView();
		setTitleText("我的约课");
		iv_jiantou.setVisibility(View.VISIBLE);
		// A pending push message held by the application may choose the starting filter. It is
		// cleared after reading so its content toast appears only once.
		if(!TextUtils.isEmpty(CaldaDexApplication.getApplication().getPushJosn())){
			try {
				JSONObject jsonObject=new JSONObject(CaldaDexApplication.getApplication().getPushJosn());
				// The push "status" is used directly as a statusText index; one past 0–2 keeps the
				// current filter.
				int pushed = Integer.valueOf(jsonObject.optString("status","1"));
				if (pushed >= 0 && pushed < statusText.length) selectChoosePosion = pushed;
				Toast.makeText(this, jsonObject.optString("content"), 50000).show();
				CaldaDexApplication.getApplication().setPushJosn("");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		((Button)findViewById(R.id.btn_top_right)).setText(statusText[selectChoosePosion]);
		linear_choose_type = (LinearLayout) findViewById(R.id.linear_choose_type);
		xzhuang_list_choose = (ListView) findViewById(R.id.xzhuang_list_choose);
		relative_top = (RelativeLayout) findViewById(R.id.relative_top);
		relative_top.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty adapter ignores taps, so getItem is never asked for a missing row.
				if (adapter.getCount() > 0) {
					selectPosion = position;
						// meetingid is set after the popup opens, but the popup's buttons read it
						// only when clicked, so it holds this row's bookid by then.
						showPopupWindow();
					meetingid=adapter.getItem(position).getBookid();
				}
			}
		});

		chooseAdapter = new ChooseAdapter();
		xzhuang_list_choose.setAdapter(chooseAdapter);
		xzhuang_list_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new filter redraws the highlight, slides the list away, relabels the button
				// and reloads from page 1 with the new status value.
				selectChoosePosion = position;
				chooseAdapter.notifyDataSetChanged();
				hideButtons(linear_choose_type);
				((Button)findViewById(R.id.btn_top_right)).setText(statusText[selectChoosePosion]);
				page = 1;
				reloadata();
			}
		});
	}

	/**
	 * 选中的位置
	 */
	int selectPosion = -1;

	String meeting_id = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pairs with code 200 from a row's reward button. A 200 result reloads from the first
		// page.
		if (requestCode == 200
				&& resultCode == 200) {
			page = 1;
			reloadata();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void rightButton(View btn) {
		// Shows the drop-down when it is hidden and hides it otherwise. hideButtons leaves it
		// INVISIBLE, so the next press shows it again.
		if (linear_choose_type.getVisibility() == View.VISIBLE) {
			hideButtons(linear_choose_type);
		} else {
			showButtons(linear_choose_type);
		}
	}

	@Override
	protected void loadData() {
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("status");
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
				Users.class.getSimpleName()));
		// Example: the "待确认" entry at index 1 sends status 2.
		valuse.add(selectChoosePosion+1);
		valuse.add(page);
		client.getConnect(key, valuse, getActivityKey(), "getBookList",
				"cas/index/login");
		super.loadData();
	}

	/**
	 * bookid of the last tapped row, sent as "meeting_id" when the booking is cancelled.
	 */
	String meetingid = "";

	@Override
	public void notifyDataChanged(JSONObject object) {
		int totalpage = 1;
		ArrayList<MyBookList> lists = new ArrayList<MyBookList>();
		try {
			// Both requests share this callback, and the "method" field tells them apart.
			JSONObject body = new JSONObject(object.optString("body"));
			if (body != null) {
				String method = object.optString("method");
				if ("getBookList".equals(method)) {
					if (body.optString("code").equals("0")) {
						totalpage = body.optInt("page", 1);
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							MyBookList bookList = new MyBookList();
							bookList.setTname(json.optString("tname"));
							bookList.setAddress(json.optString("address"));
							bookList.setBookid((json.optString("bookid")));
							bookList.setClasscontent(json
									.optString("classcontent"));
							bookList.setClasscontent(json
									.optString("classcontent"));
							bookList.setClasstime(json.optString("classtime"));
							bookList.setCreatetime(json.optString("createtime"));
							bookList.setLname(json.optString("lname"));
							bookList.setNums(json.optString("nums"));
							bookList.setStatus(json.optString("status"));
							// A missing flag defaults to "0", which keeps the reward button hidden
							// for that row.
							bookList.setFlag((json.optString("flag","0")));
							bookList.setRemark(json.optString("remark"));
							lists.add(bookList);
						}
					}
				} else if ("cancelLecturerBookByUser".equals(method)) {
					// Ends the loading dialog opened by the popup's cancel button before the
					// outcome is shown.
					LoadingDialog.DissLoading(this);
					if (body.optString("code").equals("0")) {
						// A successful cancel drops the tapped row in place without requesting the
						// list again. The server's message is shown either way.
						adapter.removeItemByIndex(selectPosion);
						adapter.notifyDataSetChanged();
						Toast.makeText(this, body.optString("message"),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, body.optString("message"),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON still ends the wait, with the message of a failed request.
			if (LoadingDialog.DissLoading(this)) {
				Toast.makeText(this, "亲，您的网络有点问题，请重试", Toast.LENGTH_LONG).show();
			}
		}
		// Only the list's own reply moves the page counter.
		// Post-increment passes the loaded page, then advances. Example: loading page 2 of 2 gives
		// 2 ≤ 2, so loading stays enabled and page becomes 3.
		if ("getBookList".equals(object.optString("method"))) {
			adapter.setCurrenPage(page++);
			adapter.setSumPage(totalpage);
			if (adapter.getCurrenPage() <= adapter.getSumPage()) {
				loadingMoreComplete = true;
			} else {
				loadingMoreComplete = false;
			}
		}

		// For a cancel reply, lists is empty because only getBookList fills it.
		adapter.notifyDataChanged(lists);
		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<MyBookList> getAdapter() {
		return new CommunityAdapter(this);
	}

	class CommunityAdapter extends BaseListAdapter<MyBookList> {
		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.booklist_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		@Override
		protected void setViewContent(View view, final MyBookList object,
				int position, Object viewHold) {
			Button butJiangli = (Button) view.findViewById(R.id.butJiangli);
			TextView tv_bookid = (TextView) view.findViewById(R.id.tv_bookid);
			TextView tv_classcontent = (TextView) view
					.findViewById(R.id.tv_classcontent);
			TextView tv_lname = (TextView) view.findViewById(R.id.tv_lname);
			TextView tv_nums = (TextView) view.findViewById(R.id.tv_nums);
			TextView tv_classtime = (TextView) view
					.findViewById(R.id.tv_classtime);
			TextView tv_remark = (TextView) view.findViewById(R.id.tv_remark);

			tv_bookid.setText(object.getBookid());
			tv_classcontent.setText(object.getClasscontent());
			tv_lname.setText(object.getLname());
			tv_nums.setText(object.getNums() + "人");
			tv_classtime.setText(object.getCreatetime());
			if (TextUtils.isEmpty(object.getRemark())) {
				tv_remark.setText("暂无");
			} else {
				tv_remark.setText(object.getRemark());
			}

			TextView tv_tname = (TextView) view.findViewById(R.id.tv_tname);
			TextView tv_address = (TextView) view
					.findViewById(R.id.tv_address);
			TextView tv_createtime = (TextView) view
					.findViewById(R.id.tv_createtime);
			
			// Only flag "1" shows the reward button. Hiding it otherwise keeps a recycled row from
			// showing a stale button.
			if(object.getFlag().equals("1")){    //如果是1的话，那么可以去奖励了
				butJiangli.setVisibility(View.VISIBLE);
				butJiangli.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivityForResult(new Intent(MyYueKeListsActivity.this,MyYueKeSubmitCommentActivity.class).putExtra("meetingid",
								object.getBookid()), 200);
					}
				});
			}else{
				butJiangli.setVisibility(View.GONE);
			}

			// An empty teacher name, or the literal text "null", hides all three teacher, time and
			// address lines together.
			if (!TextUtils.isEmpty(object.getTname())
					&& !object.getTname().equals("null")) {
				tv_tname.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.VISIBLE);
				tv_createtime.setVisibility(View.VISIBLE);
				tv_tname.setText("讲师：" + object.getTname());
				tv_createtime.setText("上课时间：" + object.getClasstime());
				tv_address.setText("上课地址：" + object.getAddress());
			} else {
				tv_tname.setVisibility(View.GONE);
				tv_address.setVisibility(View.GONE);
				tv_createtime.setVisibility(View.GONE);

			}
		}

	}

	/**
	 * Three rows from statusText. Each row is inflated fresh, and the selected filter gets the
	 * highlighted background.
	 */
	class ChooseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return statusText.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			view = LayoutInflater.from(MyYueKeListsActivity.this).inflate(
					R.layout.lay_txt, null);
			TextView tv_txt = (TextView) view.findViewById(R.id.tv_txt);
			tv_txt.setText(statusText[position]);
			RelativeLayout relative_bg = (RelativeLayout) view
					.findViewById(R.id.relative_bg);
			if (selectChoosePosion == position) {
				relative_bg.setBackgroundResource(R.drawable.pop_seletct_true);
			} else {
				relative_bg.setBackgroundResource(R.drawable.pop_seletct_false);
			}
			return view;
		}
	}

	/**
	 * Slides the view down from one own height above its place. It becomes visible as the
	 * animation starts, so it is seen while moving.
	 */
	void showButtons(final View v) {
		Animation anim = new TranslateAnimation(0, 0, -v.getHeight(), 0);
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {
				v.setVisibility(View.VISIBLE);

			}
		});
		v.startAnimation(anim);
	}

	void hideButtons(final View v) {
		// Slides the view up by its own height, then makes it INVISIBLE at the end so it keeps its
		// space in the layout.
		Animation anim = new TranslateAnimation(0, 0, 0, -v.getHeight());
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				v.setVisibility(View.INVISIBLE);

			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {
			}
		});
		v.startAnimation(anim);
	}

	private void showPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popmyyueke, null);
		Button but_cancleyuke = (Button) view.findViewById(R.id.but_cancleyuke); // 取消约课
		Button but_tousu = (Button) view.findViewById(R.id.but_tousu); // 投诉
		Button but_close = (Button) view.findViewById(R.id.but_close); // 关闭
		// The set of buttons depends on the filter: index 1 ("待确认") hides complaint, index 2
		// ("已结束") hides cancel, and index 0 shows both.
		if (selectChoosePosion == 1) {
			but_tousu.setVisibility(View.GONE);
			// 没有投诉
		} else if (selectChoosePosion == 2) {
			but_cancleyuke.setVisibility(View.GONE);
		}
		but_cancleyuke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup closes first, then a loading dialog waits for the cancel reply handled
				// in notifyDataChanged.
				roadListpopupWindow.dismiss();
				LoadingDialog.ShowLoading(MyYueKeListsActivity.this);
				ArrayList<Object> key = new ArrayList<Object>();
				key.add("user");
				key.add("meeting_id");
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add(Utils.getFromSP(MyYueKeListsActivity.this,
						Users.class.getSimpleName(), Users.class
								.getSimpleName()));
				valuse.add(meetingid); // 这是约课订单的id
				client.getConnect(key, valuse, getActivityKey(),
						"cancelLecturerBookByUser", "cas/index/login");
			}
		});
		but_tousu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				roadListpopupWindow.dismiss();
				// The tapped row's MyBookList object is passed under the key "MyBookList".
				startActivity(new Intent(MyYueKeListsActivity.this,
						MyYueKeyComplaintSubmitActivity.class).putExtra(
						"MyBookList", adapter.getItem(selectPosion)));
			}
		});
		but_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				roadListpopupWindow.dismiss();
			}
		});
		// The window is created once and reused. Its content view is replaced on every call, so
		// the listeners above bind to the freshly inflated buttons.
		if (roadListpopupWindow == null) {
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(view);
		roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		roadListpopupWindow
				.setHeight(Utils.getSceenHeight() / 3);
		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		roadListpopupWindow.setFocusable(true);
		roadListpopupWindow.showAtLocation(
				contentView,
				Gravity.BOTTOM, 0, 0);
		roadListpopupWindow.update();
	}
}
