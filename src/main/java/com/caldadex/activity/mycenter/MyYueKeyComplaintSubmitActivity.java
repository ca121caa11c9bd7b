/*
 * Lets the user file a complaint about one booking. The booking's id and teacher come from a
 * MyBookList intent extra. At startup the screen asks for the list of complaint types
 * ("getComplaintType"). The user picks a type from a popup at the bottom of the screen, and then
 * the screen sends "addLecturerBookComplaint" with the booking id, the chosen type id and the
 * text. The list `lists` is shared by the reply handler, the popup adapter and the item click.
 * `type` is set only by choosing a popup item, so a type must be picked before submitting.
 * notifyDataChanged routes each reply by its "method" field.
 */
package com.caldadex.activity.mycenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.ComplaintType;
import com.caldadex.activity.mode.MyBookList;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讲课约课投诉
 */
public class MyYueKeyComplaintSubmitActivity extends BaseActivity {
	MyBookList bookList;
	TextView tv_bookid;
	TextView tv_teacher;
	TextView tv_type;
	RelativeLayout relative_type;
	EditText ed_content;
	PopupWindow roadListpopupWindow;
	/**
	 * Filled from the getComplaintType reply; until that reply arrives, the type row does nothing
	 * when tapped.
	 */
	ArrayList<ComplaintType> lists=new ArrayList<ComplaintType>();
	/**
	 * Empty until a popup item is chosen; the submit check treats an empty string as no selection.
	 */
	String type="";
	String meetingid="";
	Animation shake;
	public MyYueKeyComplaintSubmitActivity() {
		activity_LayoutId=R.layout.myyuekecomplaint;
	}
	@Override
	protected void initView() {
		super.initView();
		shake=AnimationUtils.loadAnimation(this, R.anim.shake);
		// The intent must carry a Serializable MyBookList under the key "MyBookList", or the
		// setText calls below fail.
		bookList=(MyBookList) getIntent().getExtras().getSerializable("MyBookList");
		tv_bookid=(TextView) findViewById(R.id.tv_bookid);
		tv_teacher=(TextView) findViewById(R.id.tv_teacher);
		relative_type=(RelativeLayout) findViewById(R.id.relative_type);
		tv_type=(TextView) findViewById(R.id.tv_type);
		ed_content=(EditText) findViewById(R.id.ed_content);
		tv_bookid.setText(bookList.getBookid());
		tv_teacher.setText(bookList.getTname());
		relative_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(lists!=null&&lists.size()>0){
					showPopupWindow();
				}
				
			}
		});
		ArrayList<Object> key=new ArrayList<Object>();
		key.add("user");
		key.add("typeid");
		ArrayList<Object> valuse=new ArrayList<Object>();
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
		valuse.add("1");
		// No loading dialog is shown for this request, so its reply branch does not dismiss one.
		client.getConnect(key, valuse, getActivityKey(), "getComplaintType", "cas/index/login");
		Button btn_submit_yueke=(Button) findViewById(R.id.btn_submit_yueke);
		btn_submit_yueke.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The type is checked first and then the content; only the first missing field
				// shakes.
				if(type.equals("")){
					relative_type.startAnimation(shake);
				}else if(ed_content.getText().toString().length()==0){
					ed_content.startAnimation(shake);
				}else{
					LoadingDialog.ShowLoading(MyYueKeyComplaintSubmitActivity.this);
					ArrayList<Object> key=new ArrayList<Object>();
					key.add("user");
					key.add("meetingid");
					key.add("typeid");
					key.add("content");
					ArrayList<Object> valuse=new ArrayList<Object>();
					valuse.add(Utils.getFromSP(MyYueKeyComplaintSubmitActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
					// The booking id is what gets sent as "meetingid".
					valuse.add(bookList.getBookid());
					valuse.add(type);
					valuse.add(ed_content.getText().toString());
					// Sent to a different path than the type request above.
					client.getConnect(key, valuse, getActivityKey(), "addLecturerBookComplaint", "trial/index/login");
				}
				
			}
		});
		
		
	}
	@Override
	public void notifyDataChanged(JSONObject object) {
		try{
			JSONObject body=new JSONObject(object.optString("body"));
			String method=object.optString("method");
			if("getComplaintType".equals(method)){
				if (body!=null&&body.optString("code").equals("0")) {
					// The list is cleared before refilling, so a repeated reply replaces the
					// entries instead of duplicating them.
					lists.clear();
					JSONArray objdata=body.optJSONArray("result");
					for(int i=0;i<objdata.length();i++){
						JSONObject json=objdata.optJSONObject(i);
						ComplaintType c=new ComplaintType();
						c.setName(json.optString("name"));
						c.setTypeid(json.optString("typeid"));
						lists.add(c);
					}
				}
			}else if("addLecturerBookComplaint".equals(method)){
				// Only the submit reply dismisses the dialog, matching the fact that only
				// submitting shows one.
				LoadingDialog.DissLoading(this);
				if(body!=null){
					if(body.optString("code").equals("0")){
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
						super.onBackPressed();
					}else{
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			// A submit reply that is not JSON still ends the wait, with the message of a failed request.
			if(LoadingDialog.DissLoading(this)){
				Toast.makeText(this, "亲，您的网络有点问题，请重试", Toast.LENGTH_LONG).show();
			}
		}
		super.notifyDataChanged(object);
	}
	/**
	 * 选择类型
	 */
	private void  showPopupWindow(){
		// A new view and adapter are built on each open, so the popup shows the current contents
		// of lists.
		View view=LayoutInflater.from(this).inflate(R.layout.popmenu,null);
		ListView listView=(ListView) view.findViewById(R.id.xzhuang_list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return lists.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v=LayoutInflater.from(MyYueKeyComplaintSubmitActivity.this).inflate(R.layout.lay_txt, null);
				TextView tv_txt=(TextView) v.findViewById(R.id.tv_txt);
				tv_txt.setText(lists.get(position).getName());
				return v;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dismissing first, then storing the type id and showing the matching name, so the
				// submit check sees the new choice.
				roadListpopupWindow.dismiss();
				type=lists.get(position).getTypeid();
				tv_type.setText(lists.get(position).getName());
			}
		});
		// The popup window is created once and reused; its background is set only at creation.
		if(roadListpopupWindow==null){
			roadListpopupWindow=new PopupWindow(this);
			// ARGB colour: black with alpha 0xb0, so the area behind the list is dimmed but still
			// visible.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(view);
		roadListpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		// The height is one third of the screen height, with the full screen width.
		roadListpopupWindow.setHeight(Utils.getSceenHeight()/3);
		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		roadListpopupWindow.setFocusable(true);
		// Anchored to the activity's content view and shown at the bottom edge.
		roadListpopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		roadListpopupWindow.update();
	}
	

}
