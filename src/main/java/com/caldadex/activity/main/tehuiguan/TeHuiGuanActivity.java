/*
 * Drives a store screen with a banner pager of activities, a tabbed list of discounted goods and
 * an add-to-cart animation. loadData sends two requests, tagged activityList and saleList, and
 * notifyDataChanged routes each response by its method field. Activities fill activityLists and go
 * to advShow, which builds the pager pages. Sale sections fill saleLists, then runnableUi builds
 * one tab per section and binds the first section to the list. The list sits inside a scroll view
 * and is sized to hold all its rows, while onScroll keeps the tab bar in view as the page scrolls.
 * Tapping a row's cart icon writes to the local cart table, flies the product image toward the
 * cart and raises the badge count; isAddShoppcar blocks another add until that flight ends.
 */
package com.caldadex.activity.main.tehuiguan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.ActivityList;
import com.caldadex.activity.mode.GoodsSale;
import com.caldadex.activity.mode.SaleList;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.BadgeView;
import com.caldadex.activity.view.GroupChooseView;
import com.caldadex.activity.view.MyScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyScrollView.OnScrollListener so the scroll view can report its offset to onScroll,
 * which moves the floating tab bar.
 */
@SuppressLint("NewApi")
public class TeHuiGuanActivity extends BaseActivity implements MyScrollView.OnScrollListener {

    /**
     * Pager that shows one image per activity; it only gets an adapter in advShow, after the
     * activityList response arrives.
     */
    ViewPager mViewPager;
    /**
     * Banner pages, one ImageView per image URL, appended by advShow and served by position in
     * MyPagerAdapter.
     */
    List<View> mListViews = new ArrayList<View>();
    MyPagerAdapter myPagerAdapter;// viewpager adapter
    /**
     * Index of the selected banner page, copied into the dot indicator on each page change.
     */
    int currentpage;
    GroupChooseView groupChooseView;

    View linear;
    MyScrollView scrollview;
    /**
     * Placeholder for the tab bar inside the scrolling content; onScroll uses its top as the
     * lowest position for the floating bar.
     */
    LinearLayout mBuyLayout;
    /**
     * Holds the tab bar built by runnableUi; onScroll lays it out at the larger of the scroll
     * offset and the placeholder's top.
     */
    LinearLayout mTopBuyLayout;

    /**
     * Activities in response order; a banner page's view id is used as an index into this list, so
     * page i opens the activity at index i.
     */
    ArrayList<ActivityList> activityLists = new ArrayList<ActivityList>();
    Adapter adapter = null;
    /**
     * Sale sections, each with its own goods list; the tab whose tag is i shows the goods of
     * section i.
     */
    ArrayList<SaleList> saleLists = new ArrayList<SaleList>();
    /**
     * Goods shown in the list right now; the row click handler indexes this list by position, so
     * it has to be the same list the adapter holds.
     */
    ArrayList<GoodsSale> goodsSales = new ArrayList<GoodsSale>();
    DisplayImageOptions options;
    DisplayImageOptions options_tehui;
    int screenWidth;
    int screenHeight;
    int heightOffset ;

    Animation animationIn;
    Animation animationOut;
    ListView xzhuang_list;

    private BadgeView buyNumView;
    /**
     * True while no add animation is running. It is cleared when an add starts and set back when
     * the animation ends or the cart save fails, so quick repeated taps add at most once per
     * animation.
     */
    boolean isAddShoppcar = true;
    /**
     * Counts only the adds made on this screen, starting from zero; it is not read from the cart
     * table.
     */
    private int buyNum = 0;//记录购物车中商品数量
    private ImageView buyImg;//商品图片
    private ViewGroup anim_mask_layout;//动画层
    RadioGroup radioGroup_sale;





    /**
     * Sets the inherited layout id in the constructor, so it is in place before any lifecycle
     * method runs.
     */
    public TeHuiGuanActivity() {
        super();
        activity_LayoutId = R.layout.tehuiguan;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the flag is already set while the base class's onCreate
        // runs.
        this.setShowMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("特惠馆");

        // Banner images: a fallback for an empty or failed URL, disk cache only, and RGB_565
        // bitmaps, which use two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner_icon)
                .showImageOnFail(R.drawable.banner_icon)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // List row images: the same fallback also shows while loading, and these are cached in
        // memory as well, so a recycled row that is bound again can show its image without reading
        // from disk.
        options_tehui = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.tehuiguan_moren)
                .showImageOnFail(R.drawable.tehuiguan_moren)
                .showImageOnLoading(R.drawable.tehuiguan_moren)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .cacheInMemory(true)// 内存缓存
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Turns the inherited top-right button into a 33 dp square search icon; rightButton opens
        // the category screen when it is pressed.
        Button button=(Button)findViewById(R.id.btn_top_right);
        button.setBackgroundResource(R.drawable.thg_search);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(33), Utils.dip2px( 33));
        button.setLayoutParams(params);

        xzhuang_list = (ListView) findViewById(R.id.xzhuang_list);
        xzhuang_list.setDivider(null);
        // Position i indexes goodsSales, which holds the section currently bound to the adapter,
        // so the tapped row opens its own product.
        xzhuang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i,
                                    long id) {
                Intent intent = new Intent(TeHuiGuanActivity.this, ProductDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("goodsid", goodsSales.get(i).getGoodsid());
                intent.putExtras(b);
                startActivity(intent);

            }
        });


        scrollview = (MyScrollView)findViewById(R.id.scrollview);
        mBuyLayout = (LinearLayout) findViewById(R.id.buy);
        mTopBuyLayout = (LinearLayout) findViewById(R.id.top_buy_layout);
        // The cart count badge is attached to the inherited shopCart view; its text is set and it
        // is shown in setAnim when an add animation ends.
        buyNumView=new BadgeView(this,shopCart);
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBackgroundColor(Color.RED);
        buyNumView.setTextSize(12);
        linear = findViewById(R.id.linear);

        animationIn = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.out_from_left);
    }
    /**
     * Opens the shake screen only for a signed-in user whose showRolePopupWindow call returns
     * false; with no user it opens login instead, and a true return leaves the popup as the only
     * result.
     */
    @SuppressLint("NewApi")
    public void shake(View v){
        if(CaldaDexApplication.getUsers() == null){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            if(!CaldaDexApplication.getContext()
                    .showRolePopupWindow(contentView,
                            "亲！请退出当前账号，注册学生账号来玩摇一摇。")){
                startActivity(new Intent(this, ShakeILikeActivity.class));
            }
        }
    }
    /**
     * 试用馆
     *
     * @param v
     */
    public void tryout(View v) {
        startActivity(new Intent(this, TryOutActivity.class));

    }



    @Override
    protected void rightButton(View btn) {
        // 分类搜索
        startActivity(new Intent(this, ClassifyActivity.class));
    }
    @Override
    protected void loadData() {
        // Both requests go to the same path and differ only in the method tag, which
        // notifyDataChanged reads to tell the two responses apart.
        client.getConnect(null, null, getActivityKey(), "activityList", "small/index/activity");

        ArrayList<Object> key = new ArrayList<Object>();
        key.add("user");
        ArrayList<Object> valuse = new ArrayList<Object>();
        // The saleList request carries one user parameter: the Users entry stored in shared
        // preferences when someone is signed in, otherwise an empty string.
        if(CaldaDexApplication.getUsers() != null){
            valuse.add(Utils.getFromSP(TeHuiGuanActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
        }else{
            valuse.add("");
        }
        client.getConnect(key, valuse, getActivityKey(), "saleList", "small/index/activity");
        super.loadData();
    }
    /**
     * Builds the dot indicator and one page per URL in array order, so indexes line up with the
     * activities appended to activityLists.
     */
    public void advShow(String[] Imageurl) {
        LinearLayout linaer_index = (LinearLayout) findViewById(R.id.linaer_index);
        groupChooseView = new GroupChooseView(this,linaer_index,1);
        groupChooseView.setCount(Imageurl.length);
        groupChooseView.setImageResource(R.drawable.pagegroup_selected,
                R.drawable.pagegroup);
        groupChooseView.initView();
        mViewPager = (ViewPager) findViewById(R.id.viewpagerGuide);
        // add images to the pager's view list
        for (int i = 0; i < Imageurl.length; i++) {
            final ImageView view = new ImageView(CaldaDexApplication.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The view id stores the page index, which the click handler reads to pick the
            // matching entry from activityLists.
            view.setId(i);
            CaldaDexApplication.imageLoader.displayImage(Imageurl[i], view, options);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeHuiGuanActivity.this, MinuteSpecialActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("activityid", activityLists.get(view.getId()).getId());
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            // Returning false leaves the touch unconsumed, so the pager's paging and this page's
            // click listener still receive it.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    scrollview.setEnabled(false);
                    return false;
                }
            });

            mListViews.add(view);
        }
        // The adapter is set after every page is in mListViews because getCount reads that list's
        // size.
        myPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(myPagerAdapter);
        mViewPager.setCurrentItem(0);
        // Each selected page updates currentpage and moves the dot indicator to the same index.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentpage = arg0;
                groupChooseView.selectedViewIndex(currentpage);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void notifyDataChanged(JSONObject json) {
        ArrayList<View> addShopcar_Views = new ArrayList<View>();
        JSONObject body = null;
        JSONArray jsonList = null;
        JSONObject item = null;
        try {
            body = new JSONObject(json.optString("body"));
            String method = json.optString("method");
            if ("activityList".equals(method)) {
                if (body != null && body.optString("code").equals("0")) {
                    jsonList = body.getJSONArray("result");
                    if (jsonList != null) {
                        // One slot per result item, filled in the same order the activities are
                        // appended, so page i and activityLists entry i match when that list
                        // started empty.
                        String[] imageUrls = new String[jsonList.length()];
                        for (int i = 0; i < jsonList.length(); i++) {
                            item = jsonList.optJSONObject(i);
                            ActivityList adv = new ActivityList();
                            adv.setBegin_time(item.optString("begin_time"));
                            adv.setDiscount_str(item.optString("discount_str"));
                            adv.setEnd_time(item.optString("end_time"));
                            adv.setId(item.optString("id"));
                            adv.setImg_url(item.optString("img_url"));
                            adv.setTitle(item.optString("title"));

                            activityLists.add(adv);
                            imageUrls[i] = item.optString("img_url");
                        }
                        if(imageUrls != null){
                            advShow(imageUrls);
                        }

                    }


                }
            }else if("saleList".equals(method)){
                if (body != null && body.optString("code").equals("0")) {
                    jsonList = body.getJSONArray("result");
                    if (jsonList != null) {
                        for (int i = 0; i < jsonList.length(); i++) {
                            item = jsonList.optJSONObject(i);
                            SaleList saleList = new SaleList();
                            saleList.setGoods_bn_arr(item.optString("goods_bn_arr"));
                            saleList.setId(item.optString("id"));
                            saleList.setTitle(item.optString("title"));
                            // A section without a goods array keeps whatever list SaleList starts
                            // with, since setArrayList is only called when the array exists.
                            JSONArray jsonGoods = item.optJSONArray("goods");
                            if(jsonGoods != null){
                                ArrayList<GoodsSale> list = new ArrayList<GoodsSale>();
                                for (int k = 0; k < jsonGoods.length(); k++) {
                                    JSONObject goods = jsonGoods.optJSONObject(k);
                                    GoodsSale goodsSale = new GoodsSale();
                                    goodsSale.setBuy_count(goods.optString("buy_count"));
                                    goodsSale.setGoodsid(goods.optString("goods_id"));
                                    goodsSale.setImg(goods.optString("list_pic"));
                                    goodsSale.setMktprice(goods.optString("mktprice"));
                                    goodsSale.setName(goods.optString("name"));
                                    goodsSale.setPrice(goods.optString("app_price"));
                                    goodsSale.setProduct_bn(goods.optString("product_bn"));
                                    goodsSale.setAgio(goods.optString("agio"));
                                    // A missing store value defaults to "0", which the adapter
                                    // shows as sold out, with no cart icon.
                                    goodsSale.setStore(goods.optString("store", "0"));
                                    list.add(goodsSale);
                                }
                                saleList.setArrayList(list);

                            }
                            saleLists.add(saleList);
                        }


                    }

                    // The thread only posts runnableUi to handler, which was created on the thread
                    // that built the activity, so the tab bar and list are built on the main
                    // thread.
                    new Thread() {
                        public void run() {
                            handler.post(runnableUi);
                        }
                    }.start();

                    // The scroll listener is attached only once sale data exists, and scrolling
                    // back to the top starts the page with the tab bar over its placeholder.
                    scrollview.setOnScrollListener(this);
                    scrollview.smoothScrollTo(0, 0);

                    // Positions set by layout() in onScroll are replaced by the next layout pass,
                    // so after every global layout the floating bar is placed again from the
                    // current scroll offset.
                    findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            onScroll(scrollview.getScrollY());

                        }
                    });



                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        super.notifyDataChanged(json);
    }

    /**
     * Built during field initialisation, so it is bound to the looper of the thread that creates
     * the activity, the main thread.
     */
    Handler handler = new Handler();

    /**
     * Builds one tab button per sale section, tags each with its index, puts the bar in the
     * floating container and binds section 0 to a new list adapter.
     */
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            LinearLayout viewBuy = (LinearLayout) LayoutInflater.from(TeHuiGuanActivity.this).inflate(
                    R.layout.tehuiguan_zhuanqu_bar, null);
            final ArrayList<Button> buttons = new ArrayList<Button>() ;
            for(int i = 0; i<saleLists.size(); i++){
                final Button button = new Button(CaldaDexApplication.getContext());
                button.setText(saleLists.get(i).getTitle());
                button.setTextColor(Color.BLACK);
                // The tag is the section index boxed as an Integer; the click handler compares it
                // against the other buttons' tags and uses it to pick the section.
                button.setTag(i);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the pressed button gets the selected background; the loop then
                        // resets every other button to the unselected background and default text
                        // color and gives the pressed one the highlight color. With three tabs and
                        // tab 1 pressed, tabs 0 and 2 are reset and tab 1 is highlighted.
                        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.classfy_line_true));
                        for(int i = 0 ; i< buttons.size(); i++){
                            // Integer.valueOf turns the pressed button's tag back into an Integer,
                            // so equals can match the boxed tags of the other buttons.
                            if(!(Integer.valueOf(button.getTag().toString()).equals(buttons.get(i).getTag()))){
                                buttons.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.classfy_line_false));
                                buttons.get(i).setTextColor(Color.parseColor("#333333"));
                            }else{
                                buttons.get(i).setTextColor(Color.parseColor("#ff0984"));
                            }
                        }

                        // goodsSales is switched to the pressed section's list before the adapter
                        // gets it, which keeps row clicks and displayed rows on the same list; the
                        // list height is then measured again for the new row count.
                        goodsSales = saleLists.get(Integer.valueOf(button.getTag().toString())).getArrayList();
                        adapter.shuaxin(goodsSales);
                        setListViewHeightBasedOnChildren(xzhuang_list);
                    }
                });
                if(Integer.valueOf(button.getTag().toString()) == 0){
                    button.setTextColor(Color.parseColor("#ff0984"));
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.classfy_line_true));
                }else{
                    button.setTextColor(Color.parseColor("#333333"));
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.classfy_line_false));
                }

                buttons.add(button);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                lp.width = Utils.getSceenWidth();
                lp.gravity = Gravity.CENTER;
                button.setLayoutParams(lp);
                viewBuy.addView(button);
            }

            // Both containers are cleared first, so a repeated saleList response replaces the bar
            // instead of adding a second one; only mTopBuyLayout receives the new bar.
            mBuyLayout.removeAllViews();
            mTopBuyLayout.removeAllViews();
            mTopBuyLayout.addView(viewBuy);
            // The first section is shown at start. This matches the button with tag 0, which is
            // styled as selected in the loop above. Without sections the list stays empty.
            goodsSales = saleLists.isEmpty() ? new ArrayList<GoodsSale>() : saleLists.get(0).getArrayList();
            // A new adapter is made here, so adapter stays null until the first saleList response
            // has been handled.
            adapter = new Adapter();
            xzhuang_list.setAdapter(adapter);
            adapter.shuaxin(goodsSales);
            setListViewHeightBasedOnChildren(xzhuang_list);

        }
    };


    /**
     * Binds a list of GoodsSale to rows showing name, sold count, discount, struck-through market
     * price and app price, plus either a sold-out mark or an add-to-cart icon.
     */
    class Adapter extends BaseAdapter {
        ArrayList<GoodsSale> arrayList = new ArrayList<GoodsSale>();
        /**
         * Keeps the given list itself, not a copy, and tells the list to redraw; callers pass
         * goodsSales so that the row click and the rows read the same list.
         */
        public void shuaxin(ArrayList<GoodsSale> arrayList) {
            this.arrayList = arrayList;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return fixed values; the screen looks goods up through
            // goodsSales by position instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int postion, View contentView, ViewGroup arg2) {
            // Reuses a recycled row through its ViewHolder tag and inflates a new one only when
            // contentView is null. The holder field is shared by the whole adapter and reassigned
            // on every call, so it is only valid within the current call.
            final GoodsSale goodsSale = arrayList.get(postion);
            final ImageView iv_pic;
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = LayoutInflater.from(TeHuiGuanActivity.this).inflate(
                        R.layout.product_list_tehui_item, null);

                holder.tv_goodsname = (TextView) contentView.findViewById(R.id.tv_goodsname);
                holder.tv_buynum = (TextView) contentView.findViewById(R.id.tv_buynum);
                holder.tv_discount = (TextView) contentView.findViewById(R.id.tv_discount);
                holder.tv_goodsprice = (TextView) contentView.findViewById(R.id.tv_goodsprice);
                holder.tv_goodsdiscountprice = (TextView) contentView.findViewById(R.id.tv_goodsdiscountprice);
                holder.iv_addShopcar = (ImageView) contentView.findViewById(R.id.iv_addShopcar);
                holder.iv_over = (ImageView) contentView.findViewById(R.id.iv_over);


                contentView.setTag(holder);

            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            // The image view is found on every bind rather than kept in the holder, and is final
            // so the cart click handler can read the picture shown in this row.
            iv_pic = (ImageView) contentView.findViewById(R.id.iv_pic);
            CaldaDexApplication.imageLoader.displayImage(goodsSale.getImg(), iv_pic, options_tehui);

            holder.tv_goodsname.setText(goodsSale.getName());
            holder.tv_buynum.setText(goodsSale.getBuy_count() + "");
            holder.tv_discount.setText(goodsSale.getAgio() + "折");
            holder.tv_goodsprice.setText("市场价:￥" + goodsSale.getMktprice());
            // The strike-through flag is set on the row's paint on each bind; setFlags replaces
            // every paint flag, so anti-aliasing is turned back on right after.
            holder.tv_goodsprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_goodsprice.getPaint().setAntiAlias(true);
            holder.tv_goodsdiscountprice.setText("￥" + goodsSale.getPrice());
            // A store value of "0" marks the item sold out: the cart icon becomes invisible,
            // keeping its space, and no click listener is set on this bind.
            if(goodsSale.getStore().equals("0")){
                holder.iv_over.setVisibility(View.VISIBLE);
                holder.iv_addShopcar.setVisibility(View.INVISIBLE);
            }else{
                holder.iv_over.setVisibility(View.GONE);
                holder.iv_addShopcar.setVisibility(View.VISIBLE);
                // The listener is set again on each bind so it captures this row's goodsSale and
                // iv_pic even when the row view is recycled.
                holder.iv_addShopcar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!CaldaDexApplication.getContext()
                                        .showRolePopupWindow(TeHuiGuanActivity.this.contentView,
                                                "亲！请退出当前账号，注册学生账号进行商品购买。")){
                            // An add runs only when DataBase.isAdd allows this goods id and no
                            // earlier add animation is still running.
                            if(DataBase.isAdd(goodsSale.getGoodsid())){
                                if(isAddShoppcar){
                                    isAddShoppcar = false;
                                    List<ShoppingCarBean> shoppingCarBeans = DataBase.searchShoppingCarBean(goodsSale.getGoodsid());
                                    // If the goods already has a cart row, the first row's count
                                    // goes up by one; otherwise a new row with count 1 is saved. A
                                    // stored count of 2, for example, becomes 3.
                                    if(shoppingCarBeans != null && shoppingCarBeans.size() > 0){
                                        DataBase.updateProductById(goodsSale.getGoodsid(), shoppingCarBeans.get(0).getCount()+1);
                                    }else{
                                        // A failed save restores isAddShoppcar and returns before
                                        // any animation, so the badge count does not change.
                                        if(!(DataBase.saveShoppingCar(new ShoppingCarBean(goodsSale.getGoodsid()+"", 1, goodsSale.getName(), goodsSale.getPrice(),
                                                goodsSale.getProduct_bn(), "", goodsSale.getImg(), "")))){
                                            isAddShoppcar = true;
                                            return ;
                                        }
                                    }

                                    // The icon's position in the window is where the flying image
                                    // starts.
                                    int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                                    v.getLocationInWindow(start_location);// v就是对应的“加入购物车”按钮
                                    buyImg = new ImageView(TeHuiGuanActivity.this);// buyImg是动画的图片
                                    Drawable drawable = iv_pic.getDrawable();
                                    // The flying image reuses the row's current picture; when the
                                    // row has no drawable it shows the cart icon instead.
                                    BitmapDrawable bd = (BitmapDrawable) drawable;
                                    if(bd == null){
                                        buyImg.setImageResource(R.drawable.addshopcar);
                                    }else{
                                        buyImg.setImageDrawable(bd);
                                    }

                                    setAnim(buyImg, start_location); // 开始执行动画
                                }
                            }
                        }
                    }
                });
            }





            return contentView;
        }

        /**
         * Last holder used by getView, shared by all rows.
         */
        ViewHolder holder;

        /**
         * Row views found once when a row is inflated and stored as that row's tag.
         */
        public final class ViewHolder {
            public ImageView iv_pic;
            public TextView tv_goodsname;
            public TextView tv_buynum;
            public TextView tv_discount;
            public TextView tv_goodsprice;
            public TextView tv_goodsdiscountprice;
            public ImageView iv_addShopcar;
            public ImageView iv_over;
        }

    }






    /**
     * 设置ListView高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter, the list keeps its current height.
        if (listAdapter == null) {
            return;
        }

        // Summing every row's height lets the list sit inside the scroll view with all rows laid
        // out and no scrolling of its own. Each row is built fresh with a null convertView, which
        // also runs the adapter's binding, and measure(0, 0) passes an unspecified spec, so each
        // row reports its natural height.
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is added between each pair of rows. For three rows of 200 px and a divider
        // height of 0, which setDivider(null) gives this list, the height is 600.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);

    }


    /**
     * Sets the tab bar's top to the larger of the scroll offset and the placeholder's top, in its
     * parent's coordinates. With the placeholder at 800 px, an offset of 300 leaves the bar at 800
     * over the placeholder, and an offset of 1000 moves it to 1000, so from there on it follows
     * the scroll.
     */
    @Override
    public void onScroll(int scrollY) {

        int mBuyLayout2ParentTop = Math.max(scrollY, mBuyLayout.getTop());

        mTopBuyLayout.layout(0,
                mBuyLayout2ParentTop,
                mTopBuyLayout.getWidth(),
                mBuyLayout2ParentTop + mTopBuyLayout.getHeight());

    }

    /**
     * Serves the prebuilt views in mListViews: a page's view is added to the pager when
     * instantiated and removed when destroyed, and the view itself is the key object, so
     * isViewFromObject is an identity check. saveState returns null, so no pager state is saved.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            Log.d("k", "destroyItem");
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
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
        public Object instantiateItem(View arg0, int arg1) {
            Log.d("k", "instantiateItem");
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);

            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            Log.d("k", "isViewFromObject");
            return arg0 == (arg1);
        }

        @Override
        public Parcelable saveState() {
            Log.d("k", "saveState");
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            Log.d("k", "restoreState");
        }

        @Override
        public void startUpdate(View arg0) {
            Log.d("k", "startUpdate");
        }

    }

    /**
     * 微专题 点击事件
     *
     * @param v
     */
    public void weizhuanti(View v) {
        // Passes the whole activityLists list as one Serializable extra to TeHuiListActivity.
        Intent intent = new Intent(this, TeHuiListActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("activityLists", activityLists);
        intent.putExtras(b);
        startActivity(intent);
    }




    /**
     * 体验列表
     *
     * @param v
     */
    public void ExperienceList(View v) {
        // Opens the experience list with an empty goods extra.
        startActivity(new Intent(this, ExperienceListActivity.class).putExtra("goods", ""));
    }

    /**
     * 动画开始
     * 创建动画层
     * @return
     */
    private ViewGroup createAnimLayout() {
        // Each call adds a new full-size, transparent LinearLayout as the last child of the
        // window's decor view, so the flying image is drawn over the rest of the screen.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 将要加入购物车的商品view添加到动画层来实现动画
     *
     * @param vg       动画层
     * @param view     要移动的商品View
     * @param location 要移动商品的坐标
     * @return
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // The start point is the window position passed in; a view that has not been laid out yet,
        // such as the new buyImg, has a getHeight() of 0, so the top margin then equals that y.
        int x = location[0];
        int y = location[1] - view.getHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        // The margins work as a position because the layer is a LinearLayout and the view carries
        // LinearLayout params.
        view.setLayoutParams(lp);
        return view;
    }


    /**
     * 设置商品图片加入购物车的动画
     * @param v
     * @param start_location
     */
    private void setAnim(final View v, int[] start_location) {
        // The field always points at the layer made for the latest add.
        anim_mask_layout = null;
        // 创建动画层
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);// 把动画图片添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);// 按开始时的坐标放置
        int[] end_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        shopCart.getLocationInWindow(end_location);// shopCart是那个购物车

        // 计算位移
        int endX = -Utils.getSceenWidth()+start_location[0] + end_location[0] / 8; // 动画位移的X坐标
        // Y offset is the distance from the start y to the cart's y, less the cart height and 10
        // px. With cart y 1800, start y 1200 and a cart height of 100 this gives 490 px downward.
        int endY = end_location[1] - start_location[1] - shopCart.getHeight()-10; // 动画位移的y坐标
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        // false lets each child keep its own interpolator, so the linear X move and the
        // accelerating Y move combine into a curved path while the image shrinks to 30%.
        AnimationSet set = new AnimationSet(false);

        Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
                -1, 0.0f, -1,
                0.0f);
        mScaleAnimation.setDuration(500);
        mScaleAnimation.setFillAfter(true);
        set.setFillAfter(false);
        set.addAnimation(mScaleAnimation);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // The set's duration applies to its children, so all three run together over 700 ms.
        set.setDuration(700);// 动画的执行时间
        view.startAnimation(set);

        // When the flight ends, the image is hidden, adds are allowed again and the badge shows
        // the new count of adds made on this screen.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                isAddShoppcar = true;

                buyNum++;// 让购物车里面的商品+1
                buyNumView.setText(buyNum + "");
                buyNumView.setBadgePosition(2);
                buyNumView.show();
                showShoppingcar();
            }
        });

    }


}
