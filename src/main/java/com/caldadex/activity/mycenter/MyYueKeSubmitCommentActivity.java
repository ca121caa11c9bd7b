/*
 * Collects three star ratings and a written comment for one booked session, and sends them as a
 * "student_confirm" request. Each rating bar's listener stores its whole-star value in a score
 * field and shows a matching label. submitConment sends only when the comment is non-empty and all
 * three scores are above zero. notifyDataChanged handles the reply: on code "0" it sets result 200
 * and closes the screen, and in every case it shows the server message.
 */
package com.caldadex.activity.mycenter;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交约课评价．
 */
public class MyYueKeSubmitCommentActivity extends BaseActivity {
	TextView tv_td_tip;
	TextView tv_zy_tip;// 专业
	TextView tv_kc_tip;// 课程
	RatingBar rating_star_td;
	RatingBar rating_star_zy;// 专业
	RatingBar rating_star_kc;//课程
	EditText ed_student_content;
	Animation shake;
	/**
	 * The scores stay 0 until the user picks a star, and a 0 in any of them blocks submitting.
	 */
	int tdscore=0;
	int zyscore=0;
	int kcscore=0;
	/**
	 * Read from the intent extra "meetingid" and sent under the key "meeting_id".
	 */
	String meeting_id="";
	public MyYueKeSubmitCommentActivity() {
		activity_LayoutId=R.layout.myyuekesubmitcomment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("约课评价");
		shake=AnimationUtils.loadAnimation(this, R.anim.shake);
		// getExtras() is used directly, so the launching intent must carry extras.
		meeting_id=getIntent().getExtras().getString("meetingid");
		tv_td_tip=(TextView) findViewById(R.id.tv_td_tip);
		tv_zy_tip=(TextView) findViewById(R.id.tv_zy_tip);
		tv_kc_tip=(TextView) findViewById(R.id.tv_kc_tip);
		rating_star_td=(RatingBar) findViewById(R.id.rating_star_td);
		rating_star_zy=(RatingBar) findViewById(R.id.rating_star_zy);
		rating_star_kc=(RatingBar) findViewById(R.id.rating_star_kc);
		ed_student_content=(EditText) findViewById(R.id.ed_student_content);
		rating_star_td.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The cast drops any fraction, so a rating of 3.5 is stored as 3.
				tdscore=(int) rating;
				
				if(tdscore==1){
					tv_td_tip.setText("(较差)");
				}else if(tdscore==2){
					tv_td_tip.setText("(不好)");
					
				}else if(tdscore==3){
					tv_td_tip.setText("(一般)");
					
				}else if(tdscore==4){
					tv_td_tip.setText("(很好)");
					
				}else if(tdscore==5){
					tv_td_tip.setText("(非常好)");
					
				}else if(tdscore==0){
					
					// A rating of 0 clears the label rather than leaving an old one.
					tv_td_tip.setText("");
					
				}
				
			}
		});
		rating_star_zy.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				zyscore=(int) rating;
				if(zyscore==1){
					tv_zy_tip.setText("(无)");
				}else if(zyscore==2){
					tv_zy_tip.setText("(不专业)");
					
				}else if(zyscore==3){
					tv_zy_tip.setText("(一般)");
					
				}else if(zyscore==4){
					tv_zy_tip.setText("(很专业)");
					
				}else if(zyscore==5){
					tv_zy_tip.setText("(非常专业)");
					
				}else if(zyscore==0){
					tv_zy_tip.setText("");
					
				}
			}
		});
		rating_star_kc.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				kcscore=(int) rating;
				if(kcscore==1){
					tv_kc_tip.setText("(无)");
				}else if(kcscore==2){
					tv_kc_tip.setText("(少许)");
					
				}else if(kcscore==3){
					tv_kc_tip.setText("(一般)");
					
				}else if(kcscore==4){
					tv_kc_tip.setText("(收获大)");
					
				}else if(kcscore==5){
					tv_kc_tip.setText("(收获非常大)");
					
				}else if(kcscore==0){
					tv_kc_tip.setText("");
					
				}
				
			}
		});
	}
	/**
	 * The comment text is checked before the scores, so an empty comment only shakes the field and
	 * shows no toast.
	 */
	public void submitConment(View v){
		if(ed_student_content.getText().toString().length()==0){
			ed_student_content.startAnimation(shake);
		}else if(tdscore==0||zyscore==0||kcscore==0){
			Toast.makeText(this, "请选择星级评分值!", Toast.LENGTH_LONG).show();
		}else{
			LoadingDialog.ShowLoading(this);
			// Keys and values are matched by position, so the two lists must be kept in the same
			// order.
			ArrayList<Object> key=new ArrayList<Object>();
			key.add("user");
			key.add("meeting_id");
			key.add("tdscore");
			key.add("zyscore");
			key.add("kcscore");
			key.add("comment");
			ArrayList<Object> valuse=new ArrayList<Object>();
			// The user value is the string saved in shared preferences under the simple name of
			// Users, used both as the file and the key.
			valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
			valuse.add(meeting_id);
			valuse.add(tdscore);
			valuse.add(zyscore);
			valuse.add(kcscore);
			valuse.add(ed_student_content.getText().toString());
			client.getConnect(key, valuse, getActivityKey(), "student_confirm", "cas/index/login");
			
		}
	}
	@Override
	public void notifyDataChanged(JSONObject object) {
		// The dialog is dismissed before parsing, so it closes even when the reply body cannot be
		// parsed.
		LoadingDialog.DissLoading(this);
		try{
			JSONObject body=new JSONObject(object.optString("body"));
			if(body!=null){
				String method=object.optString("method");
				if("student_confirm".equals(method)){
					if(body.optString("code").equals("0")){
						// Result 200 tells the calling screen that the rating was accepted.
						setResult(200);
						// Calls the base class back handling directly to leave the screen before
						// the toast appears.
						super.onBackPressed();
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
				
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		// The reply is still passed to the base class after this screen's own handling.
		super.notifyDataChanged(object);
	}

}
