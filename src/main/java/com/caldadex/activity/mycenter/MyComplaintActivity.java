/*
 * Lists the user's complaints page by page and lets them file a new one. loadData sends user and
 * page under the method name "bookComplaints". notifyDataChanged accepts only responses with that
 * name, builds MyComplaint rows from the "result" array and advances page. The top-right button
 * opens ComplaintActivity for a result, and a matching result restarts the list at page 1. The
 * layout's status-filter parts are hidden and no status is sent.
 */
package com.caldadex.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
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
import com.caldadex.activity.main.ComplaintActivity;
import com.caldadex.activity.mode.MyComplaint;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComplaintActivity extends BaseListActivity<MyComplaint> {
    LinearLayout linear_choose_type;
    RadioGroup radioGroup1;
    ListView xzhuang_list_choose;
    RelativeLayout relative_top;
    RadioButton radioDQR;
    RadioButton radioYQR;
    RadioButton radioYQX;
    RadioButton radioYJS;
    int page = 1;
    {
        activity_LayoutId = R.layout.liaisonorders;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("我的投诉");
        linear_choose_type = (LinearLayout) findViewById(R.id.linear_choose_type);
        xzhuang_list_choose = (ListView) findViewById(R.id.xzhuang_list_choose);
        relative_top = (RelativeLayout) findViewById(R.id.relative_top);
        // The layout carries a header and a choice list that this screen does not use, and hiding
        // them leaves only the complaint list.
        relative_top.setVisibility(View.GONE);
        xzhuang_list_choose.setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_top_right)).setText("我要投诉");
    }

    @Override
    protected void rightButton(View btn) {
        // Request code 200 is the same value that onActivityResult checks before reloading.
        startActivityForResult(new Intent(this, ComplaintActivity.class), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 200, so a cancelled complaint form or any other request returns
        // without reloading. page goes back to 1 before reloadata, so the next request asks for
        // the first page.
        if (requestCode == 200 && resultCode == 200) {
            page = 1;
            reloadata();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void loadData() {
        ArrayList<Object> key = new ArrayList<Object>();
        key.add("user");
        key.add("page");
        ArrayList<Object> valuse = new ArrayList<Object>();
        valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
        // page is sent as it stands; notifyDataChanged increments it after each response.
        valuse.add(page);
        client.getConnect(key, valuse, getActivityKey(), "bookComplaints", "cas/index/login");
        super.loadData();
    }

    @Override
    public void notifyDataChanged(JSONObject object) {
        int totalpage = 1;
        ArrayList<MyComplaint> lists = new ArrayList<MyComplaint>();
        try {
            JSONObject body = new JSONObject(object.optString("body"));
            if (body != null) {
                String method = object.optString("method");
                if ("bookComplaints".equals(method)) {
                    if (body.optString("code").equals("0")) {
                        totalpage = body.optInt("page", 1);
                        JSONArray objdata = body.optJSONArray("result");
                        for (int i = 0; i < objdata.length(); i++) {
                            JSONObject json = objdata.optJSONObject(i);
                            MyComplaint myComplaint = new MyComplaint();
                            myComplaint.setTname(json.optString("tname"));
                            myComplaint.setBookid(json.optString("bookid"));
                            myComplaint.setReason(json.optString("reason"));
                            myComplaint.setStatus(json.optString("status"));
                            myComplaint.setContent(json.optString("content"));
                            lists.add(myComplaint);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page just loaded becomes the current page, and page moves on. With "page": 2 in the
        // body, the responses for pages 1 and 2 keep loadingMoreComplete true; a third response
        // records 3 against 2 and sets it to false.
        adapter.setCurrenPage(page++);
        adapter.setSumPage(totalpage);
        if (adapter.getCurrenPage() <= adapter.getSumPage()) {
            loadingMoreComplete = true;
        } else {
            loadingMoreComplete = false;
        }
        adapter.notifyDataChanged(lists);
        super.notifyDataChanged(object);
    }

    @Override
    protected BaseListAdapter<MyComplaint> getAdapter() {
        return new CommunityAdapter(this);
    }


    class CommunityAdapter extends BaseListAdapter<MyComplaint> {
        public CommunityAdapter(Activity activity) {
            // Rows are bound from scratch each time because setupViewHold returns no holder.
            super(activity, R.layout.mycompany_item);
        }

        @Override
        protected Object setupViewHold(View convertView) {
            return null;
        }

        @Override
        protected void setViewContent(View view, final MyComplaint object, int position, Object viewHold) {
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            TextView tv_tname = (TextView) view.findViewById(R.id.tv_tname);
            TextView tv_reason = (TextView) view.findViewById(R.id.tv_reason);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            TextView tv_bookid = (TextView) view.findViewById(R.id.tv_bookid);
            tv_content.setText(object.getContent());
            tv_bookid.setText(object.getBookid());
            tv_tname.setText(object.getTname());
            tv_reason.setText(" " + object.getReason());
            // Status "0" shows the not-yet-handled label. Every other value, including an empty
            // string from a missing field, shows the handled label.
            if (object.getStatus().equals("0")) {
                tv_status.setText("未受理");
            } else {
                tv_status.setText("已受理");
            }
        }

    }

}
