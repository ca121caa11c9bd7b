/*
 * Order-entry screen for a cart passed in through the intent: it collects a delivery address, a
 * payment way, coupon or balance use and an optional pickup shop, asks the server to price the
 * order, then opens MakeSureOrderActivity with the priced result. Requests go out through
 * client.getConnect with a method name, and notifyDataChanged branches on that same name. Choosing
 * or saving an address leads to a checkPickupAndAssets reply, which rebuilds the payment choices,
 * pickup shops, coupons and balance rows; submitting sends checkOrderInfo, and its reply opens the
 * confirmation screen. The user's choices live in plain String fields that listeners and popups
 * overwrite and btnSubmitOrder reads at submit time. Region and bank lists come from
 * CaldaDexApplication caches when these are filled, otherwise from getAreaList and getBankList
 * requests whose replies refill the caches on a worker thread.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Address;
import com.caldadex.activity.mode.BankList;
import com.caldadex.activity.mode.Citys;
import com.caldadex.activity.mode.Coupons;
import com.caldadex.activity.mode.Pickup;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.mycenter.AddressLsitActivity;
import com.caldadex.activity.sqlite.ShoppingCarBean;
import com.caldadex.activity.utils.DisplayUtils;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 填写订单
 */
public class WriteOrderActivity extends BaseActivity {

    /**
     * All view fields below are bound in initView; the listeners, the popups and checkPickup
     * dereference them, so none of these may run before initView has bound them.
     */
    ToggleButton toggleButton_chuzhi, toggleButton_zitidian;
    EditText ed_name, ed_phone, ed_address, ed_zipcode, ed_yucunkuan, ed_coupons;
    TextView tv_name_phone, tv_address, tv_price, tv_personaddress, tv_yucunTotal, tv_chuzhiTotal, tv_paytxt;
    Button btn_province, btn_city, btn_area;
    LinearLayout linear_paylay, linear_zitidian, linear_zhuanzhangpay, linear_yufukuan, linear_coupon, linear_chuzhi,
            linear_onlinepay;
    LinearLayout linear_editaddress;// 编辑地址
    MyListView xzhuang_list;
    RadioGroup radioGroup_pay, radioGroup_zhuangzhang_pay;
    RadioButton radio_zhifubao, radio_kuaiqian, radio_wangying, radio_POST, radio_ABC, radio_CCB, radio_ICBC;
    ProductAdapter productAdapter = null;
    /**
     * roadListpopupWindow is created lazily and reused by the pickup, payment-way and coupon
     * lists, each of which replaces its content view; the bank list has its own paypopupWindow, so
     * its dismiss listener is kept apart from the pickup one.
     */
    PopupWindow roadListpopupWindow, paypopupWindow;
    ImageView iv_choose;
    RelativeLayout relative_noaddress, // 地址为空
            relative_address;
    Animation shake;
    View write_order_payway_bank, kuaiqian_line;

    /**
     * The constructor only chooses the layout resource, through the inherited activity_LayoutId
     * field; view lookups happen later in initView.
     */
    public WriteOrderActivity() {
        activity_LayoutId = R.layout.writeorder;
    }

    @Override
    protected void loadData() {
        // Both getIntent().getExtras() calls assume the launching intent carries extras, and a
        // missing bundle throws here. skin79_amount is only forwarded as a request value when
        // asking for pickup points and assets.
        skin79_amount = getIntent().getExtras().getString("skin79_amount");
        total_amount = getIntent().getExtras().getString("total_amount");
        address = (Address) getIntent().getExtras().getSerializable("Address");
        // A preselected address with a non-empty id is shown at once and starts the pickup/assets
        // query; otherwise the no-address panel stays up until one is picked from the address
        // list.
        if (address != null
                && !TextUtils.isEmpty(address.getAddressid())) {
            checkPickup(address);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("填写订单");
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The same bundle is read again here: desc is carried through to the confirmation screen,
        // and this total_amount is what tv_price shows.
        desc = bundle.getString("desc");
        total_amount = bundle.getString("total_amount");
        // The unchecked cast expects "shoppingcars" to hold a List of ShoppingCarBean; if the
        // extra is absent, the loop below throws on null.
        shoppingcars = (List<ShoppingCarBean>) bundle
                .getSerializable("shoppingcars");
        // shoppingcarsZiti receives the same bean objects, not copies, so a setZiti call through
        // either list is visible through the other; the product adapter is switched between these
        // two list references.
        for (int i = 0; i < shoppingcars.size(); i++) {
            shoppingcarsZiti.add(shoppingcars.get(i));
        }
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_address = (EditText) findViewById(R.id.ed_address);
        ed_zipcode = (EditText) findViewById(R.id.ed_zipcode);
        btn_province = (Button) findViewById(R.id.btn_province);
        btn_city = (Button) findViewById(R.id.btn_city);
        btn_area = (Button) findViewById(R.id.btn_area);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText("￥ " + total_amount);
        write_order_payway_bank = findViewById(R.id.write_order_payway_bank);
        linear_zhuanzhangpay=(LinearLayout)findViewById(R.id.linear_zhuanzhangpay);
        linear_paylay = (LinearLayout) findViewById(R.id.linear_paylay);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_chuzhiTotal = (TextView) findViewById(R.id.tv_chuzhiTotal);
        toggleButton_zitidian = (ToggleButton) findViewById(R.id.toggleButton_zitidian);
        toggleButton_chuzhi = (ToggleButton) findViewById(R.id.toggleButton_chuzhi);
        linear_zitidian = (LinearLayout) findViewById(R.id.linear_zitidian);
        linear_chuzhi = (LinearLayout) findViewById(R.id.linear_chuzhi);
        relative_address = (RelativeLayout) findViewById(R.id.relative_address);
        relative_noaddress = (RelativeLayout) findViewById(R.id.relative_noaddress);
        tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
        kuaiqian_line = findViewById(R.id.kuaiqian_line);
        tv_personaddress = (TextView) findViewById(R.id.tv_personaddress);
        linear_onlinepay = (LinearLayout) findViewById(R.id.linear_onlinepay);
        linear_coupon = (LinearLayout) findViewById(R.id.linear_coupon);
        linear_yufukuan = (LinearLayout) findViewById(R.id.linear_yufukuan);
        tv_yucunTotal = (TextView) findViewById(R.id.tv_yucunTotal);
        ed_yucunkuan = (EditText) findViewById(R.id.ed_yucunkuan);
        ed_coupons = (EditText) findViewById(R.id.ed_coupons);
        iv_choose = (ImageView) findViewById(R.id.iv_choose);
        tv_paytxt = (TextView) findViewById(R.id.tv_paytxt);
        linear_editaddress = (LinearLayout) findViewById(R.id.linear_editaddress);
        radioGroup_zhuangzhang_pay = (RadioGroup) findViewById(R.id.radioGroup_zhuangzhang_pay);
        radio_wangying = (RadioButton) findViewById(R.id.radio_wangying);
        radioGroup_pay = (RadioGroup) findViewById(R.id.radioGroup_pay);
        radio_zhifubao = (RadioButton) findViewById(R.id.radio_zhifubao);
        radio_kuaiqian = (RadioButton) findViewById(R.id.radio_kuaiqian);
        radio_POST = (RadioButton) findViewById(R.id.radio_POST);
        radio_ABC = (RadioButton) findViewById(R.id.radio_ABC);
        radio_CCB = (RadioButton) findViewById(R.id.radio_CCB);
        radio_ICBC = (RadioButton) findViewById(R.id.radio_ICBC);
        // Each online-payment branch records partner_id, payment_type and the display name for its
        // gateway. RadioGroup also calls this listener on a programmatic setChecked that changes
        // the checked button, which happens from the payment-way popup and from the bank popup's
        // dismiss handler.
        radioGroup_pay
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == radio_zhifubao.getId()) {
                            bank_name = "";
                            radio_kuaiqian.setText("  网上银行");
                            partner_id = "1";
                            payment_type = "Alipay_Direct"; // 支付宝
                            payment_type_name = "在线支付 支付宝";
                            bank_co = "";
                        } else if (checkedId == radio_kuaiqian.getId()) {
                            // Reselecting the bank gateway keeps a bank_name chosen earlier in the
                            // label; the other two branches clear bank_name and bank_co, so no
                            // stale bank goes out with a different gateway.
                            if (!TextUtils.isEmpty(bank_name)) {
                                radio_kuaiqian.setText("  网上银行 (" + bank_name
                                        + ")");
                            }else {
                                radio_kuaiqian.setText("  网上银行");
                            }
                            partner_id = "3";
                            payment_type = "99Bill_Bank";
                            payment_type_name = "在线支付 快钱";
                            // With a cached bank list, the bank popup opens at once. Otherwise a
                            // getBankList request is sent with the loading dialog up, and its
                            // reply in notifyDataChanged fills listBankList and opens the popup.
                            if (CaldaDexApplication.getListBankList() != null
                                    && CaldaDexApplication.getListBankList()
                                    .size() > 0) {
                                listBankList = CaldaDexApplication
                                        .getListBankList();
                                showPopupWindowBankCo();
                            }else {
                                LoadingDialog.ShowLoading(WriteOrderActivity.this);
                                client.getConnect(null, null , getActivityKey(), "getBankList", "order/index/index");
                            }
                        } else if (checkedId == radio_wangying.getId()) {
                            bank_name = "";
                            radio_kuaiqian.setText("  网上银行");
                            bank_co = "";
                            partner_id = "4";
                            payment_type = "ICBC_Bank";
                            payment_type_name = "在线支付　工商银行";
                        }
                        // This runs for every checked change in the group, including an id that
                        // matches none of the three radios.
                        ship_payment_id = "2";
                    }
                });

        // The transfer radios only choose payment_type_st; ship_payment_id "4" marks a transfer,
        // the same value the payment-way popup sets for that label.
        radioGroup_zhuangzhang_pay
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == radio_POST.getId()) {
                            payment_type_st = "POST";
                        } else if (checkedId == radio_ABC.getId()) {
                            payment_type_st = "ABC";
                        } else if (checkedId == radio_CCB.getId()) {
                            payment_type_st = "CCB";
                        } else if (checkedId == radio_ICBC.getId()) {
                            payment_type_st = "ICBC";
                        }
                        ship_payment_id = "4";
                    }
                });
        // Turning the toggle on only opens the pickup list; the pickup fields are filled later,
        // when a shop is clicked there. Turning it off restores the full cart list and clears the
        // shop and goods ids. A setChecked(false) from code, as in the checkPickupAndAssets reply,
        // runs this same reset when the toggle was on.
        toggleButton_zitidian
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (toggleButton_zitidian.isChecked()) {
                            toggleButton_zitidian.setBackgroundResource(R.drawable.tog_on);
                            showPopupWindow();
                        } else {
                            toggleButton_zitidian.setBackgroundResource(R.drawable.tog_off);
                            productAdapter.shuaxin(shoppingcars);
                            tv_address.setText("暂无");
                            pickup_pro = "";
                            pickup_id = "";
                        }
                    }
                });
        // The toggle and a coupon exclude each other here. On hides the coupon row, clears the
        // typed code and sets use_coupon_type "2". Off sets "0" and shows the coupon row again
        // only when the last reply's disable flag was "1".
        toggleButton_chuzhi
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (toggleButton_chuzhi.isChecked()) {
                            toggleButton_chuzhi.setBackgroundResource(R.drawable.ck_true);
                            linear_coupon.setVisibility(View.GONE);
                            use_coupon_type = "2";
                            ed_coupons.setText("");
                        } else {
                            toggleButton_chuzhi.setBackgroundResource(R.drawable.ck_false);
                            if (disable.equals("1")) {
                                linear_coupon.setVisibility(View.VISIBLE);
                            }
                            use_coupon_type = "0";
                        }
                    }
                });
        // The zitidian toggle handler calls productAdapter, so the adapter has to exist before
        // that toggle can change state.
        productAdapter = new ProductAdapter();
        productAdapter.shuaxin(shoppingcars);
        xzhuang_list = (MyListView) findViewById(R.id.xzhuang_list);
        xzhuang_list.setDivider(null);
        xzhuang_list.setAdapter(productAdapter);
    }

    /**
     * Expands or collapses the online-payment block. Collapsed, it is 45dp high with the
     * bank-gateway radio and its divider hidden; expanded, it is 90dp with both shown. The cast
     * requires linear_onlinepay to sit inside a LinearLayout.
     */
    public void otherPayBank(View v) {
        LinearLayout.LayoutParams linearParams =
                (LinearLayout.LayoutParams) linear_onlinepay.getLayoutParams();
        if (isShowOtherBank) {
            isShowOtherBank = false;
            linearParams.height = DisplayUtils.dp2px(45);
            linear_onlinepay.setLayoutParams(linearParams);
            kuaiqian_line.setVisibility(View.GONE);
            radio_kuaiqian.setVisibility(View.GONE);
        }else {
            linearParams.height = DisplayUtils.dp2px(90);
            linear_onlinepay.setLayoutParams(linearParams);
            isShowOtherBank = true;
            kuaiqian_line.setVisibility(View.VISIBLE);
            radio_kuaiqian.setVisibility(View.VISIBLE);
        }
    }

    /**
     * false means collapsed, so the first tap on the other-bank control expands the block.
     */
    boolean isShowOtherBank = false;

    /**
     * 提交订单
     *
     * @param v
     */
    public void btnSubmitOrder(View v) {
        // An empty name/phone summary means no address has been chosen or saved yet, so submit
        // only shakes the empty-address panel.
        if (TextUtils.isEmpty(tv_name_phone.getText().toString())) {
            relative_noaddress.startAnimation(shake);
        } else {
            // useBalance and coupon_id are read again from their text fields here, so whatever the
            // fields hold at this moment is sent, whether typed or filled by the coupon popup.
            useBalance = ed_yucunkuan.getText().toString();
            coupon_id = ed_coupons.getText().toString();
            // Coupon text wins over the toggle. A typed code with the toggle on gives
            // use_coupon_type "1"; empty text with the toggle on gives "2"; empty text with it off
            // gives "0".
            if (TextUtils.isEmpty(coupon_id)) {
                if (toggleButton_chuzhi.isChecked()) {
                    use_coupon_type = "2";
                } else {
                    use_coupon_type = "0";
                }
            } else {
                use_coupon_type = "1";
            }

            // The bank gateway (partner "3") needs a bank id; without one, no request is sent and
            // a toast asks for a bank.
            if (partner_id.equals("3")){
                if (TextUtils.isEmpty(bank_co)){
                    Toast.makeText(this, "请选择支付银行!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            LoadingDialog.ShowLoading(this);
            // Keys and values go out as two lists paired by position, 17 entries each, so any new
            // parameter must be added at the same index in both lists.
            ArrayList<Object> key = new ArrayList<Object>();
            key.add("user");
            key.add("areaid");
            key.add("bank_co");
            key.add("coupon_id");
            key.add("partner_id");
            key.add("payment_type");
            key.add("payment_type_name");
            key.add("ship_address");
            key.add("ship_area");
            key.add("ship_delivery_day");
            key.add("ship_delivery_time");
            key.add("ship_payment_id");
            key.add("use_coupon_type");
            key.add("useBalance");
            key.add("pickup_pro");
            key.add("pickup_id");
            key.add("payment_type_st");
            ArrayList<Object> valuse = new ArrayList<Object>();
            valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
                    Users.class.getSimpleName()));
            valuse.add(addressid);
            valuse.add(bank_co);
            valuse.add(coupon_id);
            valuse.add(partner_id);
            valuse.add(payment_type);
            valuse.add(payment_type_name);
            valuse.add(ship_address);
            valuse.add(ship_area);
            valuse.add(ship_delivery_day);
            valuse.add(ship_delivery_time);
            valuse.add(ship_payment_id);
            valuse.add(use_coupon_type);
            valuse.add(useBalance);
            // The pickup goods id string is built with a trailing comma, and only this request
            // copy has it trimmed: "12,15," is sent as "12,15", while the field itself keeps the
            // comma.
            if (!pickup_pro.equals("")) {
                valuse.add(pickup_pro.substring(0, pickup_pro.length() - 1));
            } else {
                valuse.add(pickup_pro);
            }
            valuse.add(pickup_id);
            valuse.add(payment_type_st);
            // The reply comes back to notifyDataChanged under "checkOrderInfo", which dismisses
            // the loading dialog shown above.
            client.getConnect(key, valuse, getActivityKey(), "checkOrderInfo", "order/index/index");
        }
    }

    /**
     * 改变收件人
     */
    public void changeaddress(View v) {
        // Request code 200 is the value onActivityResult checks for; the list is opened with
        // addressform set to "order".
        startActivityForResult(new Intent(this, AddressLsitActivity.class).putExtra("addressform", "order"), 200);
    }

    /**
     * Swaps the summary row and the edit form: whichever of choose_address_line and
     * linear_editaddress is shown gets hidden, and the other is shown.
     */
    public void editaddres(View v) {
        if (linear_editaddress.getVisibility() == View.GONE) {
            findViewById(R.id.choose_address_line).setVisibility(View.GONE);
            linear_editaddress.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.choose_address_line).setVisibility(View.VISIBLE);
            linear_editaddress.setVisibility(View.GONE);
        }
    }

    public void chooseCoupons(View v) {
        showPopupWindowCoupons();
    }

    public void payWay(View v) {
        showPopupWindowPayway();
    }

    public void chooseAddress(View v) {
        // Same launch as changeaddress, so both entry points come back through the same request
        // code 200.
        startActivityForResult(new Intent(this, AddressLsitActivity.class).putExtra("addressform", "order"), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is taken only when both the request code and the result code are 200. The
        // returned bundle must then carry an "Address", and checkPickup reruns the pickup/assets
        // query for it.
        if (requestCode == 200 && resultCode == 200) {
            address = (Address) data.getExtras().getSerializable("Address");
            checkPickup(address);
        }
    }

    /**
     * 显示收货地址并查询自提点和可用资产
     */
    public void checkPickup(Address address) {
        // Showing an address swaps the empty panel for the address panel and fills both the
        // summary and the edit form, so editing starts from the chosen address.
        relative_noaddress.setVisibility(View.GONE);
        relative_address.setVisibility(View.VISIBLE);
        tv_name_phone.setText(address.getConsignee() + "  " + address.getPhone());
        tv_personaddress
                .setText(address.getProvinve() + address.getCity() + address.getArea() + address.getAddress());
        ed_name.setText(address.getConsignee());
        ed_phone.setText(address.getPhone());
        ed_address.setText(address.getAddress());
        ed_zipcode.setText(address.getZipcode());
        btn_province.setText(address.getProvinve());
        btn_city.setText(address.getCity());
        btn_area.setText(address.getArea());
        addressid = address.getAddressid();
        // ship_area joins the three names with single spaces, e.g. province P, city C and area A
        // give "P C A", while the summary line joins them with no separator; ship_address holds
        // only the street part.
        ship_area = address.getProvinve() + " " + address.getCity() + " " + address.getArea();
        ship_address = address.getAddress();
        // These three ids are what the region pickers and saveNewAdd check, so a chosen address
        // can be saved again without picking the regions anew.
        areaid = address.getArea_id();
        provinceid = address.getProvince_id();
        cityid = address.getCity_id();
        // For the region pickers, a filled application cache is used directly. Otherwise a thread
        // posts message 0 to handler, so the getAreaList request itself is issued from the
        // handler's thread.
        if (CaldaDexApplication.getListCitys() != null
                && CaldaDexApplication.getListCitys().size() > 0) {
            lists = CaldaDexApplication.getListCitys();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }
        // The checkPickupAndAssets branch of notifyDataChanged dismisses this dialog whatever the
        // reply's code, as long as the body parses.
        LoadingDialog.ShowLoading(this);
        ArrayList<Object> key = new ArrayList<Object>();
        key.add("user");
        key.add("provinceid");
        key.add("areaid");
        key.add("total_amount");
        key.add("skin79_amount");
        ArrayList<Object> valuse = new ArrayList<Object>();
        valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
                Users.class.getSimpleName()));
        valuse.add(provinceid);
        valuse.add(areaid);
        valuse.add(total_amount);
        valuse.add(skin79_amount);
        client.getConnect(key,
                valuse, getActivityKey(), "checkPickupAndAssets", "order/index/index");
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. handleMessage ignores the message contents and sends the getAreaList request
     * from there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            client.getConnect(null, null, getActivityKey(),
                    "getAreaList", "cas/index/login");
            super.handleMessage(msg);
        }
    };
    /**
     * Holds either the list taken from the application cache or one filled by the getBankList
     * reply; the bank popup adapter reads it each time it draws.
     */
    ArrayList<BankList> listBankList = new ArrayList<BankList>();
    /**
     * Flat region table: top-level entries have pid "0", a city's pid is its province id, and an
     * area's pid is its city id. The three lists after it are rebuilt from this table each time a
     * picker opens.
     */
    ArrayList<Citys> lists = new ArrayList<Citys>();
    ArrayList<Citys> province = new ArrayList<Citys>();
    ArrayList<Citys> city = new ArrayList<Citys>();
    ArrayList<Citys> area = new ArrayList<Citys>();
    String provinceid = "";
    String cityid = "";
    Address address = null;
    String addressid = "";
    String cod = "0";
    /**
     * chuzhi and yucunk are amount strings from the last successful pickup/assets reply; the value
     * "0" hides the matching row.
     */
    String chuzhi = "";
    String yucunk = "";
    /**
     * Parallel arrays: ship_payment_txt feeds the payment-way popup rows, and its codes match
     * ship_payment_id as that popup sets it ("1" cash on delivery, "2" online, "4" transfer). Each
     * successful checkPickupAndAssets reply replaces these initial two-entry arrays.
     */
    String ship_payment_value[] = {"1", "2"};
    String ship_payment_txt[] = {"货到付款", "在线支付"};
    String bank_name = "";

    /**
     * Lists every region whose pid is "0". Picking one stores its id and clears the city and area
     * ids and labels, since a city or area of the old province would no longer match; with an
     * empty region table the dialog opens with no items.
     */
    public void province(View v) {
        province.clear();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getPid().equals("0")) {
                province.add(lists.get(i));
            }
        }
        String provinceS[] = new String[province.size()];
        for (int j = 0; j < province.size(); j++) {
            provinceS[j] = province.get(j).getRegion_name();
        }
        new AlertDialog.Builder(this).setTitle("请选择类型").setItems(provinceS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                provinceid = province.get(which).getId();
                btn_province.setText(province.get(which).getRegion_name());
                cityid = "";
                btn_city.setText("");
                areaid = "";
                btn_area.setText("");
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Needs a province first, or the province button shakes. Lists the regions whose pid equals
     * provinceid, and picking one clears the area, because areas hang off the city id.
     */
    public void city(View v) {
        if (!provinceid.equals("")) {
            city.clear();
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).getPid().equals(provinceid)) {
                    city.add(lists.get(i));
                }
            }
            String cityS[] = new String[city.size()];
            for (int j = 0; j < city.size(); j++) {
                cityS[j] = city.get(j).getRegion_name();
            }
            new AlertDialog.Builder(this).setTitle("请选择类型").setItems(cityS, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cityid = city.get(which).getId();
                    btn_city.setText(city.get(which).getRegion_name());
                    areaid = "";
                    btn_area.setText("");
                    dialog.dismiss();
                }
            }).show();
        } else {
            btn_province.startAnimation(shake);
        }
    }

    String areaid = "";

    /**
     * Checks the province, then the city, and shakes the first one missing. It then lists the
     * regions whose pid equals cityid: with city id "101", only entries with pid "101" appear.
     */
    public void area(View v) {
        if (provinceid.equals("")) {
            btn_province.startAnimation(shake);
        } else if (cityid.equals("")) {
            btn_city.startAnimation(shake);
        } else {
            area.clear();
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).getPid().equals(cityid)) {
                    area.add(lists.get(i));
                }
            }
            String areaS[] = new String[area.size()];
            for (int j = 0; j < area.size(); j++) {
                areaS[j] = area.get(j).getRegion_name();
            }
            new AlertDialog.Builder(this).setTitle("请选择类型").setItems(areaS, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    areaid = area.get(which).getId();
                    btn_area.setText(area.get(which).getRegion_name());
                    dialog.dismiss();
                }
            }).show();
        }
    }

    String total_amount, desc = "";
    String skin79_amount;
    /**
     * shoppingcars is the list from the intent; shoppingcarsZiti holds the same beans and is the
     * list shown after a pickup shop is chosen.
     */
    List<ShoppingCarBean> shoppingcars = new ArrayList<ShoppingCarBean>();
    List<ShoppingCarBean> shoppingcarsZiti = new ArrayList<ShoppingCarBean>();
    /**
     * Both lists are refilled by each successful checkPickupAndAssets reply and cleared first, so
     * entries from an earlier address do not remain.
     */
    ArrayList<Coupons> listcoupon = new ArrayList<Coupons>();
    ArrayList<Pickup> listsPickup = new ArrayList<Pickup>();
    /**
     * Built in the pickup popup as each flagged goods id followed by a comma, e.g. "12,15,";
     * emptied whenever pickup is switched off or its popup is closed with no shop chosen.
     */
    String pickup_pro = "";// 自提商品id
    /**
     * Transfer bank code: the payment-way popup resets it to "" for online payment or cash on
     * delivery, and to "POST" for a transfer.
     */
    String payment_type_st = "POST";

    @Override
    public void notifyDataChanged(JSONObject object) {
        try {
            // The body is itself a JSON string inside object. If it does not parse as an object,
            // the JSONException skips every branch below, including the loading-dialog dismissals,
            // but super.notifyDataChanged still runs at the end.
            JSONObject body = new JSONObject(object.optString("body"));
            // Each branch matches the method name that was passed to client.getConnect for its
            // request.
            String method = object.optString("method");
            if (body != null) {
                if ("checkPickupAndAssets".equals(method)) {
                    LoadingDialog.DissLoading(this);
                    // With a code other than "0", nothing on screen changes apart from the
                    // dismissed dialog.
                    if (body.optString("code").equals("0")) {
                        listsPickup.clear();
                        listcoupon.clear();
                        // The pickup flags of an earlier address's reply are cleared, and a shop
                        // picked for it is dropped with its goods, so only this reply's goods are
                        // marked and sent for pickup.
                        for (int j = 0; j < shoppingcarsZiti.size(); j++) {
                            shoppingcarsZiti.get(j).setZiti(false);
                        }
                        toggleButton_zitidian.setChecked(false);
                        JSONObject jsonObject = body.optJSONObject("result");
                        cod = jsonObject.optString("cod");
                        // disable is kept for the chuzhi toggle, which shows the coupon row again
                        // on switch-off only when this value is "1".
                        disable = jsonObject.optString("disable");
                        // When the server sends cod "1", cash on delivery is left out; online payment
                        // and bank transfer are always offered. The payment popup reads these
                        // arrays, so they must be set before it opens.
                        if ("1".equals(cod)) {
                            ship_payment_value = new String[]{"2", "4"};
                            ship_payment_txt = new String[]{"在线支付", "转帐汇款"};
                        } else {
                            ship_payment_value = new String[]{"1", "2", "4"};
                            ship_payment_txt = new String[]{"货到付款", "在线支付", "转帐汇款"};
                        }
                        // Every successful reply shows the payment layout and the online-payment
                        // block again.
                        linear_paylay.setVisibility(View.VISIBLE);
                        linear_onlinepay.setVisibility(View.VISIBLE);
                        chuzhi = jsonObject.optString("chuzhi");
                        yucunk = jsonObject.optString("yucunk");
                        // Each amount arrives as a string. Exactly "0" hides its row; any other
                        // value, an empty one included, shows the row with the "可用 ￥" prefix and
                        // the value.
                        if ("0".equals(yucunk)) {
                            linear_yufukuan.setVisibility(View.GONE);
                        } else {
                            linear_yufukuan.setVisibility(View.VISIBLE);
                            tv_yucunTotal.setText("可用 ￥" + yucunk);
                        }
                        if ("0".equals(chuzhi)) {
                            linear_chuzhi.setVisibility(View.GONE);
                        } else {
                            linear_chuzhi.setVisibility(View.VISIBLE);
                            tv_chuzhiTotal.setText("可用 ￥" + chuzhi);
                        }

                        JSONArray objdata = jsonObject.optJSONArray("pickup");
                        System.out.println("objdata==pickup=" + (objdata != null ? objdata.length() : 0));
                        if (objdata != null) {
                            for (int i = 0; i < objdata.length(); i++) {
                                JSONObject json = objdata.optJSONObject(i);
                                Pickup pickup = new Pickup();
                                pickup.setAddress(json.optString("address"));
                                pickup.setGoods_id(json.optString("goods_id"));
                                pickup.setPickup_id(json.optString("pickup_id"));
                                pickup.setShop_name(json
                                        .optString("shop_name"));
                                // Whether a repeated shop is skipped depends on how Pickup defines
                                // equals.
                                if (!listsPickup.contains(pickup)) {
                                    listsPickup.add(pickup);
                                }
                                // Because of the break, only the first cart bean whose object id
                                // equals this goods_id is flagged; a goods id with no match in the
                                // cart flags nothing.
                                for (int j = 0; j < shoppingcarsZiti.size(); j++) {
                                    if (json.optString("goods_id").equals(
                                            shoppingcarsZiti.get(j)
                                                    .getObjectId())) {
                                        shoppingcarsZiti.get(j)
                                                .setZiti(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // The pickup toggle row is shown only when the reply listed at least one
                        // shop.
                        if (listsPickup != null && listsPickup.size() > 0) {
                            linear_zitidian.setVisibility(View.VISIBLE);
                        }
                        else {
                            linear_zitidian.setVisibility(View.GONE);
                        }

                        JSONArray array = jsonObject.optJSONArray("coupon");
                        System.out
                                .println("jsonObject==coupon=" + (array != null ? array.length() : 0));
                        if (array != null) {
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject2 = array.optJSONObject(j);
                                // Each coupon keeps coupon_id as its id, "code" as its number and
                                // cpns_name for display; the coupon popup later uses the number,
                                // not the id.
                                Coupons coupon = new Coupons();
                                coupon.setCouponsid(jsonObject2.optString("coupon_id"));
                                coupon.setCouponsnum(jsonObject2.optString("code"));
                                coupon.setCouponsname(jsonObject2.optString("cpns_name"));
                                listcoupon.add(coupon);
                            }
                        }
                        // With disable "1", the coupon row is shown, and the choose arrow appears
                        // only if at least one coupon arrived; any other value hides the row.
                        if (disable.equals("1")) {
                            linear_coupon.setVisibility(View.VISIBLE);
                            if (listcoupon != null
                                    && listcoupon.size() > 0) {
                                iv_choose.setVisibility(View.VISIBLE);
                            } else {
                                iv_choose.setVisibility(View.GONE);
                            }
                        } else {
                            linear_coupon.setVisibility(View.GONE);
                        }
                    }
                } else if ("saveAddressById".equals(method)) {
                    if (body.optString("code").equals("0")) {
                        // The summary is rebuilt from the form, this time as name(phone) rather
                        // than the two-space form checkPickup uses, and ship_area and ship_address
                        // take the button and field texts.
                        tv_name_phone.setText(ed_name.getText().toString()
                                + "(" + ed_phone.getText().toString() + ")");
                        tv_personaddress.setText(btn_province.getText()
                                .toString()
                                + btn_city.getText().toString()
                                + btn_area.getText().toString()
                                + ed_address.getText().toString());
                        linear_editaddress.setVisibility(View.GONE);
                        ship_area = btn_province.getText() + " " + btn_city.getText() + " " + btn_area.getText();
                        ship_address = ed_address.getText().toString();

                        // The saved address's ids feed a new pickup/assets query. No new loading
                        // dialog is shown here, because the one from saveNewAdd is still up, and
                        // the reply to this query dismisses it.
                        ArrayList<Object> key = new ArrayList<Object>();
                        key.add("user");
                        key.add("provinceid");
                        key.add("areaid");
                        key.add("total_amount");
                        key.add("skin79_amount");
                        ArrayList<Object> valuse = new ArrayList<Object>();
                        valuse.add(Utils.getFromSP(this, Users.class
                                .getSimpleName(), Users.class.getSimpleName()));
                        valuse.add(provinceid);
                        valuse.add(areaid);
                        valuse.add(total_amount);
                        valuse.add(skin79_amount);
                        client.getConnect(key,
                                valuse, getActivityKey(), "checkPickupAndAssets", "order/index/index");
                    } else {
                        LoadingDialog.DissLoading(this);
                        Toast.makeText(this, body.optString("message"),
                                Toast.LENGTH_LONG).show();
                    }
                } else if ("getAreaList".equals(method)) {
                    if (body.optString("code").equals("0")) {
                        // New regions are appended to lists rather than replacing it. The list is
                        // then persisted and published to the application cache on a worker
                        // thread, so later checkPickup calls take the cached list.
                        JSONArray objdata = body.optJSONArray("result");
                        for (int i = 0; i < objdata.length(); i++) {
                            JSONObject json = objdata.optJSONObject(i);
                            Citys c = new Citys();
                            c.setRegion_name(json.optString("region_name"));
                            c.setId(json.optString("id"));
                            c.setPid(json.optString("pid"));
                            lists.add(c);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.saveDataToLocate(getApplicationContext(),
                                        Citys.class.getSimpleName(), lists);
                                CaldaDexApplication.setListCitys(lists);
                            }
                        }).start();
                    }
                } else if ("getBankList".equals(method)) {
                    LoadingDialog.DissLoading(this);
                    if (body.optString("code").equals("0")) {
                        // Banks are appended to listBankList, and the bank popup is rebuilt and
                        // shown again after each appended entry. With an empty result no popup
                        // opens and bank_co stays empty, so submitting with the bank gateway stays
                        // blocked.
                        JSONArray objdata = body.optJSONArray("result");
                        for (int i = 0; i < objdata.length(); i++) {
                            JSONObject json = objdata.optJSONObject(i);
                            BankList bankList = new BankList();
                            bankList.setBank_id(json.optString("bank_id"));
                            bankList.setBank_name(json.optString("bank_name"));
                            listBankList.add(bankList);
                            showPopupWindowBankCo();
                        }
                        // The bank list is persisted and cached the same way as the region list,
                        // so the next bank-gateway choice opens the popup without a request.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.saveDataToLocate(getApplicationContext(),
                                        BankList.class.getSimpleName(), listBankList);
                                CaldaDexApplication.setListBankList(listBankList);
                            }
                        }).start();
                    }
                } else if ("checkOrderInfo".equals(method)) {
                    LoadingDialog.DissLoading(this);
                    if (body.optString("code").equals("0")) {
                        JSONObject jsonObject = body.optJSONObject("result");
                        // This local total_amount shadows the field, so the confirmation screen
                        // gets the server's total rather than the one passed in.
                        String total_amount = jsonObject.optString("total_amount");
                        String final_amount = jsonObject.optString("final_amount");
                        String cost_freight = jsonObject.optString("cost_freight");
                        String stockpile_amount = jsonObject.optString("stockpile_amount");
                        String balance_amount = jsonObject.optString("balance_amount");
                        String coupon_amount = jsonObject.optString("coupon_amount");
                        String goods_total = jsonObject.optString("goods_total");
                        String score = jsonObject.optString("score");
                        Intent intent = new Intent(this, MakeSureOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("addressid", addressid);
                        bundle.putString("bank_co", bank_co);
                        bundle.putString("coupon_id", coupon_id);
                        bundle.putString("partner_id", partner_id);
                        bundle.putString("payment_type", payment_type);
                        bundle.putString("payment_type_name", payment_type_name);
                        bundle.putString("ship_address", ship_address);
                        bundle.putString("ship_area", ship_area);
                        bundle.putString("ship_delivery_day", ship_delivery_day);
                        bundle.putString("ship_delivery_time", ship_delivery_time);
                        bundle.putString("ship_payment_id", ship_payment_id);
                        bundle.putString("use_coupon_type", use_coupon_type);
                        bundle.putString("useBalance", useBalance);
                        // This copy of pickup_pro keeps its trailing comma, unlike the one trimmed
                        // for checkOrderInfo.
                        bundle.putString("pickup_pro", pickup_pro);// 自提商品id
                        bundle.putString("pickup_id", pickup_id);
                        // The cast is needed because putSerializable takes a Serializable; the
                        // list from the intent was itself read with getSerializable.
                        bundle.putSerializable("shoppingcars", (Serializable) shoppingcars);
                        bundle.putString("total_amount",total_amount);
                        bundle.putString("final_amount",final_amount);
                        bundle.putString("cost_freight",cost_freight);
                        bundle.putString("stockpile_amount",stockpile_amount);
                        bundle.putString("balance_amount",balance_amount);
                        bundle.putString("coupon_amount",coupon_amount);
                        bundle.putString("goods_total",goods_total);
                        bundle.putString("score",score);
                        bundle.putString("name_phone",tv_name_phone.getText().toString());
                        bundle.putString("personaddress",tv_personaddress.getText().toString());
                        bundle.putString("desc", desc);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after every reply, including one whose body failed to parse.
        super.notifyDataChanged(object);
    }

    /**
     * 自提点选择
     */
    private void showPopupWindow() {
        // Pickup-shop popup: its rows show the shop name and address from listsPickup, which the
        // last successful reply filled; that same list decides whether the toggle row is visible.
        View view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);
        ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Each row is inflated fresh, and convertView is not reused.
                View v = LayoutInflater.from(WriteOrderActivity.this).inflate(
                        R.layout.lay_txt, null);
                TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
                tv_txt.setText(listsPickup.get(position).getShop_name() + "\n"
                        + listsPickup.get(position).getAddress());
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
                return listsPickup.size();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // tv_address is set before dismiss because the dismiss listener below treats the
                // "暂无" text as "nothing chosen" and would otherwise undo the pickup.
                tv_address.setText(listsPickup.get(position).getShop_name()
                        + "\n" + listsPickup.get(position).getAddress());
                roadListpopupWindow.dismiss();
                pickup_id = listsPickup.get(position).getPickup_id();
                // pickup_pro is appended to, not reset; it starts empty here because turning the
                // toggle off, or closing this list with no shop chosen, clears it. Beans 12 and 15
                // flagged give "12,15,".
                for (int i = 0; i < shoppingcarsZiti.size(); i++) {
                    if (shoppingcarsZiti.get(i).isZiti()) {
                        pickup_pro += shoppingcarsZiti.get(i).getObjectId()
                                + ",";
                    }
                }
                System.out.println("自提id" + pickup_pro);
                // Switching the adapter to shoppingcarsZiti redraws the cart with the pickup icon
                // on the flagged beans.
                productAdapter.shuaxin(shoppingcarsZiti);
            }
        });
        // The window is built once and gets its background only then; later calls only swap its
        // content and show it again.
        if (roadListpopupWindow == null) {
            roadListpopupWindow = new PopupWindow(this);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            roadListpopupWindow.setBackgroundDrawable(dw);
        }
        // This listener stays on the shared window, so it also runs when the payment-way or coupon
        // list later closes on that window: if tv_address still reads "暂无", it switches the toggle
        // off and clears the pickup fields again.
        roadListpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (tv_address.getText().toString().equals("暂无")) {
                    toggleButton_zitidian.setChecked(false);
                    toggleButton_zitidian.setBackgroundResource(R.drawable.tog_off);
                    productAdapter.shuaxin(shoppingcars);
                    tv_address.setText("暂无");
                    pickup_pro = "";
                    pickup_id = "";
                }
            }
        });
        // Each popup here is full width, a third of the screen high and anchored at the bottom of
        // lay_content; with a background drawable set, an outside touch dismisses it.
        roadListpopupWindow.setTouchable(true);
        roadListpopupWindow.setOutsideTouchable(true);
        roadListpopupWindow.setContentView(view);
        roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
        roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
        roadListpopupWindow.setFocusable(true);
        roadListpopupWindow.showAtLocation(
                (View) findViewById(R.id.lay_content), Gravity.BOTTOM, 0,
                0);
        roadListpopupWindow.update();
    }

    /**
     * 选择支付方式
     */
    private void showPopupWindowPayway() {
        View view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);
        TextView tv_poptitle = (TextView) view.findViewById(R.id.tv_poptitle);
        tv_poptitle.setText("请选择支付方式");
        ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = LayoutInflater.from(WriteOrderActivity.this)
                        .inflate(R.layout.lay_txt, null);
                TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
                tv_txt.setText(ship_payment_txt[position]);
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
                return ship_payment_txt.length;
            }
        });
        // Rows are matched on their label text, so a label not among the three leaves every
        // payment field unchanged and only updates tv_paytxt.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // The fields are set before setChecked: if Alipay is already checked, RadioGroup
                // fires no change, and these assignments are the only ones made.
                if (((TextView) itemView.findViewById(R.id.tv_txt)).getText().toString().equals("在线支付")) {
                    linear_zhuanzhangpay.setVisibility(View.GONE);
                    linear_onlinepay.setVisibility(View.VISIBLE);
                    write_order_payway_bank.setVisibility(View.GONE);
                    ship_payment_id = "2";
                    partner_id = "1";
                    payment_type_name = "在线支付 支付宝";
                    payment_type_st = "";
                    payment_type = "Alipay_Direct";
                    bank_co = "";
                    radio_zhifubao.setChecked(true);
                } else if (((TextView) itemView.findViewById(R.id.tv_txt)).getText().toString().equals("货到付款")) {
                    linear_onlinepay.setVisibility(View.GONE);
                    linear_zhuanzhangpay.setVisibility(View.GONE);
                    write_order_payway_bank.setVisibility(View.GONE);
                    ship_payment_id = "1";
                    partner_id = "";
                    payment_type = "";
                    payment_type_name = "货到付款";
                    payment_type_st = "";
                    bank_co = "";
                } else if (((TextView) itemView.findViewById(R.id.tv_txt)).getText().toString().equals("转帐汇款")) {
                    linear_onlinepay.setVisibility(View.GONE);
                    linear_zhuanzhangpay.setVisibility(View.VISIBLE);
                    write_order_payway_bank.setVisibility(View.VISIBLE);
                    ship_payment_id = "4";
                    partner_id = "";
                    payment_type = "";
                    payment_type_name = "转帐汇款";
                    payment_type_st = "POST";
                    radio_POST.setChecked(true);
                    bank_co = "";
                }
                // The label comes from the current ship_payment_txt, which has two entries when cod
                // is "1" and three otherwise, so position must index that same array.
                tv_paytxt.setText(ship_payment_txt[position]);
                roadListpopupWindow.dismiss();
            }
        });
        if (roadListpopupWindow == null) {
            roadListpopupWindow = new PopupWindow(this);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            roadListpopupWindow.setBackgroundDrawable(dw);
        }
        roadListpopupWindow.setTouchable(true);
        roadListpopupWindow.setOutsideTouchable(true);
        roadListpopupWindow.setContentView(view);
        roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
        roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
        roadListpopupWindow.setFocusable(true);
        roadListpopupWindow.showAtLocation(
                (View) findViewById(R.id.lay_content), Gravity.BOTTOM, 0,
                0);
        roadListpopupWindow.update();
    }

    /**
     * 选择优惠券
     */
    private void showPopupWindowCoupons() {
        View view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);
        TextView tv_poptitle = (TextView) view.findViewById(R.id.tv_poptitle);
        tv_poptitle.setText("请选择优惠券");
        ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = LayoutInflater.from(WriteOrderActivity.this)
                        .inflate(R.layout.lay_txt, null);
                TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
                tv_txt.setText(listcoupon.get(position).getCouponsname());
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
                return listcoupon.size();
            }
        });
        // Both ed_coupons and coupon_id get the coupon's number, and btnSubmitOrder reads the text
        // field again, so the field decides what is sent. The chuzhi toggle is not switched off
        // here; at submit, a non-empty code still wins.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                roadListpopupWindow.dismiss();
                ed_coupons.setText(listcoupon.get(position).getCouponsnum());
                coupon_id = listcoupon.get(position).getCouponsnum();
                use_coupon_type = "1";
            }
        });
        if (roadListpopupWindow == null) {
            roadListpopupWindow = new PopupWindow(this);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            roadListpopupWindow.setBackgroundDrawable(dw);
        }
        roadListpopupWindow.setTouchable(true);
        roadListpopupWindow.setOutsideTouchable(true);
        roadListpopupWindow.setContentView(view);
        roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
        roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
        roadListpopupWindow.setFocusable(true);
        roadListpopupWindow.showAtLocation(
                (View) findViewById(R.id.lay_content), Gravity.BOTTOM, 0,
                0);
        roadListpopupWindow.update();
    }

    /**
     * 选择银行
     */
    private void showPopupWindowBankCo() {
        // Bank list popup on its own window, paypopupWindow, opened when the bank-gateway radio is
        // chosen; its rows come from listBankList.
        View view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);
        TextView tv_poptitle = (TextView) view.findViewById(R.id.tv_poptitle);
        tv_poptitle.setText("请选择银行");
        ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = LayoutInflater.from(WriteOrderActivity.this)
                        .inflate(R.layout.lay_txt, null);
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
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // bank_co is set before dismiss, so the dismiss listener sees a bank and keeps the
                // bank gateway.
                bank_name = listBankList.get(position).getBank_name();
                bank_co = listBankList.get(position).getBank_id();
                radio_kuaiqian.setText("  网上银行 (" + bank_name + ")");
                paypopupWindow.dismiss();
            }
        });
        if (paypopupWindow == null) {
            paypopupWindow = new PopupWindow(this);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            paypopupWindow.setBackgroundDrawable(dw);
        }
        // Closing the list without a pick leaves bank_co empty, and the choice falls back to
        // Alipay: checking radio_zhifubao fires the payment listener if the checked radio changes,
        // and the same fields are also set here directly.
        paypopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (TextUtils.isEmpty(bank_co)) {
                    radio_zhifubao.setChecked(true);
                    partner_id = "1";
                    payment_type = "Alipay_Direct"; // 支付宝
                    payment_type_name = "在线支付 支付宝";
                    bank_co = "";
                    ship_payment_id = "2";
                }
            }
        });
        paypopupWindow.setTouchable(true);
        paypopupWindow.setOutsideTouchable(true);
        paypopupWindow.setContentView(view);
        paypopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        paypopupWindow.setHeight(Utils.getSceenHeight() / 3);
        paypopupWindow.setAnimationStyle(R.style.popuStyle);
        paypopupWindow.setFocusable(true);
        paypopupWindow.showAtLocation(
                (View) findViewById(R.id.lay_content), Gravity.BOTTOM, 0,
                0);
        paypopupWindow.update();
    }


    /**
     * These payment and order fields are read by btnSubmitOrder and copied into the confirmation
     * bundle; the radio listeners and popups above overwrite them.
     */
    String bank_co = "";// 银行id
    String coupon_id = "";// 优惠券号码
    String partner_id = "1";// 支付宝 1 快钱 3 工商银行 4
    String payment_type = "Alipay_Direct"; // Alipay_Direct 支付宝, 99Bill_Bank 快钱, ICBC_Bank 工商银行
    String payment_type_name = "在线支付 支付宝";
    String ship_address = "";// 地址
    String ship_area = "";// 省市区
    /**
     * The delivery day and time are never changed in this class, so every request and confirmation
     * bundle carries these texts.
     */
    String ship_delivery_day = "任意日期";
    String ship_delivery_time = "任意时间段";
    String ship_payment_id = "2"; // 支付方式
    /**
     * Empty until btnSubmitOrder or the chuzhi toggle or coupon popup sets it: "1" means a coupon,
     * "2" means the chuzhi toggle is on, "0" means neither.
     */
    String use_coupon_type = "";// 优惠抵用券类型
    String useBalance = "";// 使用预存款
    String pickup_id = "";
    /**
     * Only "1" lets the coupon row show; each successful checkPickupAndAssets reply overwrites
     * this value.
     */
    String disable = "1";// 是否使用抵用券

    /**
     * 保存编辑的地址
     *
     * @param v
     */
    public void saveNewAdd(View v) {
        // Checks the name, the phone, the province, city and area ids, then the street, in that
        // order, and shakes only the first field that fails; a street that is empty or accepted by
        // Utils.isNumeric is rejected.
        if (ed_name.getText().toString().length() == 0) {
            ed_name.startAnimation(shake);
        } else if (ed_phone.getText().toString().length() == 0) {
            ed_phone.startAnimation(shake);
        } else if (provinceid.equals("")) {
            btn_province.startAnimation(shake);
        } else if (cityid.equals("")) {
            btn_city.startAnimation(shake);
        } else if (areaid.equals("")) {
            btn_area.startAnimation(shake);
        } else if (ed_address.getText().toString().length() == 0
                || Utils.isNumeric(ed_address.getText().toString())) {
            ed_address.startAnimation(shake);
        } else {
            // The loading dialog stays up through the saveAddressById reply and the pickup/assets
            // request that reply starts; it is dismissed by that second reply or by a failed save.
            LoadingDialog.ShowLoading(this);
            ArrayList<Object> key = new ArrayList<Object>();
            key.add("user");
            key.add("addressid");
            key.add("consignee");
            key.add("phone");
            // The region ids, not their names, are sent under the provinve, city and area keys,
            // paired by position with the values below, for the current addressid.
            key.add("provinve");
            key.add("city");
            key.add("area");
            key.add("address");
            key.add("zipcode");
            ArrayList<Object> valuse = new ArrayList<Object>();
            valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
                    Users.class.getSimpleName()));
            valuse.add(addressid);
            valuse.add(ed_name.getText().toString());
            valuse.add(ed_phone.getText().toString());
            valuse.add(provinceid);
            valuse.add(cityid);
            valuse.add(areaid);
            valuse.add(ed_address.getText().toString());
            valuse.add(ed_zipcode.getText().toString());
            client.getConnect(key, valuse, getActivityKey(),
                    "saveAddressById", "cas/index/login");
        }
    }

    /**
     * Cart list adapter for xzhuang_list; shuaxin stores the passed list itself rather than a copy
     * and asks the list to redraw.
     */
    class ProductAdapter extends BaseAdapter {
        List<ShoppingCarBean> shoppingcars = new ArrayList<ShoppingCarBean>();

        public void shuaxin(List<ShoppingCarBean> shoppingcars) {
            this.shoppingcars = shoppingcars;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View recycled, ViewGroup parent) {
            // A row is inflated fresh every time and the recycled view is ignored; the pickup icon
            // follows each bean's isZiti flag.
            View convertView = LayoutInflater.from(WriteOrderActivity.this)
                    .inflate(R.layout.order_goodsitem, null);
            TextView tv_goodsname = (TextView) convertView
                    .findViewById(R.id.tv_goodsname);
            TextView tv_buynum = (TextView) convertView
                    .findViewById(R.id.tv_buynum);
            ImageView iv_pic = (ImageView) convertView
                    .findViewById(R.id.iv_pic);
            ImageView iv_ziti = (ImageView) convertView
                    .findViewById(R.id.iv_ziti);
            if (shoppingcars.get(position).isZiti()) {
                iv_ziti.setVisibility(View.VISIBLE);
            } else {
                iv_ziti.setVisibility(View.GONE);
            }
            System.out.println("isZiti()" + shoppingcars.get(position).isZiti());
            tv_goodsname.setText(shoppingcars.get(position).getObjectName());
            tv_buynum.setText(shoppingcars.get(position).getCount() + "");
            CaldaDexApplication.imageLoader.displayImage(shoppingcars.get(position).getImageUrl(), iv_pic);
            return convertView;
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
            return shoppingcars.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }
}
