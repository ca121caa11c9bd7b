/*
 * Lists the coupons the user won from shakes. loadData shows the loading dialog and sends a
 * "getUserCpn" request with the stored user record. The reply arrives in notifyDataChanged, which
 * maps each entry of the body's "result" array to a Coupons object, updates the adapter's page
 * counters and hands the list to the adapter. CommunityAdapter binds each Coupons to a row, and
 * showButtons and hideButtons slide a view in from above or out upward.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Coupons;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeILikeCouponsActivity extends BaseListActivity<Coupons> {
    LinearLayout linear_choose_type;
    ListView xzhuang_list_choose;
    /**
     * Picks the row background in CommunityAdapter: 0 gives coupon_use, any other value
     * coupon_unuse.
     */
    int selectPosion = 0;
    /**
     * Next page number to record on the adapter; starts at 1 and rises by one per reply.
     */
    int page = 1;

    public ShakeILikeCouponsActivity() {
        activity_LayoutId = R.layout.mine_coupon_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("中奖优惠券");
    }

    @Override
    protected void loadData() {
        LoadingDialog.ShowLoading(this);
        // 从sp中拿出登录用信息进行请求
        ArrayList<Object> key = new ArrayList<Object>();
        key.add("user");
        ArrayList<Object> valuse = new ArrayList<Object>();
        valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
        // Same endpoint path as the shake request, told apart by the method name "getUserCpn".
        client.getConnect(key, valuse, getActivityKey(), "getUserCpn", "roll/index/index");
        super.loadData();
    }

    @Override
    public void notifyDataChanged(JSONObject object) {
        ArrayList<Coupons> couponsList = new ArrayList<>();
        // The dialog is hidden before parsing, so it closes even if the body fails to parse.
        LoadingDialog.DissLoading(this);
        // Stays 1 when the reply is not a successful "getUserCpn" one, or when the body has no
        // "page" field.
        int totalpage = 1;
        try {
            JSONObject jsonBody = new JSONObject(object.optString("body"));
            String method = object.optString("method");
            if ("getUserCpn".equals(method)) {
                if (jsonBody != null) {
                    if (jsonBody.optString("code").equals("0")) {
                        totalpage = jsonBody.optInt("page", 1);
                        // If "result" is missing, getJSONArray throws JSONException, caught below.
                        JSONArray objdata = jsonBody.getJSONArray("result");
                        for (int i = 0; i < objdata.length(); i++) {
                            JSONObject json = objdata.optJSONObject(i);
                            Coupons couponsmode = new Coupons();
                            couponsmode.setCouponsname(json.optString("cpns_name"));
                            // The item's own "code" field is the coupon number, shown later with
                            // an order-number label; start_time becomes couponstime.
                            couponsmode.setCouponsnum(json.optString("code"));
                            couponsmode.setCouponsstatus(json.optString("couponsstatus"));
                            couponsmode.setCouponstime(json.optString("start_time"));
                            couponsmode.setEnd_time(json.optString("end_time"));
                            couponsList.add(couponsmode);

                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // page++ records the current value and then advances it: the first reply sets page 1 and
        // leaves page at 2.
        adapter.setCurrenPage(page++);
        adapter.setSumPage(totalpage);
        // With a total of 3, the first reply compares 1 ≤ 3 and sets loadingMoreComplete to true;
        // a fourth reply would compare 4 ≤ 3 and set it false. Page advances on every reply,
        // failed ones included.
        if (adapter.getCurrenPage() <= adapter.getSumPage())
            loadingMoreComplete = true;
        else
            loadingMoreComplete = false;
        // An empty list is still passed on, so the adapter is told of the update even after a
        // failed or unhandled reply.
        adapter.notifyDataChanged(couponsList);
        super.notifyDataChanged(object);
    }

    @Override
    protected BaseListAdapter<Coupons> getAdapter() {
        return new CommunityAdapter(this);
    }

    class CommunityAdapter extends BaseListAdapter<Coupons> {
        public CommunityAdapter(Activity activity) {
            super(activity, R.layout.mine_coupon_list_item);
        }

        @Override
        protected Object setupViewHold(View convertView) {
            // No holder is built, so setViewContent gets null for viewHold and looks up every view
            // with findViewById on each bind.
            return null;
        }

        @Override
        protected void setViewContent(View view, Coupons object, int position, Object viewHold) {
            LinearLayout linear_item=(LinearLayout)view.findViewById(R.id.linear_item);
                //编号布局
            TextView tv_couponsnum=(TextView)view.findViewById(R.id.tv_couponsnum);
            //优惠券状态
            TextView tv_couponsstatus=(TextView)view.findViewById(R.id.tv_couponsstatus);
            //优惠券名字
            TextView tv_couponsname=(TextView)view.findViewById(R.id.tv_couponsname);
            //优惠券有效时间
            TextView tv_couponstime=(TextView)view.findViewById(R.id.tv_couponstime);
            //优惠券来源
            TextView tv_couponsfrom=(TextView)view.findViewById(R.id.tv_couponsfrom);
            if (selectPosion == 0) {
                linear_item.setBackgroundResource(R.drawable.coupon_use);
            }else {
                linear_item.setBackgroundResource(R.drawable.coupon_unuse);
            }
            tv_couponsnum.setText("订单编号："+object.getCouponsnum());
            tv_couponsstatus.setText(object.getCouponsstatus());
            tv_couponsname.setText(object.getCouponsname());
            // Start and end times are joined with 至 and a line break, so the range shows on two
            // lines.
            tv_couponstime.setText(object.getCouponstime()+"至\n"+object.getEnd_time());
        }
    }
    void showButtons(final View v) {
        // Starts one view height above its place and slides down over 500 ms; the view becomes
        // visible only when the animation starts.
        TranslateAnimation localAnimation = new TranslateAnimation(0.0F, 0.0F, -v.getHeight(), 0.0F);
        localAnimation.setDuration(500L);
        localAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(localAnimation);
    }

    void hideButtons(final View v) {
        // Slides up by the view's height over 500 ms and only then sets INVISIBLE, which keeps its
        // layout space so surrounding views don't shift.
        TranslateAnimation localAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -v.getHeight());
        localAnimation.setDuration(500L);
        localAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(localAnimation);
    }
}
