/*
 * Shows a paged list of goods fetched from the "goodsList" service, filtered by the category,
 * brand and keyword values passed in the launching Intent and ordered by one of three sort
 * buttons. initView reads those extras and wires the buttons. Each button resets page to 1, sets
 * hotStr, newsStr and priceStr, and calls reloadata. loadData sends these values with the page
 * number, and notifyDataChanged parses the reply into Goods rows for the adapter. Tapping a row
 * opens ProductDetailActivity, while the cart icon on an in-stock row writes to the local cart
 * database and flies a copy of the product image toward the cart, then raises the badge count.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.Goods;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseListActivity<Goods> {

	/**
	 * Gate for the add-to-cart flow. It is cleared when an add starts and set back to true in the
	 * animation's end callback, or when saving a new cart row fails. A second tap in between does
	 * nothing.
	 */
	boolean isAddShoppcar = true;

	// 动画类
	private ViewGroup anim_mask_layout;// 动画层
	private ImageView buyImg;// 商品图片

	// 购物车数量
	private BadgeView buyNumView;
	/**
	 * Badge count for the cart. It starts as the number of rows in the local cart table and grows
	 * by one after each finished fly-to-cart animation, including adds that only raise an existing
	 * row's count.
	 */
	private int buyNum = 0;

	Animation animationIn;
	Animation animationOut;
	View linear;
	RadioGroup radioGroup_pro;
	Button radioprice, radioxinpin, radioxiaoliang;
	/**
	 * The sort handlers pick index 0 for a field that is not the active sort, and 1 or 2 for the
	 * active one; price alternates between 1 and 2 on repeated taps.
	 */
	String[] hot = new String[] { "0", "1", "2" };
	String[] price = new String[] { "0", "1", "2" };
	String[] news = new String[] { "0", "1", "2" };
	/**
	 * Sent as the hot, price and new request parameters. price and new start empty, and initView
	 * sets hotStr to "1" so the first load matches radioxiaoliang, which initView styles as the
	 * active button.
	 */
	String hotStr = "", priceStr = "", newsStr = "";
	ImageView iv_paixun;
	/**
	 * Copied from the Intent extras in initView and sent unchanged with every page request;
	 * SearchDialogActivity passes empty ids and only a keyword.
	 */
	String c_id = "", c2_id = "", b_id = "", e_id = "", keyword = "";

	{
		// The instance initializer runs during construction, so the layout id is already set when
		// the base class's onCreate runs.
		activity_LayoutId = R.layout.product_list;
	}

	@Override
	protected void initView() {
		super.initView();
		// Seeds the badge count with the size of the stored cart list, so the count carries over
		// from earlier adds.
		ArrayList<ShoppingCarBean> nativecarBeans = (ArrayList<ShoppingCarBean>) DataBase.searchShoppingCarAll("");
		buyNum = nativecarBeans.size();

		Intent intent = getIntent();

		// The launching Intent must carry extras and a titlename string; if either is missing,
		// bundle or title is null and the calls below throw.
		final Bundle bundle = intent.getExtras();
		c_id = bundle.getString("c_id");
		c2_id = bundle.getString("c2_id");
		b_id = bundle.getString("b_id");
		e_id = bundle.getString("e_id");
		keyword = bundle.getString("keyword");
		String title = bundle.getString("titlename");
		// Only the text before the first "|" becomes the title; for example, "Shoes|42" shows
		// "Shoes".
		if (title.indexOf("|") != -1) {
			setTitleText(title.substring(0, title.indexOf("|")));
		} else
			setTitleText(title);

		Button right = (Button) findViewById(R.id.btn_top_right);
		right.setBackgroundResource(R.drawable.thg_search);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(33),
				Utils.dip2px(33));
		right.setLayoutParams(params);

		// The badge is attached to shopCart from the base class, and it is filled and shown only
		// after an add-to-cart animation ends.
		buyNumView = new BadgeView(this, shopCart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(12);

		linear = findViewById(R.id.linear);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.out_from_left);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores clicks while the adapter is empty; only the goods id is handed to the
				// detail screen, under the key "goodsid".
				if (adapter.getCount() > 0) {
					Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
					final Bundle bundle = new Bundle();
					bundle.putString("goodsid", adapter.getItem(position).getGoodsid());
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});
		iv_paixun = (ImageView) findViewById(R.id.iv_paixun);
		radioxiaoliang = (Button) findViewById(R.id.radioxiaoliang);
		radioprice = (Button) findViewById(R.id.radioprice);
		radioxinpin = (Button) findViewById(R.id.radioxinpin);

		hotStr = hot[1];

		radioGroup_pro = (RadioGroup) findViewById(R.id.radioGroup_pro);
		radioxinpin.setTextColor(getResources().getColor(R.color.txt_black));
		radioxiaoliang.setTextColor(getResources().getColor(R.color.txt_title));
		radioprice.setTextColor(getResources().getColor(R.color.txt_black));
		// Every sort handler restyles the three buttons, resets page to 1 so the list restarts
		// from the first page, sets all three sort values, then calls reloadata. The active button
		// is disabled so tapping it again does nothing.
		radioxiaoliang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioxinpin.setTextColor(getResources().getColor(R.color.txt_black));
				radioxiaoliang.setTextColor(getResources().getColor(R.color.txt_title));
				radioprice.setTextColor(getResources().getColor(R.color.txt_black));
				radioxinpin.setEnabled(true);
				radioxiaoliang.setEnabled(false);
				radioprice.setEnabled(true);
				page = 1;
				radioxiaoliang.setBackgroundResource(R.drawable.classfy_line_true);
				radioxinpin.setBackgroundResource(R.drawable.classfy_line_false);
				radioprice.setBackgroundResource(R.drawable.classfy_line_false);

				hotStr = hot[1];
				priceStr = price[0];
				newsStr = news[0];
				reloadata();
			}
		});

		radioxinpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioxinpin.setTextColor(getResources().getColor(R.color.txt_title));
				radioxiaoliang.setTextColor(getResources().getColor(R.color.txt_black));
				radioprice.setTextColor(getResources().getColor(R.color.txt_black));
				radioxinpin.setEnabled(false);
				radioxiaoliang.setEnabled(true);
				radioprice.setEnabled(true);
				page = 1;
				radioxiaoliang.setBackgroundResource(R.drawable.classfy_line_false);
				radioxinpin.setBackgroundResource(R.drawable.classfy_line_true);
				radioprice.setBackgroundResource(R.drawable.classfy_line_false);
				newsStr = news[1];
				hotStr = hot[0];
				priceStr = price[0];
				reloadata();

			}
		});

		radioprice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioxinpin.setTextColor(getResources().getColor(R.color.txt_black));
				radioxiaoliang.setTextColor(getResources().getColor(R.color.txt_black));
				radioprice.setTextColor(getResources().getColor(R.color.txt_title));
				radioxinpin.setEnabled(true);
				radioxiaoliang.setEnabled(true);
				// Unlike the other two handlers, price stays enabled while active, so a second tap
				// flips the direction.
				radioprice.setEnabled(true);
				page = 1;
				radioprice.setBackgroundResource(R.drawable.classfy_line_true);
				radioxiaoliang.setBackgroundResource(R.drawable.classfy_line_false);
				radioxinpin.setBackgroundResource(R.drawable.classfy_line_false);
				// The tag holds the current direction and flips on each tap: tag "0" sends price
				// "2" with the up arrow, and any other tag sends price "1" with the down arrow.
				// The layout must give the button a tag, or getTag returns null and this line
				// throws.
				if (radioprice.getTag().toString().equals("0")) {
					iv_paixun.setImageResource(R.drawable.classfybar_up);
					radioprice.setTag("1");
					priceStr = price[2];
				} else {
					iv_paixun.setImageResource(R.drawable.classfybar_down);
					radioprice.setTag("0");
					priceStr = price[1];
				}
				hotStr = hot[0];
				newsStr = news[0];
				reloadata();
			}
		});
	}

	/**
	 * The reply carries its body as a JSON string under "body", which is parsed again here. Only a
	 * "goodsList" reply with code "0" yields rows and a page total. Any other reply, or a parse
	 * failure, still advances page and gives the adapter an empty list with a total of 1.
	 */
	@Override
	public void notifyDataChanged(JSONObject object) {
		int totalpage = 1;
		ArrayList<Goods> lists = new ArrayList<Goods>();

		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("goodsList".equals(method))
				if (body != null)
					if (body.optString("code").equals("0")) {
						// Total page count from the server, or 1 when the field is absent.
						totalpage = body.optInt("page", 1);
						JSONArray objdata = body.optJSONArray("result");
						// A success reply without "result" leaves objdata null and adds no rows.
						for (int i = 0; objdata != null && i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							Goods goods = new Goods();
							goods.setBuynum(json.optString("buynum"));
							goods.setDiscount(json.optString("discount"));
							goods.setGoodsdiscountprice(json.optString("goodsdiscountprice"));
							goods.setGoodsid(json.optString("goodsid"));
							goods.setGoodsname(json.optString("goodsname"));
							goods.setGoodsprice(json.optString("goodsprice"));
							goods.setGoodsurl(json.optString("goodsurl"));
							goods.setProduct_bn(json.optString("product_bn"));
							// A missing store field becomes "0", which the adapter shows as sold
							// out with no usable cart icon.
							goods.setStore(json.optString("store", "0"));
							lists.add(goods);
						}
					}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Records the page just loaded, then post-increments page for the next request. For
		// example, a reply to page 3 of 3 records current 3 and sets page to 4; since 3 <= 3,
		// loadingMoreComplete is true. A recorded page past the total makes it false.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);
		if (adapter.getCurrenPage() <= adapter.getSumPage())
			loadingMoreComplete = true;
		else
			loadingMoreComplete = false;

		adapter.notifyDataChanged(lists);

		super.notifyDataChanged(object);
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void loadData() {
		// Keys and values are parallel lists matched by index, so an entry added to one must be
		// added at the same position in the other.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("page");
		key.add("user");
		key.add("c_id");
		key.add("c2_id");
		key.add("b_id");
		key.add("e_id");
		key.add("keyword");
		key.add("hot");
		key.add("price");
		key.add("new");

		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(page);
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
		valuse.add(c_id);
		valuse.add(c2_id);
		valuse.add(b_id);
		valuse.add(e_id);
		valuse.add(keyword);
		valuse.add(hotStr);
		valuse.add(priceStr);
		valuse.add(newsStr);

		// The "goodsList" tag comes back in the reply's method field, which notifyDataChanged
		// checks before reading rows.
		client.getConnect(key, valuse, getActivityKey(), "goodsList",
				"goods/index/index");
		super.loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees it while building the screen.
		setShowMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void rightButton(View btn) {
		// The top-right search button reuses the base class's left-button handling.
		super.leftButton(btn);
	}

	@Override
	protected BaseListAdapter<Goods> getAdapter() {
		return new CommunityAdapter(this);
	}

	/**
	 * Setup returns no view holder, so setViewContent looks up every child view each time a row is
	 * bound.
	 */
	class CommunityAdapter extends BaseListAdapter<Goods> {
		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.product_list_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		@Override
		protected void setViewContent(View view, final Goods object, int position, Object viewHold) {
			TextView tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
			TextView tv_buynum = (TextView) view.findViewById(R.id.tv_buynum);
			TextView tv_discount = (TextView) view.findViewById(R.id.tv_discount);
			TextView tv_goodsprice = (TextView) view.findViewById(R.id.tv_goodsprice);
			ImageView iv_over = (ImageView) view.findViewById(R.id.iv_over);
			// setFlags replaces all paint flags with strike-through alone, so anti-aliasing is
			// turned back on by the next line.
			tv_goodsprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_goodsprice.getPaint().setAntiAlias(true);
			TextView tv_goodsdiscountprice = (TextView) view.findViewById(R.id.tv_goodsdiscountprice);
			final ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);

			CaldaDexApplication.imageLoader.displayImage(object.getGoodsurl(), iv_pic,
					CaldaDexApplication.options); // 加载网络图片

			tv_goodsname.setText(object.getGoodsname());
			tv_buynum.setText(object.getBuynum() + "人购买");
			tv_discount.setText(object.getDiscount() + "折");
			tv_goodsprice.setText("￥" + object.getGoodsprice());
			tv_goodsdiscountprice.setText("￥" + object.getGoodsdiscountprice());

			final ImageView iv_addShopcar = (ImageView) view.findViewById(R.id.iv_addShopcar);
			// A store of "0" shows the sold-out image and hides the cart icon while keeping its
			// space. Any other value shows the icon and gives it a new listener bound to this
			// row's Goods.
			if (object.getStore().equals("0")) {
				iv_over.setVisibility(View.VISIBLE);
				iv_addShopcar.setVisibility(View.INVISIBLE);
			} else {

				iv_over.setVisibility(View.GONE);
				iv_addShopcar.setVisibility(View.VISIBLE);
				iv_addShopcar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Nothing is added when showRolePopupWindow returns true. Otherwise
						// DataBase.isAdd must accept this id and no other add may be in progress.
						if (!CaldaDexApplication.getContext().showRolePopupWindow(contentView,
								"亲！请退出当前账号，注册学生账号进行商品购买。"))
							if (DataBase.isAdd(object.getId()) && isAddShoppcar) {
								isAddShoppcar = false;
								List<ShoppingCarBean> shoppingCarBeans = DataBase
										.searchShoppingCarBean(object.getId());
								// An existing cart row for this id has its count raised by one;
								// otherwise a new row with count 1 is saved.
								if (shoppingCarBeans != null && shoppingCarBeans.size() > 0)
									DataBase.updateProductById(object.getId(),
											shoppingCarBeans.get(0).getCount() + 1);
								else {
									ShoppingCarBean shoppingCarBean = new ShoppingCarBean(object.getGoodsid()
											+ "", 1, object.goodsname,
											object.getGoodsdiscountprice(), object.getProduct_bn(), "",
											object.getGoodsurl(), "");
									// If the new row cannot be saved, the gate reopens and neither
									// the animation nor the badge change happens.
									if (!DataBase.saveShoppingCar(shoppingCarBean)) {
										isAddShoppcar = true;
										return;
									}
								}
								// The flight starts from the tapped icon's position in the window.
								int[] start_location = new int[2];
								v.getLocationInWindow(start_location);
								buyImg = new ImageView(ProductListActivity.this);
								Drawable drawable = iv_pic.getDrawable();
								BitmapDrawable bd = (BitmapDrawable) drawable;
								// Before the row image has loaded, the drawable is null and a
								// fixed cart image flies instead.
								if (bd == null)
									buyImg.setImageResource(R.drawable.addshopcar);
								else
									buyImg.setImageDrawable(bd);
								setAnim(buyImg, start_location);
							}
					}
				});
			}

		}
	}

	/**
	 * Adds a full-size transparent LinearLayout over the window's decor view to host the flying
	 * image; each call adds a new one.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view through margins: the left margin is the start x and the top margin is the
	 * start y minus the view's height. For example, a tap at (600, 900) on a new, unmeasured
	 * ImageView (height 0) gives margins of 600 and 900.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		int x = location[0];
		int y = location[1] - view.getHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 动画效果设置
	 * 
	 * @param v
	 *            加入购物车的view
	 * @param start_location
	 *            开始位置
	 ***/
	private void setAnim(final View v, int[] start_location) {
		// Moves v from start_location toward shopCart while shrinking it to half size. The X move
		// is linear and the Y move accelerates, so together they trace a curve.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);

		int[] end_location = new int[2];// 存储动画结束位置
		shopCart.getLocationInWindow(end_location);// shopCart为购物车的控件

		// 计算位移
		int endX = -Utils.getSceenWidth() + 140 + end_location[0];// 动画位移的X坐标
		// endX shifts the cart's x left by the screen width plus the fixed 140 px. endY is the gap
		// to just above the cart; for example, a cart at y 1700 with height 100 and a start y of
		// 900 gives 1700 - 900 - 100 = 700 px.
		int endY = end_location[1] - start_location[1] - shopCart.getHeight();// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);

		// Scales to half size around the view's top-left corner; -1 is no pivot type, so the pivot
		// value 0 is taken as an absolute position, as with Animation.ABSOLUTE.
		Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, -1, 0.0f,
				-1, 0.0f);

		mScaleAnimation.setDuration(800);
		mScaleAnimation.setFillAfter(true);

		set.setFillAfter(false);
		set.addAnimation(mScaleAnimation);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// setDuration on the set also applies to every child animation it holds.
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// On finish the image is hidden, the gate reopens, the badge shows the new count
				// at position 2, and then showShoppingcar runs.
				v.setVisibility(View.GONE);
				isAddShoppcar = true;
				buyNum++;
				buyNumView.setText(buyNum + "");
				buyNumView.setBadgePosition(2);
				buyNumView.show();
				showShoppingcar();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}
}
