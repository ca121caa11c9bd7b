/*
 * Lets the user rate a lecturer, whose id arrives in the "lecturer_id" intent extra, with a 0–100
 * score and a comment of more than 10 characters. submitPingLun checks the input and posts an
 * "addLcComment" request. notifyDataChanged shows the server's message and, on code "0", finishes
 * with result 200.
 */
package com.caldadex.activity.yueke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherPingLunActivity extends BaseActivity
{
	EditText ed_score,ed_content;
	String lecturer_id="";
	public TeacherPingLunActivity()
	{
		activity_LayoutId=R.layout.yueke_teacher_pinglun;
	}
	@Override
	protected void initView()
	{
		super.initView();
		setTitleText("讲师评论");
		Intent intent=getIntent();
		// Needs the extras bundle to be present; otherwise getString is called on null.
		lecturer_id=intent.getExtras().getString("lecturer_id");
		ed_score=(EditText)findViewById(R.id.ed_score);
		ed_content=(EditText)findViewById(R.id.ed_content);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	public void submitPingLun(View v)
	{
		if(ed_content.getText().toString().length()==0||ed_score.getText().toString().length()==0)
		{
			Toast.makeText(this, "评分或内容不能为空!", Toast.LENGTH_LONG).show();
		}else{
			int score;
			try
			{
				// "abc" fails to parse and becomes -1, so it is rejected below together with
				// values such as 101.
				score=Integer.parseInt(ed_score.getText().toString());
			} catch (NumberFormatException e)
			{
				// not a number: treat as out of range
				score=-1;
			}
			if(score>100||score<0)
			{
				Toast.makeText(this, "请在0——100分之间输入!", Toast.LENGTH_LONG).show();
			}else
			{
				// Exactly 10 characters is still too short; 11 passes.
				if(ed_content.getText().toString().length()<=10)
				{
					Toast.makeText(this, "在多评论点吧!",Toast.LENGTH_LONG).show();
				}else{
					LoadingDialog.ShowLoading(this);
					ArrayList<Object> key=new ArrayList<Object>();
					key.add("user");
					key.add("lecturer_id");
					key.add("score");
					key.add("comment");
					
					ArrayList<Object> valuse=new ArrayList<Object>();
					// The user value is read from shared preferences under the Users class's
					// simple name.
					valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
					valuse.add(lecturer_id);
					// Sends the score as typed, so "085" passes the check as 85 but is sent as
					// "085".
					valuse.add(ed_score.getText().toString());
					valuse.add(ed_content.getText().toString());
					client.getConnect(key, valuse, getActivityKey(), "addLcComment","beautiful/index/getBeautifulLecturer");
				}			
			}
		}
	}
	@Override
	public void notifyDataChanged(JSONObject object)
	{
		// The loading dialog closes on every reply, including failures.
		LoadingDialog.DissLoading(this);
		try
		{
			JSONObject body=new JSONObject(object.optString("body"));
			String method = object.optString("method","");
			
			if("addLcComment".equals(method)&&body!=null)
			{
				if(body.optString("code").equals("0"))
				{
					Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					// Result code 200 tells the calling activity that the comment was accepted.
					setResult(200);
					super.onBackPressed();	
				}else
				{
					Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		super.notifyDataChanged(object);
	}
}
