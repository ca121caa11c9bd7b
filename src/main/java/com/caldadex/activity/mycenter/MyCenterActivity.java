/*
 * Builds the personal center screen. The user name and member level come from the application's
 * cached Users object during initView. Money, points and stockpile come from a "panel" request
 * sent in loadData and are filled in by notifyDataChanged. The remaining methods only start other
 * activities.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.main.tehuiguan.ExperienceMyListActivity;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterActivity extends BaseActivity {

    TextView tv_point, tv_stockpile, tv_money, tv_username, tv_memberlevelname;

    {
        // The layout id is set in an instance initializer, so it is assigned before onCreate runs.
        activity_LayoutId = R.layout.person_center_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void loadData() {
        ArrayList<Object> key = new ArrayList<Object>();
        key.add("user");
        ArrayList<Object> valuse = new ArrayList<Object>();
        valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
        // Only the stored user value is sent, and the response handler matches the same "panel"
        // method name.
        client.getConnect(key, valuse, getActivityKey(), "panel", "cas/index/login");
        super.loadData();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("个人中心");
        ((Button) findViewById(R.id.btn_top_right)).setText("设置");
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_stockpile = (TextView) findViewById(R.id.tv_stockpile);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_memberlevelname = (TextView) findViewById(R.id.tv_memberlevelname);
        tv_memberlevelname.setText(CaldaDexApplication.getUsers().getMemberlevelname());
        tv_username.setText(CaldaDexApplication.getUsers().getUsername());
    }

    /**
     * These handlers share the public void name(View) shape that a layout's android:onClick
     * attribute requires. Each opens one screen, and only orderCheck adds an extra, formType "1".
     */
    public void orderCheck(View v) {
        startActivity(new Intent(this, MyOrderListActivity.class).putExtra("formType", "1"));
    }

    public void myCoupon(View v) {
        startActivity(new Intent(this, MyCouponsActivity.class));
    }

    public void myShouChang(View v) {
        startActivity(new Intent(this, MyShouChangActivity.class));
    }

    public void experienceList(View v) {
        Intent intent = new Intent(this, ExperienceMyListActivity.class);
        startActivity(intent);
    }

    public void myCastryout(View v) {
        Intent intent = new Intent(this, MyCastryoutActivity.class);
        startActivity(intent);
    }

    public void myYueke(View v) {
        Intent intent = new Intent(this, MyYueKeListsActivity.class);
        startActivity(intent);
    }

    public void myYuekeJiangli(View v) {
        Intent intent = new Intent(this, MyYueKeJiangLiListsActivity.class);
        startActivity(intent);
    }

    public void myCompany(View v) {
        Intent intent = new Intent(this, MyComplaintActivity.class);
        startActivity(intent);
    }

    public void myBandTeacher(View v) {
        Intent intent = new Intent(this, MyRelationLecturerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void rightButton(View btn) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    public void notifyDataChanged(JSONObject object) {
        try {
            JSONObject body = new JSONObject(object.optString("body"));
            // With the "" default, a response without a method field simply skips the update.
            String method = object.optString("method", "");
            if ("panel".equals(method)) {
                // The fields are written only on code "0"; otherwise the three text views keep
                // what they already showed. super.notifyDataChanged still runs for every response.
                if (body != null && body.optString("code").equals("0")) {
                    JSONObject json = body.optJSONObject("result");
                    tv_money.setText(json.optString("money"));
                    tv_point.setText(json.optString("point"));
                    tv_stockpile.setText(json.optString("stockpile"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.notifyDataChanged(object);
    }
}
