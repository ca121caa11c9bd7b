/*
 * Lets the user file a complaint in one of four categories, each shown as its own page in a
 * ViewPager and paired with a radio button. Choosing a category, from either the radio group or a
 * swipe, highlights that radio, requests the category's complaint types with typeid "1" to "4",
 * and calls init to bind the shared view fields to that page's views. The type list from the
 * latest getComplaintType reply fills a bottom popup, and a pick stores its typeid on tv_type's
 * tag. Submit validates the current page's fields in order and sends them as
 * "saveComplaintComent". notifyDataChanged handles both replies and closes the screen with result
 * code 200 when a save succeeds.
 */
package com.caldadex.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.ComplaintType;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends BaseActivity {
    RadioGroup radioGroup_complaint;
    RadioButton radioyuke;
    RadioButton radioorder;
    RadioButton radioproduct;
    RadioButton radioorther;
    ViewPager viewPager;
    /**
     * Complaint types for whichever category reply was handled last; it is cleared and refilled on
     * each getComplaintType success and read by the popup's adapter and item clicks.
     */
    ArrayList<ComplaintType> lists = new ArrayList<ComplaintType>();
    /**
     * These view fields are not owned by one page: every init call rebinds them to the views of
     * the page it is given, so they always point at the most recently initialised page.
     */
    RelativeLayout relative_type;
    TextView tv_type;
    Button btn_submit;
    EditText ed_person;
    EditText ed_phone;
    EditText ed_content;
    LinearLayout linear;

    EditText ed_teacher_order;
    /**
     * Created on the first showPopupWindow call and reused afterwards; its content view is
     * replaced on every call.
     */
    PopupWindow roadListpopupWindow;
    Animation shake;
    /**
     * The typeid of the last picked list entry, shared across pages; submit reads the tag on
     * tv_type rather than this field.
     */
    String type = "";

    /**
     * The four page views, created once in initView and kept for the activity's life; the adapter
     * adds and removes these same objects, so text typed on a page survives it leaving the pager.
     */
    List<View> mListViews = new LinkedList<View>();

    public ComplaintActivity() {
        super();
        activity_LayoutId = R.layout.complaint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void loadData() {
    }

    /**
     * The "user" value comes from Utils.getFromSP, called with the simple name of Users for both
     * arguments. Only the reply is handled, in notifyDataChanged, and no loading dialog is shown
     * for this request.
     */
    public void requst(String type) {
        ArrayList<Object> key = new ArrayList<Object>();
        key.add("user");

        key.add("typeid");

        ArrayList<Object> valuse = new ArrayList<Object>();
        valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
                Users.class.getSimpleName()));
        valuse.add(type);
        client.getConnect(key, valuse, getActivityKey(), "getComplaintType",
                "cas/index/login");
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    public void callPhone(View v) {
        Intent intent = new Intent(
                Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:4000000000");
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("投诉");

        shake = AnimationUtils.loadAnimation(ComplaintActivity.this,
                R.anim.shake);
        // Four inflations of the same layout, one per category, so each page keeps its own inputs
        // and its own picked type.
        for (int i = 0; i < 4; i++) {
            View layItem = LayoutInflater.from(this).inflate(
                    R.layout.complaint_yuke, null);
            mListViews.add(layItem);

        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setCurrentItem(0);
        // Loads the types for the first category, matching the page the pager starts on.
        requst("1");
        radioyuke = (RadioButton) findViewById(R.id.radioyuke);
        radioorder = (RadioButton) findViewById(R.id.radioorder);
        radioproduct = (RadioButton) findViewById(R.id.radioproduct);
        radioorther = (RadioButton) findViewById(R.id.radioorther);
        // Binds the shared fields to page 0 before any listener can fire, so the popup and submit
        // handlers have views to work with.
        init(mListViews.get(0), 0);

        radioGroup_complaint = (RadioGroup) findViewById(R.id.radioGroup_complaint);
        radioGroup_complaint
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each branch follows the same steps: colour the radios, request the
                        // category's types, move the pager to the matching page, and rebind the
                        // fields. Moving the pager can reach onPageSelected below, which checks
                        // the same radio, so the two handlers can each run for a single switch.
                        if (radioyuke.isChecked()) {
                            yueke();
                            requst("1");
                            viewPager.setCurrentItem(0);
                            init(mListViews.get(0), 0);
                        } else if (radioorder.isChecked()) {
                            order();
                            requst("2");
                            viewPager.setCurrentItem(1);
                            init(mListViews.get(1), 1);
                        } else if (radioproduct.isChecked()) {
                            product();
                            requst("3");
                            viewPager.setCurrentItem(2);
                            init(mListViews.get(2), 2);
                        } else if (radioorther.isChecked()) {
                            orther();
                            requst("4");
                            viewPager.setCurrentItem(3);
                            init(mListViews.get(3), 3);
                        }

                    }
                });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int postion) {
                // A swipe lands here. Checking the page's radio also notifies the radio group
                // listener above, which repeats the request and the init call for the same page.
                switch (postion) {
                    case 0:
                        radioyuke.setChecked(true);
                        yueke();
                        requst("1");
                        init(mListViews.get(postion), postion);
                        break;
                    case 1:
                        radioorder.setChecked(true);
                        order();
                        requst("2");
                        init(mListViews.get(postion), postion);
                        break;
                    case 2:
                        radioproduct.setChecked(true);
                        product();
                        requst("3");
                        init(mListViews.get(postion), postion);
                        break;
                    case 3:
                        radioorther.setChecked(true);
                        orther();
                        requst("4");
                        init(mListViews.get(postion), postion);
                        break;

                }
            }
        });


    }

    /**
     * Each of these four methods colours one radio red and the other three black; for example,
     * order() marks the second category.
     */
    public void yueke() {
        radioyuke.setTextColor(getResources().getColor(R.color.txt_red));
        radioorder.setTextColor(getResources().getColor(R.color.txt_black));
        radioproduct.setTextColor(getResources().getColor(R.color.txt_black));
        radioorther.setTextColor(getResources().getColor(R.color.txt_black));
    }

    public void order() {
        radioyuke.setTextColor(getResources().getColor(R.color.txt_black));
        radioorder.setTextColor(getResources().getColor(R.color.txt_red));
        radioproduct.setTextColor(getResources().getColor(R.color.txt_black));
        radioorther.setTextColor(getResources().getColor(R.color.txt_black));
    }

    public void product() {
        radioyuke.setTextColor(getResources().getColor(R.color.txt_black));
        radioorder.setTextColor(getResources().getColor(R.color.txt_black));
        radioproduct.setTextColor(getResources().getColor(R.color.txt_red));
        radioorther.setTextColor(getResources().getColor(R.color.txt_black));
    }

    public void orther() {
        radioyuke.setTextColor(getResources().getColor(R.color.txt_black));
        radioorder.setTextColor(getResources().getColor(R.color.txt_black));
        radioproduct.setTextColor(getResources().getColor(R.color.txt_black));
        radioorther.setTextColor(getResources().getColor(R.color.txt_red));
    }

    /**
     * Calling this again on another page moves every shared field and replaces both click
     * listeners. The listeners capture postion, so submit rules follow the page the fields were
     * last bound to.
     */
    public void init(View v, final int postion) {

        relative_type = (RelativeLayout) v.findViewById(R.id.relative_type);
        tv_type = (TextView) v.findViewById(R.id.tv_type);
        ed_teacher_order = (EditText) v.findViewById(R.id.ed_teacher_order);
        ed_person = (EditText) v.findViewById(R.id.ed_person);
        ed_phone = (EditText) v.findViewById(R.id.ed_phone);
        ed_content = (EditText) v.findViewById(R.id.ed_content);
        linear = (LinearLayout) v.findViewById(R.id.linear);
        btn_submit = (Button) v.findViewById(R.id.btn_submit);
        // Pages 0 and 1 ask for a lecturer number or an order number in the same field. Pages 2
        // and 3 hide it and empty it, so their submit sends an empty "value".
        if (postion == 0) {
            ed_teacher_order.setHint("投诉讲师编号");
        } else if (postion == 1) {
            ed_teacher_order.setHint("投诉订单编号");
        } else if (postion == 2 || postion == 3) {
            ed_teacher_order.setVisibility(View.GONE);
            ed_teacher_order.setText("");
        } else {
            ed_teacher_order.setVisibility(View.VISIBLE);
        }

        relative_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only after a getComplaintType reply has put at least one entry
                // in lists.
                if (lists != null && lists.size() > 0) {
                    showPopupWindow();
                }

            }
        });


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: type, then the number field on pages 0 and 1, then
                // name, phone, and content. Only the first failing field shakes, and nothing is
                // sent.
                if (tv_type.getText().toString().length() == 0) {
                    relative_type.startAnimation(shake);
                } else {
                    if (postion == 0 || postion == 1) {
                        // Shown again before the check, so an empty number field is visible when
                        // it shakes.
                        ed_teacher_order.setVisibility(View.VISIBLE);
                        if (ed_teacher_order.getText().toString().length() == 0) {
                            ed_teacher_order.startAnimation(shake);
                            return;
                        }

                    }
                    if (ed_person.getText().toString().length() == 0) {
                        ed_person.startAnimation(shake);
                    } else if (ed_phone.getText().toString().length() == 0 || !Utils.matchPhone(ed_phone.getText().toString())) {
                        ed_phone.startAnimation(shake);
                    } else if (ed_content.getText().toString().length() == 0) {
                        ed_content.startAnimation(shake);
                    } else {
                        LoadingDialog.ShowLoading(ComplaintActivity.this);
                        // The keys line up by index with the values below: user, type, phone,
                        // name, value (the number field), and content.
                        ArrayList<Object> key = new ArrayList<Object>();
                        key.add("user");
                        key.add("type");

                        key.add("phone");

                        key.add("name");
                        key.add("value");
                        key.add("content");
                        ArrayList<Object> valuse = new ArrayList<Object>();
                        valuse.add(Utils.getFromSP(ComplaintActivity.this,
                                Users.class.getSimpleName(),
                                Users.class.getSimpleName()));
                        // type is the typeid chosen in this page's picker, not the page index.
                        valuse.add(tv_type.getTag());
                        valuse.add(ed_phone.getText().toString());
                        valuse.add(ed_person.getText().toString());
                        valuse.add(ed_teacher_order.getText().toString());
                        valuse.add(ed_content.getText().toString());
                        client.getConnect(key, valuse, getActivityKey(),
                                "saveComplaintComent", "cas/index/login");

                    }
                }

            }
        });

    }

    /**
     * 选择投诉类型
     */
    private void showPopupWindow() {
        // The content view and its adapter are built fresh on every call, so the list always shows
        // the current contents of lists.
        View view = LayoutInflater.from(ComplaintActivity.this).inflate(R.layout.popmenu, null);
        TextView tv_poptitle = (TextView) view.findViewById(R.id.tv_poptitle);
        tv_poptitle.setVisibility(View.VISIBLE);
        tv_poptitle.setText("请选择类型");
        ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
        // A transparent cache colour hint keeps the list clear while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return lists.size();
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
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = LayoutInflater.from(ComplaintActivity.this).inflate(R.layout.lay_txt, null);
                TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
                tv_txt.setText(lists.get(position).getName());
                return v;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first; the pick then sets the type, the visible name, and the tag that
                // submit sends.
                roadListpopupWindow.dismiss();

                type = lists.get(position).getTypeid();
                tv_type.setText(lists.get(position).getName());
                tv_type.setTag(type);
            }
        });
        // The semi-transparent black background is set once, when the window is created.
        if (roadListpopupWindow == null) {
            roadListpopupWindow = new PopupWindow(ComplaintActivity.this);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            roadListpopupWindow.setBackgroundDrawable(dw);
        }
        roadListpopupWindow.setTouchable(true);
        roadListpopupWindow.setOutsideTouchable(true);
        roadListpopupWindow.setContentView(view);
        roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup takes a third of the screen height, so a 1920-pixel screen gives 640. It spans
        // the full width and anchors to the bottom of lay_content.
        roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
        roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
        roadListpopupWindow.setFocusable(true);
        roadListpopupWindow.showAtLocation((View) findViewById(R.id.lay_content),
                Gravity.BOTTOM, 0, 0);
        roadListpopupWindow.update();
    }

    /**
     * ViewPager适配器
     *
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.d("k", "destroyItem");
            ((ViewPager) container).removeView(mListViews.get(position));

        }

        @Override
        public void finishUpdate(View arg0) {
            Log.d("k", "finishUpdate");
        }

        @Override
        public int getCount() {
            Log.d("k", "getCount");
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.d("k", "instantiateItem");
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            Log.d("k", "isViewFromObject");
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            Log.d("k", "restoreState");
        }

        @Override
        public Parcelable saveState() {
            Log.d("k", "saveState");
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
            Log.d("k", "startUpdate");
        }

    }

    @Override
    public void notifyDataChanged(JSONObject object) {
        try {
            // The body arrives as a JSON string inside the envelope; if it is missing or malformed
            // this throws JSONException, and the catch ends a submit's wait before the super call.
            JSONObject body = new JSONObject(object.optString("body"));
            String method = object.optString("method");
            // Each reply of this kind replaces the whole list, so the popup shows the types from
            // whichever request was answered last.
            if ("getComplaintType".equals(method)) {
                if (body != null) {
                    if (body.optString("code").equals("0")) {
                        lists.clear();
                        JSONArray objdata = body.optJSONArray("result");
                        for (int i = 0; i < objdata.length(); i++) {
                            JSONObject json = objdata.optJSONObject(i);
                            ComplaintType c = new ComplaintType();
                            c.setName(json.optString("name"));
                            c.setTypeid(json.optString("typeid"));
                            lists.add(c);
                        }
                    }
                }
            } else if ("saveComplaintComent".equals(method)) {
                // The save reply dismisses the loading dialog that submit opened. The type request
                // never opened one.
                LoadingDialog.DissLoading(this);
                if (body != null) {
                    if (body.optString("code").equals("0")) {
                        Toast.makeText(ComplaintActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
                        // On success, result code 200 is set before the screen closes through the
                        // base back handling.
                        setResult(200);
                        super.onBackPressed();
                    } else {
                        Toast.makeText(ComplaintActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A submit reply that is not JSON still ends the wait, with the message of a failed request.
            if (LoadingDialog.DissLoading(this)) {
                Toast.makeText(ComplaintActivity.this, "亲，您的网络有点问题，请重试", Toast.LENGTH_LONG).show();
            }
        }
        // Runs after both reply kinds and after the catch, so the base class sees every reply.
        super.notifyDataChanged(object);
    }
}
