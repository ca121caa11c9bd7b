/*
 * Shows the signed-in user's trial applications as a paged list, filtered by one of three review
 * states, and lets an approved entry open WriteTryoutActivity to write a report. initView sets up
 * a drop-down of the state labels. Picking one stores its index in selectPosion, resets page to 1
 * and calls reloadata. loadData may first apply a pending push payload that picks the filter, then
 * passes user, status code and page to client.getConnect under the method name "castryout".
 * notifyDataChanged accepts only responses carrying that same method name, turns the "result"
 * array into Castryout rows and advances page for the next request.
 */
package com.caldadex.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.main.tehuiguan.WriteTryoutActivity;
import com.caldadex.activity.mode.Castryout;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCastryoutActivity extends BaseListActivity<Castryout> {
    LinearLayout linear_choose_type;
    ListView xzhuang_list_choose;
    ChooseAdapter chooseAdapter = null;
    int page = 1;

    {
        // The layout id is set in an instance initializer, so it is already assigned when
        // construction finishes and before onCreate runs.
        activity_LayoutId = R.layout.mine_tryout_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * status holds the codes sent to the server and statusText the labels shown. Both are indexed
     * by selectPosion, so the two arrays must keep the same length and order.
     */
    String[] status = {"1", "2", "3"};
    String[] statusText = {"审核中", "审核通过", "未通过"};
    /**
     * Index of the active filter, from 0 to 2. It starts at 0, so the first request asks for
     * status "1".
     */
    int selectPosion = 0;

    @Override
    protected void initView() {
        super.initView();
        setTitleText("我的试用");
        iv_jiantou.setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_top_right)).setText(statusText[selectPosion]);
        linear_choose_type = (LinearLayout) findViewById(R.id.linear_choose_type);
        xzhuang_list_choose = (ListView) findViewById(R.id.xzhuang_list_choose);
        chooseAdapter = new ChooseAdapter();
        xzhuang_list_choose.setAdapter(chooseAdapter);
        xzhuang_list_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosion = position;
                chooseAdapter.notifyDataSetChanged();
                hideButtons(linear_choose_type);
                ((Button) findViewById(R.id.btn_top_right)).setText(statusText[selectPosion]);
                // Resetting page before reloadata makes any request that loadData builds for the
                // new filter ask for page 1 instead of continuing the old filter's paging.
                page = 1;
                reloadata();
            }
        });
    }

    @Override
    protected void rightButton(View btn) {
        // hideButtons leaves the panel INVISIBLE, so any state other than VISIBLE counts as hidden
        // and opens it.
        if (linear_choose_type.getVisibility() == View.VISIBLE) {
            hideButtons(linear_choose_type);
        } else {
            showButtons(linear_choose_type);
        }
    }

    @Override
    protected void loadData() {
        // A stored push payload overrides the chosen filter only once. It is cleared after use, so
        // later page loads keep the user's own selection.
        if (!TextUtils.isEmpty(CaldaDexApplication.getApplication().getPushJosn())) {
            try {
                JSONObject jsonObject = new JSONObject(CaldaDexApplication.getApplication().getPushJosn());
                // The push's "status" is used as an index, not as a status code. For example, "1"
                // selects index 1, which is status "2"; an index past the filters keeps the current
                // one. A non-numeric value throws NumberFormatException, which this catch does not
                // handle.
                int pushed = Integer.valueOf(jsonObject.optString("status", "1"));
                if (pushed >= 0 && pushed < status.length) selectPosion = pushed;
                ((Button) findViewById(R.id.btn_top_right)).setText(statusText[selectPosion]);
                Toast.makeText(this, jsonObject.optString("content"), 50000).show();
                CaldaDexApplication.getApplication().setPushJosn("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Keys and values are built in the same order: user, status, page. The status sent is the
        // code at selectPosion; for example, index 2 sends "3".
        ArrayList<Object> key = new ArrayList<Object>();
        key.add("user");
        key.add("status");
        key.add("page");
        ArrayList<Object> valuse = new ArrayList<Object>();
        valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
        valuse.add(status[selectPosion]);
        valuse.add(page);
        client.getConnect(key, valuse, getActivityKey(), "castryout", "cas/index/login");
        super.loadData();
    }

    @Override
    public void notifyDataChanged(JSONObject object) {
        // totalpage stays 1, and lists stays empty, when the body fails to parse, belongs to
        // another method or has a code other than "0".
        int totalpage = 1;
        ArrayList<Castryout> lists = new ArrayList<Castryout>();
        try {
            JSONObject body = new JSONObject(object.optString("body"));
            String method = object.optString("method");
            if ("castryout".equals(method)) {
                if (body != null && body.optString("code").equals("0")) {
                    totalpage = body.optInt("page", 1);
                    JSONArray objdata = body.optJSONArray("result");
                    for (int i = 0; i < objdata.length(); i++) {
                        JSONObject json = objdata.optJSONObject(i);
                        Castryout castryout = new Castryout();
                        castryout.setApply_id(json.optString("apply_id"));
                        castryout.setTrial_id(json.optString("trial_id"));
                        castryout.setTime(json.optString("time"));
                        castryout.setGoodsid(json.optString("goodsid"));
                        castryout.setGoodsname(json.optString("goodsname"));
                        castryout.setReson(json.optString("reson"));
                        castryout.setStatus(json.optString("status"));
                        lists.add(castryout);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs for every response, even an empty one. The page just requested becomes the
        // adapter's current page, and page moves one ahead. With "page": 3 in the body, the
        // responses for pages 1, 2 and 3 all set loadingMoreComplete to true; a fourth response
        // would record 4 against 3 and set it to false.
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
    protected BaseListAdapter<Castryout> getAdapter() {
        return new CommunityAdapter(this);
    }

    void showButtons(final View v) {
        // Slides the view down from one full height above its resting position, making it visible
        // as the animation starts. Before layout, getHeight() is 0, so the slide has no movement.
        Animation anim = new TranslateAnimation(0, 0, -v.getHeight(), 0);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        v.startAnimation(anim);
    }


    void hideButtons(final View v) {
        // Slides the view up by its own height and only makes it INVISIBLE when the 500 ms slide
        // ends. INVISIBLE still keeps the view's layout space.
        Animation anim = new TranslateAnimation(0, 0, 0, -v.getHeight());
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }
        });
        v.startAnimation(anim);
    }

    /**
     * Backs the filter drop-down, with one row per statusText entry. Rows are inflated afresh on
     * each call and convertView is ignored; the row at selectPosion gets the selected background.
     * getItem and getItemId return fixed values, and the click listener reads only the position.
     */
    class ChooseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return statusText.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(MyCastryoutActivity.this).inflate(R.layout.lay_txt, null);
            TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
            tv_txt.setText(statusText[position]);
            RelativeLayout relative_bg = (RelativeLayout) v.findViewById(R.id.relative_bg);
            if (selectPosion == position) {
                relative_bg.setBackgroundResource(R.drawable.pop_seletct_true);
            } else {
                relative_bg.setBackgroundResource(R.drawable.pop_seletct_false);
            }
            return v;
        }
    }

    /**
     * Renders one Castryout per row. Views are looked up on every bind because setupViewHold
     * returns no holder.
     */
    class CommunityAdapter extends BaseListAdapter<Castryout> {
        public CommunityAdapter(Activity activity) {
            super(activity, R.layout.mine_tryout_list_item);
        }

        @Override
        protected Object setupViewHold(View convertView) {
            return null;
        }

        @Override
        protected void setViewContent(View view, final Castryout object, int position, Object viewHold) {
            LinearLayout linear_baogao = (LinearLayout) view.findViewById(R.id.linear_baogao);
            Button but_baogao = (Button) view.findViewById(R.id.but_baogao);
            TextView tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
            TextView tv_reson = (TextView) view.findViewById(R.id.tv_reson);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_goodsname.setText(object.getGoodsname());
            tv_reson.setText(object.getReson());
            tv_time.setText(object.getTime());
            tv_status.setText(object.getStatus());
            // The report button appears only when the row's status text equals the label at index
            // 1 of statusText, so the row status is compared with display text rather than a code
            // such as "2". Every other row hides the button with GONE. The extras carry the row's
            // trial, apply and goods ids plus the goods name.
            if ("审核通过".equals(object.getStatus())) {
                linear_baogao.setVisibility(View.VISIBLE);
                but_baogao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(MyCastryoutActivity.this,
                                WriteTryoutActivity.class).putExtra("trial_id", object.getTrial_id())
                                .putExtra("apply_id", object.getApply_id())
                                .putExtra("goodsid", object.getGoodsid())
                                .putExtra("goodsname", object.getGoodsname()));
                    }
                });

            } else {
                linear_baogao.setVisibility(View.GONE);

            }
        }
    }
}
