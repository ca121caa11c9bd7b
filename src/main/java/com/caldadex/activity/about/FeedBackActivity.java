/*
 * Collects a feedback message and a contact entry and sends them to the server. Sending happens
 * only when both fields are filled, otherwise the first empty field shakes. The request is tagged
 * with the method name "talkMe". notifyDataChanged reads the reply for that method, shows the
 * server's message, and closes the screen when the reply code is "0". A loading dialog is opened
 * before sending and dismissed as soon as any reply reaches notifyDataChanged.
 */
package com.caldadex.activity.about;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private EditText etFeedContent;
    private EditText etContacts;
    public FeedBackActivity() {
        super();
        activity_LayoutId = R.layout.activity_feedback;

    }
    /**
     * Shake animation loaded in initView and reused to flag whichever required field is empty.
     */
    Animation shake;
    @Override
    protected void initView() {
        super.initView();
        setTitleText("意见反馈");

        shake = AnimationUtils.loadAnimation(FeedBackActivity.this, R.anim.shake);
        etFeedContent = (EditText) findViewById(R.id.edittext_feed_content);
        etContacts = (EditText) findViewById(R.id.edittext_contacts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }


    public void submitFeedBack(View v){
        // Content is checked before contact, so with both empty only the content field shakes and
        // nothing is sent.
        if(etFeedContent.getText().toString().length()==0){
            etFeedContent.startAnimation(shake);
        }else if(etContacts.getText().toString().length()==0){
            etContacts.startAnimation(shake);
        }else{
            LoadingDialog.ShowLoading(this);
            // Keys and values are added in matching order, so "content" pairs with the first value
            // and "contact" with the second.
            ArrayList<Object> key = new ArrayList<Object>();
            key.add("content");
            key.add("contact");

            ArrayList<Object> valuse = new ArrayList<Object>();
            valuse.add(etFeedContent.getText().toString());
            valuse.add(etContacts.getText().toString());
            client.getConnect(key, valuse, getActivityKey(), "talkMe", "cas/index/login");
        }

    }



    @Override
    public void notifyDataChanged(JSONObject object) {
        // Dismissed before the body is parsed, so the dialog also closes when the reply is not
        // valid JSON.
        LoadingDialog.DissLoading(this);
        try {
            JSONObject body = new JSONObject(object.optString("body"));
            String method = object.optString("method", "");
            if ("talkMe".equals(method)) {
                if (body != null){
                    // A code of "0" counts as success; the message is shown either way, and only
                    // success leaves the screen.
                    if(body.optString("code").equals("0")){
                        Toast.makeText(FeedBackActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
                        super.onBackPressed();
                    }else {
                        Toast.makeText(FeedBackActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on every path, including after the JSONException catch.
        super.notifyDataChanged(object);
    }

}
