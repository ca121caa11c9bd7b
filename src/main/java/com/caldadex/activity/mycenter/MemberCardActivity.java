/*
 * Takes a member card number typed by the user and checks it with the server, under the "ckCard"
 * tag. If the reply succeeds, it opens MemberCardJiHuoActivity with that number. A click on the
 * button validates the field and sends the request, and notifyDataChanged handles the reply.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardActivity extends BaseActivity {

	EditText ed_membercard;

	Animation shake;

	{
		activity_LayoutId = R.layout.membercard;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("会员卡激活");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		ed_membercard = (EditText) findViewById(R.id.ed_membercard);
		Button btn_membercard = (Button) findViewById(R.id.btn_membercard);
		btn_membercard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field only shakes the input; no request is sent.
				if (ed_membercard.getText().toString().length() == 0) {
					ed_membercard.startAnimation(shake);
				} else {
					ArrayList<Object> key = new ArrayList<Object>();
					// The card number is sent under the "username" key.
					key.add("username");
					ArrayList<Object> valuse = new ArrayList<Object>();
					valuse.add(ed_membercard.getText().toString());
					// The dialog shown here is dismissed in notifyDataChanged when the reply
					// arrives.
					LoadingDialog.ShowLoading(MemberCardActivity.this);
					client.getConnect(key, valuse, getActivityKey(),
							"ckCard",
							"cas/index/login");
				}
			}
		});
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		LoadingDialog.DissLoading(this);
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method", "");
			// Only replies tagged "ckCard" are acted on; others pass straight to the base handler.
			if (body != null && "ckCard".equals(method)) {
				if (body.optString("code").equals("0")) {
					// The card text is read again at reply time and passed as the "card" extra,
					// which the activation screen reads in its initView.
					startActivity(new Intent(this,
							MemberCardJiHuoActivity.class).putExtra("card",
							ed_membercard.getText().toString()));
				} else {
					Toast.makeText(this, body.optString("message"),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}

}
