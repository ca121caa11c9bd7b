/*
 * Shows the signed-in user's orders one page at a time, filtered by a status index and a two-way
 * type. Each row can be paid, cancelled, tracked or reviewed, depending on the status text it
 * shows. Every server request goes through client.getConnect tagged with a method name, and each
 * reply comes back to notifyDataChanged, which branches on that name. Order pages fill the list,
 * cancel reasons open the reason popup, a cancel result removes a row, a payment check opens a
 * payment screen, and a bank list opens the bank popup. Fields such as ordernum, orderIndex,
 * typeid and selectPostion carry a row's action from its button click through the popups to the
 * reply. Both popups share one PopupWindow, and page resets to 1 on every filter change and
 * advances only on list replies.
 */
package com.caldadex.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.ExternalPartner;
import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.main.tehuiguan.KuaiQianPayActivity;
import com.caldadex.activity.main.tehuiguan.OrderDetailActivity;
import com.caldadex.activity.main.tehuiguan.WriteExperienceActivity;
import com.caldadex.activity.mode.BankList;
import com.caldadex.activity.mode.CancleOrderReson;
import com.caldadex.activity.mode.Order;
import com.caldadex.activity.mode.OrderItem;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends BaseListActivity<Order> {

    /**
     * Status filter panel that slides down from under the title bar and hides again after a
     * choice.
     */
    LinearLayout      linear_choose_type;
    RadioButton       radiomonthbefore;
    RadioButton       radiomonthafter;
    RadioGroup        radioGroup1;
    ChooseAdapter     chooseAdapter   = null;
    /**
     * Banks for the second payment type, filled either from a getBankList reply or from the list
     * cached on CaldaDexApplication.
     */
    ArrayList<BankList>    listBankList       = new ArrayList<>();
    CancleResonAdapter      cancleResonAdapter = null;
    /**
     * Cancel reasons from the casOrderCancelList reply; once non-empty, later cancel clicks reuse
     * them without asking the server again.
     */
    ArrayList<CancleOrderReson>  listReson          = new ArrayList<>();
    /**
     * Single popup shared by the cancel-reason list and the bank list; whichever method shows it
     * last sets its content.
     */
    PopupWindow       roadListpopupWindow;
    ListView          xzhuang_list_choose;
    /**
     * Next page to request; set back to 1 whenever the filter or type changes, and advanced after
     * each casOrders reply.
     */
    int               page            = 1;
    /**
     * Sent as the type parameter: "1" while radiomonthbefore is checked, "2" while radiomonthafter
     * is.
     */
    String            type            = "1";
    String[]          status          = { "0", "1", "2", "3", "4" };
    /**
     * Filter labels; a label's index is the status value sent to the server, so the five rows of
     * the filter panel map to the values 0 to 4.
     */
    String[]          statusText      = { "全部", "已取消", "待支付", "待发货", "已发货" };
    /**
     * Index of the current filter in statusText; it must stay within 0..4 because it indexes
     * statusText when the button label is set.
     */
    int               selectPosion    = 0;
    /**
     * Order number of the row whose pay or cancel button was tapped last; the popups read it when
     * they send their request.
     */
    String            ordernum        = "";
    /**
     * Adapter position of the row being cancelled, removed from the list when the cancel reply
     * succeeds.
     */
    int               orderIndex      = 0;
    String            formType        = "";
    /**
     * Reason row currently ticked in the cancel popup, -1 for none; separate from the filter index
     * selectPosion.
     */
    int               selectPostion   = -1;
    /**
     * typeid of the chosen cancel reason; while it is empty, the popup refuses to submit.
     */
    String            typeid          = "";

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
     * call and no call permission is needed.
     */
    public void callClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:4001234567");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Puts the layout id into the base class field in the constructor, so it is set before
     * onCreate runs.
     */
    public MyOrderListActivity() {
        activity_LayoutId = R.layout.mine_order_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("我的订单");
        iv_jiantou.setVisibility(View.VISIBLE);

        // A pending push payload stored on the application object sets the first filter from its
        // status and shows its content; clearing it afterwards stops the same push from applying
        // again.
        if (!TextUtils.isEmpty(CaldaDexApplication.getApplication().getPushJosn())) {
            try {
                JSONObject jsonObject = new JSONObject(CaldaDexApplication.getApplication().getPushJosn());
                // The push status must be a numeric string from 0 to 4, since it becomes the index
                // into statusText.
                selectPosion = Integer.valueOf(jsonObject.optString("status", "0"));
                Toast.makeText(MyOrderListActivity.this, jsonObject.optString("content"), 50000).show();
                CaldaDexApplication.getApplication().setPushJosn("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Intent intent = getIntent();
        // Callers other than the push pass a formType extra (without it formType stays ""). Values
        // 0, 2 and 3 override any filter chosen from a push, and other values keep it.
        if (intent.hasExtra("formType")) formType = intent.getStringExtra("formType");
        // For example, formType "2" gives selectPosion 2, so the button reads "待支付" and the first
        // request asks for status 2.
        if (formType.equals("0")) {
            selectPosion = 4;
        } else if (formType.equals("2")) {
            selectPosion = 2;
        } else if (formType.equals("3")) {
            selectPosion = 3;
        }
        ((Button) findViewById(R.id.btn_top_right)).setText(statusText[selectPosion]);
        xzhuang_list_choose = (ListView) findViewById(R.id.xzhuang_list_choose);
        linear_choose_type = (LinearLayout) findViewById(R.id.linear_choose_type);
        radiomonthbefore = (RadioButton) findViewById(R.id.radiomonthbefore);
        radiomonthafter = (RadioButton) findViewById(R.id.radiomonthafter);
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        // Either radio button sets type, paints the checked one red and the other dark gray, then
        // reloads from page 1.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radiomonthbefore.isChecked()) {
                    type = "1";
                    radiomonthbefore.setTextColor(getResources().getColor(R.color.txt_red));
                    radiomonthafter.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                } else if (radiomonthafter.isChecked()) {
                    type = "2";
                    radiomonthbefore.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                    radiomonthafter.setTextColor(getResources().getColor(R.color.txt_red));
                }
                page = 1;
                reloadata();
            }
        });

        // The detail screen is started for result with request code 200; if it returns result 200,
        // onActivityResult reloads the list from page 1.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getCount() > 0) {
                    Intent intent = new Intent(MyOrderListActivity.this, OrderDetailActivity.class);
                    startActivityForResult(
                            intent.putExtra("ordereid", adapter.getItem(position).getOrdernum()), 200);
                }
            }
        });

        chooseAdapter = new ChooseAdapter();
        xzhuang_list_choose.setAdapter(chooseAdapter);
        // Picking a filter stores its index, redraws the highlight, slides the panel away,
        // relabels the button and reloads from page 1.
        xzhuang_list_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosion = position;
                chooseAdapter.notifyDataSetChanged();
                hideButtons(linear_choose_type);
                ((Button) findViewById(R.id.btn_top_right)).setText(statusText[selectPosion]);
                page = 1;
                reloadata();
            }
        });
    }

    @Override
    protected void rightButton(View btn) {
        // Opens or closes the filter panel depending on whether it is visible now.
        if (linear_choose_type.getVisibility() == View.VISIBLE)
            hideButtons(linear_choose_type);
        else
            showButtons(linear_choose_type);
    }

    // 显示按钮方法
    void showButtons(final View v) {
        // Slides the view down from one full height above its place; it is made visible when the
        // animation starts so it can be seen while it moves.
        Animation anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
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

    // hide 按钮方法
    void hideButtons(final View v) {
        // Ends INVISIBLE rather than GONE, which keeps the panel laid out so getHeight() still
        // gives the distance for the next showButtons slide.
        Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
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

    @Override
    protected void loadData() {
        // Keys and values are parallel lists matched by index; for type "1", filter 3 and page 2
        // the request carries user, "1", 3 and 2, tagged "casOrders" for the reply branch.
        ArrayList<Object> key = new ArrayList<>();
        key.add("user");
        key.add("type");
        key.add("status");
        key.add("page");
        ArrayList<Object> valuse = new ArrayList<>();
        valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
        valuse.add(type);
        valuse.add(selectPosion);
        valuse.add(page);
        client.getConnect(key, valuse, getActivityKey(), "casOrders", "cas/index/login");
        super.loadData();

    }

    @Override
    public void notifyDataChanged(JSONObject object) {
        // Stays 1 when a reply omits page or is not a casOrders reply.
        int totalpage = 1;
        JSONArray objdata;
        JSONObject json;
        ArrayList<Order> lists = new ArrayList<>();
        try {
            // The reply's body is a JSON string parsed here; text that fails to parse goes to the
            // catch below.
            JSONObject body = new JSONObject(object.optString("body"));
            String method = object.optString("method");
            if (body != null) {
                if ("casOrders".equals(method)) {
                    // Code "0" means success; each result entry becomes an Order, and its
                    // goodslist is set only when the entry has one.
                    if (body.optString("code").equals("0")) {
                        totalpage = body.optInt("page", 1);
                        objdata = body.optJSONArray("result");
                        for (int i = 0; i < objdata.length(); i++) {
                            json = objdata.optJSONObject(i);
                            Order order = new Order();
                            order.setPay_type(json.optString("pay_type"));
                            order.setOrdereid(json.optString("ordereid"));
                            order.setOrdereprice(json.optString("ordereprice"));
                            order.setOrderestatus(json.optString("orderestatus"));
                            order.setOrderetime(json.optString("orderetime"));
                            order.setOrdernum(json.optString("ordernum"));
                            order.setGopay(json.optString("gopay"));

                            // An order without goodslist keeps no goods, so its row hides the
                            // image strip.
                            JSONArray goodsArray = json.optJSONArray("goodslist");
                            if (goodsArray != null) {
                                ArrayList<OrderItem> goodslist = new ArrayList<OrderItem>();
                                for (int j = 0; j < goodsArray.length(); j++) {
                                    JSONObject item = goodsArray.optJSONObject(j);
                                    OrderItem orderItem = new OrderItem();
                                    orderItem.setGoods_id(item.optString("goods_id"));
                                    orderItem.setGoodsurl(item.optString("goodsurl"));
                                    goodslist.add(orderItem);
                                }
                                order.setGoodslist(goodslist);
                            }
                            lists.add(order);
                        }
                    } else {
                        // On any other code the server message is shown and no rows are added.
                        Toast.makeText(MyOrderListActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } else if ("casOrderCancelList".equals(method)) {
                    LoadingDialog.DissLoading(this);
                    if (body.optString("code").equals("0")) {
                        objdata = body.optJSONArray("result");
                        for (int i = 0; i < objdata.length(); i++) {
                            json = objdata.optJSONObject(i);
                            CancleOrderReson cancleOrderReson = new CancleOrderReson();
                            cancleOrderReson.setName(json.optString("name"));
                            cancleOrderReson.setTypeid(json.optString("typeid"));
                            listReson.add(cancleOrderReson);
                        }
                        showPopupWindow();
                    }
                } else if ("casOrderByOrderid".equals(method)) {
                    // A successful cancel removes the row at orderIndex, which the cancel button
                    // recorded.
                    LoadingDialog.DissLoading(this);
                    if (body.optString("code").equals("0")) {
                        adapter.removeItemByIndex(orderIndex);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(MyOrderListActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MyOrderListActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
                    }

                } else if ("checkOrderPay".equals(method)) {
                    LoadingDialog.DissLoading(this);
                    if (body.optString("code").equals("0")) {
                        JSONObject jsonObject = body.optJSONObject("result");
                        String pay_type = jsonObject.optString("pay_type");
                        if (pay_type.equals("1")) {
                            startActivity(new Intent(MyOrderListActivity.this, ExternalPartner.class)
                                    .putExtra("notify_url", jsonObject.optString("notify_url"))
                                    .putExtra("total_amount", jsonObject.optString("total_amount"))
                                    .putExtra("final_amount", jsonObject.optString("final_amount"))
                                    .putExtra("order_id", jsonObject.optString("order_id"))
                                    .putExtra("ship_payment_id", jsonObject.optString("ship_type")));
                        } else if (pay_type.equals("2")) {
                            startActivity(new Intent(MyOrderListActivity.this, KuaiQianPayActivity.class)
                                    .putExtra("notify_url", jsonObject.optString("notify_url"))
                                    .putExtra("total_amount", jsonObject.optString("total_amount"))
                                    .putExtra("final_amount", jsonObject.optString("final_amount"))
                                    .putExtra("order_id", jsonObject.optString("order_id"))
                                    .putExtra("call_bill_url", jsonObject.optString("call_bill_url")));
                        } else {
                            Toast.makeText(MyOrderListActivity.this, "支付方式有误!", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if ("getBankList".equals(method)) {
                    LoadingDialog.DissLoading(this);
                    if (body.optString("code").equals("0")) {
                        objdata = body.optJSONArray("result");
                        for (int i = 0; i < objdata.length(); i++) {
                            json = objdata.optJSONObject(i);
                            BankList bankList = new BankList();
                            bankList.setBank_id(json.optString("bank_id"));
                            bankList.setBank_name(json.optString("bank_name"));
                            listBankList.add(bankList);
                            showPopupWindowBankCo();
                        }
                        // 及时缓存银行列表
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.saveDataToLocate(getApplicationContext(), BankList.class.getSimpleName(),
                                        listBankList);
                                CaldaDexApplication.setListBankList(listBankList);
                            }
                        }).start();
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
        // Only the list's own reply moves the page counter; with page 1 loaded and totalpage 3,
        // currenPage becomes 1, page becomes 2 and more loading stays enabled.
        if ("casOrders".equals(object.optString("method"))) {
            adapter.setCurrenPage(page++);
            adapter.setSumPage(totalpage);
            if (adapter.getCurrenPage() <= adapter.getSumPage())
                loadingMoreComplete = true;
            else
                loadingMoreComplete = false;
        }
        // Runs for every reply method; for anything but a successful casOrders reply the list
        // passed is empty.
        adapter.notifyDataChanged(lists);
        super.notifyDataChanged(object);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both the request code and the detail screen's result code must be 200 before the list
        // restarts from page 1.
        if (requestCode == 200 && resultCode == 200) {
            page = 1;
            reloadata();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected BaseListAdapter<Order> getAdapter() {
        // Rows are drawn by CommunityAdapter, defined below.
        return new CommunityAdapter(MyOrderListActivity.this);
    }

    @SuppressWarnings("deprecation")
    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View view = LayoutInflater.from(this).inflate(R.layout.popcancle_order, null);
        ((Button) view.findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // typeid is set only by tapping a reason row, so submitting before any choice
                // stops here with a toast.
                if (typeid.equals("")) {
                    Toast.makeText(MyOrderListActivity.this, "请选择退货理由!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Sends casOrderByOrderid with the user, ordernum as orderid and typeid as
                // stypeid; the reply branch removes the row on success.
                roadListpopupWindow.dismiss();
                LoadingDialog.ShowLoading(MyOrderListActivity.this);
                ArrayList<Object> key = new ArrayList<>();
                key.add("user");
                key.add("orderid");
                key.add("stypeid");
                ArrayList<Object> valuse = new ArrayList<>();
                valuse.add(Utils.getFromSP(MyOrderListActivity.this, Users.class.getSimpleName(), Users.class
                        .getSimpleName()));
                valuse.add(ordernum);
                valuse.add(typeid);
                client.getConnect(key, valuse, getActivityKey(), "casOrderByOrderid", "cas/index/login");
            }
        });
        // One adapter is reused across popups; it reads listReson and selectPostion directly each
        // time it draws.
        if (cancleResonAdapter == null) {
            cancleResonAdapter = new CancleResonAdapter();
        }
        ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(cancleResonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the index for the tick mark and the typeid that the submit button sends.
                selectPostion = position;
                typeid = listReson.get(position).getTypeid();
                cancleResonAdapter.notifyDataSetChanged();
            }
        });
        // The popup and its semi-transparent black background are created only once, by whichever
        // popup method runs first.
        if (roadListpopupWindow == null) {
            roadListpopupWindow = new PopupWindow(this);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            roadListpopupWindow.setBackgroundDrawable(dw);
        }
        // 设置PopupWindow的View点击空白处弹框消息
        roadListpopupWindow.setTouchable(true);
        // Outside touches and focus, together with the background drawable, let a tap outside the
        // popup or the back key close it.
        roadListpopupWindow.setOutsideTouchable(true);
        roadListpopupWindow.setContentView(view);
        // 设置弹出窗体的宽
        roadListpopupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置popWindow弹出窗体的高
        roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
        // 设置弹出窗体动画效果
        roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
        roadListpopupWindow.setFocusable(true);

        // Opens at the bottom of contentView.
        roadListpopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        roadListpopupWindow.update();

    }

    // 选择银行，选择相应的银行进行跳转支付
    private void showPopupWindowBankCo() {
        // Bank chooser built from the popmenu layout; its adapter reads listBankList at draw time.
        View view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);

        TextView tv_poptitle = (TextView) view.findViewById(R.id.tv_poptitle);
        tv_poptitle.setText("请选择银行");

        ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = LayoutInflater.from(MyOrderListActivity.this).inflate(R.layout.lay_txt, null);
                TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
                tv_txt.setText(listBankList.get(position).getBank_name());
                return v;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return listBankList.size();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a bank closes the popup and sends checkOrderPay with that bank's id as
                // bank_co; the reply opens the payment screen.
                roadListpopupWindow.dismiss();
                LoadingDialog.ShowLoading(MyOrderListActivity.this);
                ArrayList<Object> key = new ArrayList<>();
                key.add("user");
                key.add("orderid");
                key.add("bank_co");
                ArrayList<Object> valuse = new ArrayList<>();
                valuse.add(Utils.getFromSP(MyOrderListActivity.this, Users.class.getSimpleName(), Users.class
                        .getSimpleName()));
                valuse.add(ordernum);
                valuse.add(listBankList.get(position).getBank_id());
                client.getConnect(key, valuse, getActivityKey(), "checkOrderPay", "order/index/index");
            }
        });
        // Reuses the same popup as the cancel reasons, replacing its content view.
        if (roadListpopupWindow == null) {
            roadListpopupWindow = new PopupWindow(this);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            roadListpopupWindow.setBackgroundDrawable(dw);
        }
        // 设置PopupWindow的View点击空白处弹框消息
        roadListpopupWindow.setTouchable(true);
        roadListpopupWindow.setOutsideTouchable(true);
        roadListpopupWindow.setContentView(view);
        // 设置弹出窗体的宽
        roadListpopupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置popWindow弹出窗体的高
        roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
        // 设置弹出窗体动画效果
        roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
        roadListpopupWindow.setFocusable(true);

        // Opens at the bottom of the lay_content view.
        roadListpopupWindow.showAtLocation((View) findViewById(R.id.lay_content), Gravity.BOTTOM, 0, 0);
        roadListpopupWindow.update();

    }

    /**
     * One row per statusText label; the row at selectPosion gets the selected background, and
     * every call inflates a new row.
     */
    class ChooseAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(MyOrderListActivity.this).inflate(R.layout.lay_txt, null);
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

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return statusText.length;
        }

    }

    /**
     * One row per cancel reason; only the row at selectPostion shows the check icon.
     */
    class CancleResonAdapter extends BaseAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(MyOrderListActivity.this).inflate(R.layout.lay_txt, null);
            TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
            tv_txt.setText(listReson.get(position).getName());
            ImageView iv_check = (ImageView) v.findViewById(R.id.iv_check);
            if (selectPostion == position) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return listReson.size();
        }
    }

    /**
     * Binds Order rows; setupViewHold returns null, so setViewContent looks up every view on each
     * bind.
     */
    class CommunityAdapter extends BaseListAdapter<Order> {

        public CommunityAdapter(Activity activity) {
            super(activity, R.layout.mine_order_activity_item);
        }

        @Override
        protected Object setupViewHold(View convertView) {
            return null;
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void setViewContent(View view, final Order object, final int position, Object viewHold) {
            final Button btn_order_pay;
            final Button btn_order_cancle;
            final Button btn_order_wuliu;
            Button btn_order_xinde;
            final TextView tv_ordernum;
            final TextView tv_orderetime;
            final TextView tv_orderestatus;
            final TextView tv_ordereprice;
            btn_order_pay = (Button) view.findViewById(R.id.btn_order_pay);
            btn_order_cancle = (Button) view.findViewById(R.id.btn_order_cancle);
            btn_order_wuliu = (Button) view.findViewById(R.id.btn_order_wuliu);
            btn_order_xinde = (Button) view.findViewById(R.id.btn_order_xinde);
            tv_ordernum = (TextView) view.findViewById(R.id.tv_ordernum);
            tv_orderetime = (TextView) view.findViewById(R.id.tv_orderetime);
            tv_orderestatus = (TextView) view.findViewById(R.id.tv_orderestatus);
            tv_ordereprice = (TextView) view.findViewById(R.id.tv_ordereprice);
            tv_ordernum.setText(object.getOrdernum());
            tv_ordereprice.setText("￥ " + object.getOrdereprice());
            tv_orderestatus.setText(object.getOrderestatus());
            tv_orderetime.setText(object.getOrderetime());
            LinearLayout linear_images = (LinearLayout) view.findViewById(R.id.linear_images);

            if ("已取消".equals(object.getOrderestatus()) || "待发货".equals(object.getOrderestatus())) {
                // 已取消、待发货隐藏所有按钮
                btn_order_pay.setVisibility(View.GONE);
                btn_order_cancle.setVisibility(View.GONE);
                btn_order_wuliu.setVisibility(View.GONE);
                btn_order_xinde.setVisibility(View.GONE);
            } else if ("待支付".equals(object.getOrderestatus())) {


                System.out.println(object.getGopay());
                // Only gopay "1" shows the pay button; otherwise it is INVISIBLE, so it keeps its
                // space in the row.
                if (object.getGopay().equals("1")) {
                    //是否支付,为0的订单不允许再次支付
                    btn_order_pay.setVisibility(View.VISIBLE);
                    btn_order_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ordernum = object.getOrdernum();
                            // pay_type "1" checks payment at once with an empty bank_co; pay_type
                            // "2" needs a bank first, from the cached list or from a getBankList
                            // request.
                            if (object.getPay_type().equals("1")) {
                                LoadingDialog.ShowLoading(MyOrderListActivity.this);
                                ArrayList<Object> key = new ArrayList<>();
                                key.add("user");
                                key.add("orderid");
                                key.add("bank_co");
                                ArrayList<Object> valuse = new ArrayList<>();
                                valuse.add(Utils.getFromSP(MyOrderListActivity.this, Users.class.getSimpleName(), Users.class
                                        .getSimpleName()));
                                valuse.add(ordernum);
                                valuse.add("");
                                client.getConnect(key, valuse, getActivityKey(), "checkOrderPay", "order/index/index");
                            } else if (object.getPay_type().equals("2")) {

                                // A cached bank list skips the request; without one, the
                                // getBankList reply fills listBankList and opens the popup.
                                if (CaldaDexApplication.getListBankList() != null && CaldaDexApplication.getListBankList().size() > 0) {
                                    listBankList = CaldaDexApplication.getListBankList();
                                    showPopupWindowBankCo();
                                } else {
                                    // 快钱支付调用获取银行接口
                                    LoadingDialog.ShowLoading(MyOrderListActivity.this);
                                    client.getConnect(null, null, getActivityKey(), "getBankList", "order/index/index");
                                }

                            }
                        }
                    });
                } else {
                    btn_order_pay.setVisibility(View.INVISIBLE);
                }

                btn_order_cancle.setVisibility(View.VISIBLE);
                btn_order_wuliu.setVisibility(View.GONE);
                btn_order_xinde.setVisibility(View.GONE);
                // Records the order and its position for the cancel reply, then shows the loaded
                // reasons or asks the server for them.
                btn_order_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ordernum = object.getOrdernum();
                        orderIndex = position;
                        if (listReson != null && listReson.size() > 0) {
                            showPopupWindow();
                        } else {
                            LoadingDialog.ShowLoading(MyOrderListActivity.this);
                            ArrayList<Object> key = new ArrayList<>();
                            key.add("user");
                            ArrayList<Object> valuse = new ArrayList<>();
                            valuse.add(Utils.getFromSP(MyOrderListActivity.this, Users.class.getSimpleName(),
                                    Users.class.getSimpleName()));
                            client.getConnect(key, valuse, getActivityKey(), "casOrderCancelList", "cas/index/login");
                        }
                    }
                });
            } else if ("已发货".equals(object.getOrderestatus())) {
                btn_order_pay.setVisibility(View.GONE);
                btn_order_cancle.setVisibility(View.GONE);
                btn_order_wuliu.setVisibility(View.VISIBLE);
                btn_order_xinde.setVisibility(View.VISIBLE);
                btn_order_xinde.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(MyOrderListActivity.this, WriteExperienceActivity.class).putExtra("ordernum", object.getOrdernum()));
                        System.out.println("ordernum" + object.getOrdernum());
                    }
                });
                btn_order_wuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(MyOrderListActivity.this, LogisticsInformationActivity.class).putExtra("ordernum", object.getOrdernum()));
                    }
                });
            }

            // With no goods the image strip is hidden and binding ends here.
            if (object.goodslist == null || object.goodslist.size() <= 0) {
                linear_images.setVisibility(View.GONE);
                return;
            } else {
                linear_images.setVisibility(View.VISIBLE);
                // Clears images left from an earlier binding of this view before adding one per
                // goods item.
                linear_images.removeAllViews();
                for (int i = 0; i < object.goodslist.size(); i++) {
                    ImageView iv = new ImageView(MyOrderListActivity.this);
                    iv.setId(i);
                    // Each image is 110 by 110 pixels with 5 padding and 10 margins; the margins
                    // set after setLayoutParams still apply, because they go on the same params
                    // object.
                    LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(110, 110);
                    iv.setLayoutParams(imgvwDimens);
                    iv.setPadding(5, 5, 5, 5);
                    imgvwDimens.setMargins(10, 10, 10, 10);
                    iv.setBackgroundResource(R.drawable.product_bg_list);
                    iv.setImageResource(R.drawable.product_icon);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The product_icon placeholder shows until the image loader replaces it with
                    // the goods image.
                    CaldaDexApplication.imageLoader.displayImage(object.goodslist.get(i).getGoodsurl(), iv);
                    linear_images.addView(iv);
                }
            }

        }

    }

}
