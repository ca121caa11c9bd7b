/*
 * Lets the user bind to a lecturer by number and shows the bound lecturer's details. On load it
 * asks the server for the user's lecturer, and the reply decides whether the lecturer panel or the
 * number-entry panel is shown. Both requests pass the stored user value and a method name to the
 * inherited client, and notifyDataChanged routes each reply by its "method" field. A successful
 * bind hides the entry panel and repeats the lookup, so the details on screen come only from a
 * lookup reply. The top-right button toggles the entry panel, so a user who already has a lecturer
 * can enter another number.
 */
package com.caldadex.activity.mycenter;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRelationLecturerActivity extends BaseActivity{
	EditText ed_num;
	ImageView iv_pic;
	TextView tv_name,tv_mean_score,tv_specialty,tv_declaration,tv_praise,tv_yyCount,tv_count;
 	
	Button right;
	LinearLayout linaer_haslecturer,linaer_nolecturer;
	/**
	 * Loaded once in initView and replayed on the number field each time an empty submit is tried.
	 */
	Animation shake;
	public MyRelationLecturerActivity() {
		// Set in the constructor, so the layout id is in place before any lifecycle callback runs.
		activity_LayoutId = R.layout.myrelationlecturer;
	}
	
	@Override
	protected void initView() {
		super.initView();
		setTitleText("讲师绑定");
		 shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		right = (Button) findViewById(R.id.btn_top_right);
		linaer_haslecturer = (LinearLayout) findViewById(R.id.linaer_haslecturer);
		linaer_nolecturer = (LinearLayout) findViewById(R.id.linaer_nolecturer);
		ed_num = (EditText) findViewById(R.id.ed_num);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mean_score = (TextView) findViewById(R.id.tv_mean_score);
		// The specialty text goes into the view with id tv_skill.
		tv_specialty = (TextView) findViewById(R.id.tv_skill);
		tv_declaration = (TextView) findViewById(R.id.tv_declaration);
	}

	/**
	 * 提交讲师编号
	 * @param v
	 */
	public void bandLecturer(View v){
		// Only a length of zero counts as empty, so a number made of spaces is sent.
		if (ed_num.getText().toString().length()==0) {
			ed_num.startAnimation(shake);
		}else{
			// The dialog stays up until the updateRelationLecturer reply, or a reply that fails to
			// parse, dismisses it.
			LoadingDialog.ShowLoading(this);
			// Keys and values pair up by position: "user" with the stored Users value and
			// "lecturersn" with the typed number.
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");
			key.add("lecturersn");
			
			ArrayList<Object> valuse = new ArrayList<Object>();
			valuse.add(Utils.getFromSP(MyRelationLecturerActivity.this,Users.class.getSimpleName(),Users.class.getSimpleName()));
			valuse.add(ed_num.getText().toString());
			client.getConnect(key,valuse,this.getActivityKey(),"updateRelationLecturer","cas/index/login");
		}
	}
	@Override
	protected void rightButton(View btn) {
		// Only the entry panel is toggled; the lecturer panel keeps its visibility.
		if (linaer_nolecturer.getVisibility()==View.VISIBLE) {
			linaer_nolecturer.setVisibility(View.GONE);
		}else{
			linaer_nolecturer.setVisibility(View.VISIBLE);
		}
		
	}

	public void changeLecture(View v){
		
	}

	
	@Override
	protected void loadData() {
		
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(Utils.getFromSP(MyRelationLecturerActivity.this,Users.class.getSimpleName(),Users.class.getSimpleName()));
		// No loading dialog is shown for this lookup, so its reply branch dismisses none.
		client.getConnect(key,valuse,this.getActivityKey(),"getRelationLecturerByUserid","cas/index/login");
	}
	
	
	@Override
	public void notifyDataChanged(JSONObject object) {
		try {
			// The body arrives as a string and is parsed again; a missing or non-JSON body throws
			// and goes to the catch block.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method", "");
			if ("getRelationLecturerByUserid".equals(method)) {
				if (body!=null) {
					if (body.optString("code").equals("0")) {
						JSONArray objdata = body.optJSONArray("result");
						// Every entry writes into the same views, so with several entries the last
						// one is what shows.
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							// An empty image url falls back to the bundled lecturer icon.
							if (!TextUtils.isEmpty(json.optString("imageurl"))) {
								CaldaDexApplication.imageLoader.displayImage(json.optString("imageurl"), iv_pic);
							}else{
								iv_pic.setImageResource(R.drawable.teacher_icon);
							}
							tv_name.setText(json.optString("name"));
							tv_mean_score.setText(json.optString("score"));
							tv_specialty.setText(json.optString("specialty"));
							tv_declaration.setText(json.optString("describe"));
						}
						// Shows the bound panel and the button again (hidden while no lecturer was
						// bound).
						right.setText("换讲师");
						right.setVisibility(View.VISIBLE);
						linaer_haslecturer.setVisibility(View.VISIBLE);
					}else{
						// Any code other than "0" hides the button and the lecturer panel and
						// offers the number entry.
						right.setVisibility(View.GONE);
						linaer_nolecturer.setVisibility(View.VISIBLE);
						linaer_haslecturer.setVisibility(View.GONE);
					}
				}
			}else if ("updateRelationLecturer".equals(method)) {
				LoadingDialog.DissLoading(this);
				if (body!=null) {
					if (body.optString("code").equals("0")) {
						// The lookup below refills the lecturer panel, so its reply decides what
						// is shown next.
						linaer_nolecturer.setVisibility(View.GONE);
						ArrayList<Object> key = new ArrayList<Object>();
						key.add("user");
						
						ArrayList<Object> valuse = new ArrayList<Object>();
						valuse.add(Utils.getFromSP(MyRelationLecturerActivity.this,Users.class.getSimpleName(),Users.class.getSimpleName()));
						client.getConnect(key,valuse,this.getActivityKey(),"getRelationLecturerByUserid","cas/index/login");
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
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
		// The base handler runs for every reply, including one that failed to parse.
		super.notifyDataChanged(object);
	}

}
