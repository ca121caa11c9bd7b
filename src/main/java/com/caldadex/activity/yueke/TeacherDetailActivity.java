/*
 * Shows one lecturer's profile and a paged list of student comments, and lets a logged-in user
 * praise the lecturer or write a comment. loadData reads lecturer_id and lecturer_sn from the
 * launching intent and sends two requests through the shared client, each tagged with a method
 * name. notifyDataChanged uses that name to fill the header views, append a page of comments to
 * the adapter, or raise the praise count. The praise and comment actions both send a user with no
 * login to LoginActivity. Coming back from the comment form with result 200 clears the list and
 * reloads it from page one.
 */
package com.caldadex.activity.yueke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.main.tehuiguan.ImageDialogActivity;
import com.caldadex.activity.mode.TeacherDetailPingLun;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**讲师详情
 */

public class TeacherDetailActivity extends BaseListActivity<TeacherDetailPingLun> {
	ImageView iv_pic;
	TextView tv_name;
	TextView tv_count;
	TextView tv_mean_score;
	TextView tv_declaration;
	TextView tv_praise;
	TextView tv_yyCount;
	TextView tv_skill;
	/**
	 * Image host prefix from the detail response. It stays empty until that response arrives, so
	 * tapping the picture does nothing before then.
	 */
	String picDomainLc = "";
	/**
	 * Relative image path, joined after picDomainLc to form the full picture address.
	 */
	String url = "";
	private Animation animation; 
	/**
	 * Overlay that is shown and animated for about one second after a successful praise.
	 */
	private  TextView textView; 
	LinearLayout linear_zan;
	/**
	 * lecturer_id keys the detail, praise and comment-form calls; lecturer_sn keys the comment
	 * paging calls.
	 */
	String lecturer_id;
	String lecturer_sn;

	public TeacherDetailActivity() {
		// The layout id is assigned at construction, so it is already set when onCreate runs.
		activity_LayoutId = R.layout.yueke_teacher_detail;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("讲师介绍");
		animation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
		
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_name  = (TextView) findViewById(R.id.tv_name);
		tv_mean_score = (TextView) findViewById(R.id.tv_mean_score);
		tv_skill  = (TextView) findViewById(R.id.tv_skill);
		tv_declaration  = (TextView) findViewById(R.id.tv_declaration);
		tv_yyCount = (TextView) findViewById(R.id.tv_yyCount);
		tv_praise  = (TextView) findViewById(R.id.tv_praise);
		tv_count = (TextView) findViewById(R.id.tv_count);
		textView =  (TextView) findViewById(R.id.animation);
		linear_zan  = (LinearLayout) findViewById(R.id.linear_zan);
		
		linear_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (CaldaDexApplication.getUsers() == null) {
					
					startActivity(new Intent(TeacherDetailActivity.this, LoginActivity.class));
				}else {
					// Keys and values are parallel lists matched by index: "user" pairs with the
					// Users record read from shared preferences, and "lecturer_id" pairs with the
					// id.
					ArrayList<Object> key = new ArrayList<Object>();
					key.add("user");
					key.add("lecturer_id");

					ArrayList<Object> valuse = new ArrayList<Object>();
					valuse.add(Utils.getFromSP(TeacherDetailActivity.this,
							Users.class.getSimpleName(),
							Users.class.getSimpleName()));
					valuse.add(lecturer_id);
					 

					// The addLcPraise tag is what notifyDataChanged checks to route the reply to
					// the praise branch.
					client.getConnect(key, valuse,
							getActivityKey(), "addLcPraise",
							"beautiful/index/getBeautifulLecturer");
				}
			}
		});
		
		iv_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!picDomainLc.equals("")) {
					ArrayList<String> urls = new ArrayList<String>();
					// One full address, domain plus path, at position 0, so the dialog opens on
					// that single image.
					urls.add(picDomainLc+url);
					Intent intent = new Intent(TeacherDetailActivity.this, ImageDialogActivity.class);
					Bundle bundle = new Bundle();  
					bundle.putSerializable("URL", urls);  
					bundle.putInt("position", 0);
					intent.putExtras(bundle);  
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void loadData() {
		Intent intent = getIntent();
		// Both ids come from the intent extras and are stored in fields for the later praise,
		// paging and comment calls.
		lecturer_id = intent.getExtras().getString("lecturer_id");
		lecturer_sn = intent.getExtras().getString("lecturer_sn");

		ArrayList<Object> key = new ArrayList<Object>();
		key.add("lecturer_id");

		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(lecturer_id);
		 

		client.getConnect(key, valuse,
				getActivityKey(), "lecturerDetail",
				"beautiful/index/getBeautifulLecturer");
		
		ArrayList<Object> keypl = new ArrayList<Object>();
		keypl.add("sn");
		keypl.add("page");

		ArrayList<Object> valusepl = new ArrayList<Object>();
		valusepl.add(lecturer_sn);
		// Sends the current value of page, so this first call asks for whatever page the base list
		// holds at load time.
		valusepl.add(page);
		 

		client.getConnect(keypl, valusepl,
				getActivityKey(), "getLcComment",
				"beautiful/index/getBeautifulLecturer");
	}

	@Override
	public void notifyDataChanged(JSONObject jobj) {
		ArrayList<TeacherDetailPingLun> lists = new ArrayList<TeacherDetailPingLun>();

		JSONObject bodyObj;
		try {
			// The body field is itself a JSON string and is parsed a second time. If it is
			// malformed, the catch skips every branch.
			bodyObj = new JSONObject(jobj.optString("body"));
			String methodStr = jobj.optString("method", "");
			if("lecturerDetail".equals(methodStr)){
				if (bodyObj != null) {
				// A code of "0" means success; any other code shows the server's message as a
				// toast.
				if (bodyObj.optString("code").equals("0")) {
					JSONObject obj = bodyObj.optJSONObject("result");
					picDomainLc = obj
							.optString("picDomainLc");
					tv_name.setText(obj.optString("lecturer_name"));
					tv_count.setText(obj.optString("count")+"");
					tv_declaration.setText(obj.optString("declaration"));
					tv_mean_score.setText(obj.optString("mean_score"));
					tv_praise.setText(obj.optString("praise")+"");
					tv_skill.setText(obj.optString("skill"));
					tv_yyCount.setText(obj.optString("yyCount")+"");
					 url = obj.optString("lecturer_new_image");
					// Same domain-plus-path address that the picture click later opens
					// full-screen.
					CaldaDexApplication.imageLoader.displayImage(picDomainLc+url, iv_pic);
				}else {
					Toast.makeText(this, bodyObj.optString("message"), Toast.LENGTH_LONG).show();
				}
				}
				
			}else if("getLcComment".equals(methodStr)){
				
				if (bodyObj.optString("code").equals("0")) {
					// Total page count; it defaults to 1 when the response leaves it out.
					int totalPage = bodyObj.optInt("page", 1);
					JSONArray jsonArr = bodyObj.optJSONArray("result");
					if (jsonArr != null) {
					JSONObject job;
					
					for (int i = 0; i < jsonArr.length(); i++) {
						job = jsonArr.optJSONObject(i);
						
						TeacherDetailPingLun plObj = new TeacherDetailPingLun();
						plObj.setContent(job.optString("content"));
						plObj.setCtime(job.optString("ctime"));
						plObj.setMember_uname(job.optString("member_uname"));
						plObj.setScore(job.optString("score"));
						plObj.setUser_lv_id(job.optString("user_lv_id"));
						lists.add(plObj);
					}
					// The adapter gets the page just loaded, then the field moves on. With page 1
					// and totalPage 3, the adapter records 1, page becomes 2, and since 1 <= 3
					// loadingMoreComplete is set true.
					adapter.setCurrenPage(page++);
					adapter.setSumPage(totalPage);
					if (adapter.getCurrenPage() <= adapter.getSumPage()) {
						loadingMoreComplete = true;
					} else {
						loadingMoreComplete = false;
					}
					// New items are passed to the adapter; the list is emptied only in
					// onActivityResult.
					adapter.notifyDataChanged(lists);
					}
				}
			}else if("addLcPraise".equals(methodStr)){

				if (bodyObj != null) {
					if (bodyObj.optString("code").equals("0")) {
						Toast.makeText(this, bodyObj.optString("message"), Toast.LENGTH_LONG).show();

						textView.setVisibility(View.VISIBLE);
						textView.startAnimation(animation);
						// Hides the overlay 1000 ms later on the main thread's handler.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								textView.setVisibility(View.GONE);
								
							}
						}, 1000);
						// The count is raised locally from the displayed text rather than fetched
						// again, so it depends on the detail reply having put an integer there.
						tv_praise.setText((Integer.valueOf(tv_praise.getText().toString()) +1) +"");
						
					} else {
						Toast.makeText(this, bodyObj.optString("message"), Toast.LENGTH_LONG)
								.show();
					}
				}
				
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The base handler runs for every reply, including after a JSONException.
		super.notifyDataChanged(jobj);
	}

	public void pinglun(View v) {
		if (CaldaDexApplication.getUsers() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			// A logged-in user who is not a student gets the role popup instead of the form.
			if(CaldaDexApplication.getContext().showRolePopupWindow(contentView,"亲！请退出当前账号，注册学生账号进行讲师评价。")){
				return;
			}
			// Request code 200 must match the check in onActivityResult for the list to refresh
			// after a comment is posted.
			startActivityForResult(new Intent(this,TeacherPingLunActivity.class).putExtra("lecturer_id",lecturer_id), 200);

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request and result codes must be 200; any other return leaves the list as it is.
		if(requestCode == 200 && resultCode == 200){
			page = 1;
			// Clears old items first, so the reloaded page one is not appended to the previous
			// comments.
			adapter.clear();
			ArrayList<Object> keypl = new ArrayList<Object>();
			keypl.add("sn");
			keypl.add("page");

			ArrayList<Object> valusepl = new ArrayList<Object>();
			valusepl.add(lecturer_sn);
			valusepl.add(page);
			 

			client.getConnect(keypl, valusepl,
					getActivityKey(), "getLcComment",
					"beautiful/index/getBeautifulLecturer");
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected BaseListAdapter<TeacherDetailPingLun> getAdapter() {
		return new CommunityAdapter(this);
	}
	class CommunityAdapter extends BaseListAdapter<TeacherDetailPingLun> {
		public CommunityAdapter(Activity context) {
			super(context, R.layout.yueke_teacher_pinglun_item);
		}

		@Override
		protected Object setupViewHold(View concertView) {
			// With no view holder, setViewContent looks up each child view again on every bind.
			return null;
		}

		@Override
		protected void setViewContent(View view,
				TeacherDetailPingLun object, int position, Object viewHold) {
			TextView tv_score = (TextView) view
					.findViewById(R.id.tv_score);
			TextView tv_member_uname = (TextView) view
					.findViewById(R.id.tv_member_uname);
			TextView tv_ctime = (TextView) view.findViewById(R.id.tv_ctime);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			// The score string is shown as received, with no formatting.
			tv_score.setText(object.getScore()+"");
			tv_member_uname.setText(object.getMember_uname());
			tv_content.setText(object.getContent());
			// show only the date part of "date time"
			int spaceIndex = object.getCtime().indexOf(" ");
			tv_ctime.setText(spaceIndex < 0 ? object.getCtime() : object.getCtime().subSequence(0, spaceIndex));
		}
	}

}
