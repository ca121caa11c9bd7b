/*
 * Shows one product's details, fetched by the goods id in the launching Intent, and lets the user
 * favorite it, share it and add it to the local shopping cart. loadData sends the getGoodsDetail
 * request. notifyDataChanged parses the reply into the shared deatil object, fills the views and
 * builds the picture pager; it also handles the replies for adding and removing a favorite. The
 * favorite, share, cart, review and detail actions all do nothing until a successful detail reply
 * has set deatil. Adding to the cart writes to the local database first, then flies an icon toward
 * the cart icon, and the badge count rises when that animation ends.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;
import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.GoodsDeatil;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品明细
 *
 */
public class ProductDetailActivity extends BaseActivity {

	ImageView iv_Shouchang;
	TextView tv_name, tv_mktprice, tv_app_price, tv_buy_cnt, tv_bn, tv_brand_name, tv_pack, tv_skin, tv_container,
			tv_location,tv_active;
	HackyViewPager pager;
	PageIndicator mIndicator;
	/**
	 * Guard against a second cart add while one is in progress. addShoppingCar clears it; it is
	 * set back when the animation ends or when the first save fails.
	 */
	boolean isAddShoppcar = true;
	LinearLayout linear_activity;
	/**
	 * Badge number, seeded in initView from the size of the local cart list and raised by one at
	 * the end of each add animation.
	 */
	private int buyNum = 0;
	Button but_comment_cnt;
	Dialog mShareDialog;//分享Dialog
	ImageView img_productShare;

	/**
	 * Only assigns the inherited layout id; no views exist yet at this point.
	 */
	public ProductDetailActivity() {
		activity_LayoutId = R.layout.product_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the flag is already set when the base setup runs.
		setShowMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("商品明细");
		List<ShoppingCarBean> listsBuyNum = null;
		// An empty filter string is passed, and the size of the returned list becomes the starting
		// badge number.
		listsBuyNum = DataBase.searchShoppingCarAll("");
		buyNum = listsBuyNum.size();
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_bn = (TextView) findViewById(R.id.tv_bn);
		tv_brand_name = (TextView) findViewById(R.id.tv_brand_name);
		tv_pack = (TextView) findViewById(R.id.tv_pack);
		tv_skin = (TextView) findViewById(R.id.tv_skin);
		tv_container = (TextView) findViewById(R.id.tv_container);
		but_comment_cnt = (Button) findViewById(R.id.but_comment_cnt);
		img_productShare = (ImageView) findViewById(R.id.product_share);
		img_productShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog();
			}
		});
		// Shared with ImagePagerAdapter: empty or failed URLs show the default product icon,
		// images are cached on disk, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.product_icon)
				.showImageOnFail(R.drawable.product_icon).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		linear_activity = (LinearLayout) findViewById(R.id.linear_activity);
		tv_active = (TextView) findViewById(R.id.tv_active);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mktprice = (TextView) findViewById(R.id.tv_mktprice);
		tv_app_price = (TextView) findViewById(R.id.tv_app_price);
		tv_buy_cnt = (TextView) findViewById(R.id.tv_buy_cnt);
		iv_Shouchang = (ImageView) findViewById(R.id.iv_Shouchang);
		iv_Shouchang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is not logged in is sent to the login screen. Otherwise a role check
				// may block the action. The request only goes out once details have loaded, and
				// the flag and icon change only when the reply reaches notifyDataChanged.
				String method = "";
				if (CaldaDexApplication.getUsers() == null) {
					startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
				} else {
					// 非学生账号时弹出提示并返回true
					boolean isRoleRestricted = CaldaDexApplication.getContext().showRolePopupWindow(contentView,
							"亲！请退出当前账号，注册学生账号进行商品收藏。");
					if (!isRoleRestricted) {
						if (deatil != null) {
							// An is_favorite value of "0" sends an add request; any other value
							// sends a delete request.
							if (deatil.getIs_favorite().equals("0")) {// 添加收藏
								method = "addFavoriteGoods";
							} else {// 删除收藏
								method = "deleteFavorite";
							}
							ArrayList<Object> key = new ArrayList<Object>();
							key.add("user");
							key.add("goodsid");
							ArrayList<Object> valuse = new ArrayList<Object>();
							// The user value is read through Utils.getFromSP, with the Users class
							// simple name passed for both name arguments.
							valuse.add(Utils.getFromSP(ProductDetailActivity.this, Users.class.getSimpleName(),
									Users.class.getSimpleName()));
							valuse.add(goodsid);
							client.getConnect(key, valuse, getActivityKey(), method, "cas/index/login");
						}
					}
				}
			}
		});

		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Stores a 1-based index: selecting the first picture (position 0) stores 1. The
				// field stays 0 until a page is selected.
				pageIndex = arg0 + 1;

			}
		});
		// The badge is attached to the inherited shopCart view, which setAnim also uses as the
		// animation target.
		buyNumView = new BadgeView(this, shopCart);// 徽标依附在购物车图标上
		buyNumView.setTextColor(Color.WHITE);// 文本颜色
		buyNumView.setBackgroundColor(Color.RED);// 提示框的背景颜色
		buyNumView.setTextSize(14);// 文本大小
		linear = findViewById(R.id.linear);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.out_from_left);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded to the share SDK so that it receives the results of the share screens it
		// opened.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 分享操作
	 */
	private void ShareDialog() {
		// The share text, title, link and image all come from deatil, so nothing is shown before
		// the details load.
		if (deatil == null) {
			return;
		}
		mShareDialog = new Dialog(this, R.style.dialog);
		mShareDialog.setCancelable(true);
		mShareDialog.setContentView(R.layout.share_dialog);// 设置dialog的布局
		// The first product picture is used as the share image; goods without pictures share none.
		final UMImage image = deatil.getListUrl().isEmpty() ? null : new UMImage(ProductDetailActivity.this, deatil.getListUrl().get(0));//分享图标
		// The shared link carries this product's goods_id as its item_id parameter.
		final String targetUrl = "http://www.store.example/goods/index/view?item_id=" + deatil.getGoods_id();
		final String title =deatil.getTitle();
		// 注册监听器
		LinearLayout ll_wx = (LinearLayout)mShareDialog.findViewById(R.id.ll_wx);
		LinearLayout ll_close = (LinearLayout)mShareDialog.findViewById(R.id.ll_close);
		LinearLayout ll_friends = (LinearLayout)mShareDialog.findViewById(R.id.ll_friends);
		LinearLayout ll_sina = (LinearLayout)mShareDialog.findViewById(R.id.ll_sina);
		// Each platform button builds its own ShareAction with the same text, link, title and
		// image, then closes the dialog as soon as the share starts. The outcome arrives later
		// through umShareListener.
		ll_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mShareDialog.dismiss();
			}
		});

		//微博
		ll_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ShareAction(ProductDetailActivity.this).setPlatform(SHARE_MEDIA.SINA)
						.setCallback(umShareListener)
						.withText("美点网-【爱美,选美点】大学生最爱的时尚美妆门户!综合首选,正品低价!")
						.withTargetUrl(targetUrl)
						.withMedia(image)
						.withTitle(title)
						.share();
				mShareDialog.dismiss();
			}
		});

		//微信
		ll_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ShareAction(ProductDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
						.setCallback(umShareListener)
						.withText("美点网-【爱美,选美点】大学生最爱的时尚美妆门户!综合首选,正品低价!")
						.withTargetUrl(targetUrl).withTitle(title)
						.withMedia(image)
						.share();
				mShareDialog.dismiss();
			}
		});

		//朋友圈
		ll_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ShareAction(ProductDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(umShareListener)
						.withText("美点网-【爱美,选美点】大学生最爱的时尚美妆门户!综合首选,正品低价!")
						.withTargetUrl(targetUrl)
						.withTitle(title)
						.withMedia(image)
						.share();
				mShareDialog.dismiss();
			}
		});

		mShareDialog.show();// 显示dialog
	}

	/**
	 * Shared by all three share buttons; each outcome only shows a short toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ProductDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ProductDetailActivity.this, "分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ProductDetailActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void loadData() {
		Intent intent = getIntent();
		goodsid = intent.getExtras().getString("goodsid");
		String user = "";
		// 判断是否已经登录
		if (!TextUtils.isEmpty(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()))) {
			user = Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName());
		}
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("g_id");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(user);
		valuse.add(goodsid);
		// getGoodsDetail is the method name that notifyDataChanged branches on.
		client.getConnect(key, valuse, getActivityKey(), "getGoodsDetail", "goods/index/index");
		super.loadData();
	}

	/**
	 * 1-based index of the selected picture, written by the pager's page-change listener.
	 */
	int pageIndex = 0;
	private ImageView buyImg;
	private ViewGroup anim_mask_layout;// 动画层
	Animation animationIn, animationOut;
	View linear;
	/**
	 * Goods id from the launching Intent, sent with the detail and favorite requests and passed to
	 * the review and detail screens.
	 */
	String goodsid = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	public void notifyDataChanged(JSONObject jsonObject) {
		try {
			JSONObject body = new JSONObject(jsonObject.optString("body"));
			JSONObject json;
			String method = jsonObject.optString("method", "");
			if ("getGoodsDetail".equals(method)) {
				if (body != null) {
					// A code of "0" means success; any other code shows the server message
					// instead.
					if (body.optString("code").equals("0")) {
						json = body.optJSONObject("result");
						deatil = new GoodsDeatil();
						// Stock defaults to "0", so a reply with no store value also disables the
						// add-to-cart button below.
						deatil.setStore(json.optString("store","0"));//库存
						deatil.setActive(json.optString("active"));//活动信息
						deatil.setApp_price(json.optString("app_price"));
						deatil.setBn(json.optString("bn"));
						deatil.setBrand_name(json.optString("brand_name"));
						deatil.setBuy_cnt(json.optString("buy_cnt"));
						deatil.setComment_cnt(json.optString("comment_cnt"));
						deatil.setContainer(json.optString("container"));
						deatil.setGoods_id(json.optString("goods_id"));
						deatil.setMktprice(json.optString("mktprice"));
						deatil.setPack(json.optString("pack"));
						deatil.setSkin(json.optString("skin"));
						deatil.setTitle(json.optString("title"));
						// A missing is_favorite counts as not favorited, so the star shows empty
						// and a tap sends an add request.
						deatil.setIs_favorite(json.optString("is_favorite", "0"));
						tv_name.setText(json.optString("title"));// 标题
						tv_app_price.setText("￥" + json.optString("app_price"));// 现价格
						tv_buy_cnt.setText(json.optString("buy_cnt") + "人购买");// 购买人数
						tv_mktprice.setText("￥" + json.optString("mktprice"));
						// The market price is drawn struck through, beside the current app price.
						tv_mktprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
						tv_mktprice.getPaint().setAntiAlias(true);// 去掉锯齿
						if (deatil.getStore().equals("0")) {
						((Button)findViewById(R.id.btn_addCar)).setEnabled(false);
						((Button)findViewById(R.id.btn_addCar)).setBackgroundResource(R.drawable.pro_addshop_false);
						}

						// Offers in the form "a,b" become "a\nb\n", one per line. The offer block
						// is only made visible when active is non-empty.
						if(!TextUtils.isEmpty(deatil.getActive())){
							String[] act = deatil.getActive().split(",");
							String info = "";
							for(int i = 0;i<act.length;i++){
								info += act[i]+ "\n";
							}
							tv_active.setText(info);
							linear_activity.setVisibility(View.VISIBLE);
						}


						if (deatil.getIs_favorite().equals("1")) {
							iv_Shouchang.setImageResource(R.drawable.pro_shouchang_true);
						} else {
							iv_Shouchang.setImageResource(R.drawable.pro_shouchang_false);
						}
						tv_bn.setText("货号：" + json.optString("bn"));
						tv_brand_name.setText("品牌：" + json.optString("brand_name"));
						tv_pack.setText("包装：" + json.optString("pack"));
						tv_skin.setText("适合肤质：" + json.optString("skin"));
						tv_container.setText("容量：" + json.optString("container"));
						but_comment_cnt.setText("美丽心得(" + json.optString("comment_cnt", "0") + ")");

						// Each picture URL goes both into the adapter array and into deatil's
						// list, which the share image, the new cart row and the full-screen viewer
						// read. Without a goods_pic array no adapter is set, and the indicator
						// stays unbound.
						JSONArray array = json.optJSONArray("goods_pic");
						if (array != null) {
							String[] urls = new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								urls[i] = array.getString(i);
								deatil.getListUrl().add(array.getString(i));
							}
							pager.setAdapter(new ImagePagerAdapter(urls, this));
							pager.setCurrentItem(0);
						}
						// The indicator is bound only when an adapter was set above.
						mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
						if (pager.getAdapter() != null) {
							mIndicator.setViewPager(pager);
						}

					} else {
						// A failed detail reply leaves deatil filled but the views unfilled. The
						// message is shown in a long toast.
						Toast.makeText(ProductDetailActivity.this, body.optString("message"), Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if ("addFavoriteGoods".equals(method)) {
				// Only a success code sets the local flag to "1" and swaps the icon; failed
				// replies change nothing and show nothing.
				if (body != null) {
					if (body.optString("code").equals("0")) {
						deatil.setIs_favorite("1");
						Toast.makeText(ProductDetailActivity.this, body.optString("message"), Toast.LENGTH_LONG)
								.show();
						iv_Shouchang.setImageResource(R.drawable.pro_shouchang_true);
					}
				}
			} else if ("deleteFavorite".equals(method)) {
				// On success the flag goes back to "0", so the next tap sends an add request
				// again.
				if (body != null) {
					if (body.optString("code").equals("0")) {
						deatil.setIs_favorite("0");
						Toast.makeText(ProductDetailActivity.this, body.optString("message"), Toast.LENGTH_LONG)
								.show();
						iv_Shouchang.setImageResource(R.drawable.pro_shouchang_false);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(jsonObject);
	}

	public void ExperienceList(View view) {
		// Opens the review list, passing the goods id under the "goods" key, but only once the
		// details have loaded.
		if (deatil != null) {
			Intent intent = new Intent(this, ExperienceListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goods", goodsid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void productDetail(View view) {
		// Opens the full product description, passing the id under the "goodsid" key.
		if (deatil != null) {
			Intent intent = new Intent(this, ProductDetailListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goodsid", goodsid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Product parsed from the last successful getGoodsDetail reply. Null until then, and every
	 * action checks it before use.
	 */
	GoodsDeatil deatil = null;

	public void addShoppingCar(View view) {
		// 非学生账号时弹出提示并返回true
		boolean isRoleRestricted = CaldaDexApplication.getContext().showRolePopupWindow(contentView,
				"亲！请退出当前账号，注册学生账号进行商品购买。");
		if (isRoleRestricted)
			return;
		if (deatil != null) {
			// DataBase.isAdd decides whether this id may be added; when it returns false nothing
			// happens.
			if (DataBase.isAdd(deatil.getGoods_id())) {
				// The guard is cleared before the database work so that repeated taps during the
				// animation are ignored.
				if (isAddShoppcar) {
					isAddShoppcar = false;
					// 添加进入购物车
					List<ShoppingCarBean> listsBuyCar = null;
					listsBuyCar = DataBase.searchShoppingCarBean(deatil.getGoods_id());
					// If rows exist for this id, 20 or more returned rows stop the add with a
					// toast. Otherwise the first row's count is raised by one, for example from 2
					// to 3.
					if (listsBuyCar != null && listsBuyCar.size() > 0) {
						if (listsBuyCar.size() >= 20) {
							Toast.makeText(CaldaDexApplication.getApplication(),
									"购物车数量不能超过20个,请结算后在添加!", Toast.LENGTH_LONG).show();
							return;
						}
						DataBase.updateProductById(deatil.getGoods_id(), listsBuyCar.get(0).getCount() + 1);
					} else {
						// A new row starts with count 1 and uses the first picture, if any, as its image.
						if (!DataBase.saveShoppingCar(new ShoppingCarBean(deatil.getGoods_id(), 1, deatil.getTitle(),
								deatil.getApp_price(), deatil.getBn(), "", deatil.getListUrl().isEmpty() ? "" : deatil.getListUrl().get(0), ""))) {
							// A failed insert restores the guard and skips the animation, so the
							// badge does not rise.
							isAddShoppcar = true;
							return;
						}
					}

					// The tapped button's window position becomes the icon's starting point.
					int[] start_location = new int[2];// 获取被点击view的屏幕位置
					view.getLocationInWindow(start_location);
					buyImg = new ImageView(ProductDetailActivity.this);// buyImg是执行动画的图片
					buyImg.setImageResource(R.drawable.addshopcar);// 设置buyImg的图片
					setAnim(buyImg, start_location);// 开始执行动画
				}
			}
		}
	}

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Adds a full-screen transparent layer to the window's decor view so the flying icon can
		// move over all content. Each call adds another layer.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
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
	 * 设置要执行动画的view在动画层中的位置
	 * 
	 * @param vg
	 *            动画运行的层
	 * @param view
	 *            要运行动画的View
	 * @param location
	 *            动画的起始位置
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// Places the view by margins at the given window position, raised by the view's own
		// height. For example, location (40, 900) with height 50 gives left margin 40 and top
		// margin 850.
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
	 * 购物车 更新数字
	 */
	private BadgeView buyNumView;

	/**
	 * 动画
	 * 
	 * @param v
	 *            运动的View
	 * @param start_location
	 *            运动起始坐标
	 */
	private void setAnim(final View v, int[] start_location) {
		// Builds a new animation layer, puts the icon at the start point, and animates it toward
		// the cart icon.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		shopCart.getLocationInWindow(end_location);// shopCart是那个购物车
		// 计算位移
		int endX = end_location[0];// 动画位移的X坐标
		// endX is the cart's window x, used directly as the horizontal shift. endY is the vertical
		// distance from the start to a point one cart height above the cart: a cart at y 100 with
		// height 40 and a start at y 900 give endY -840.
		int endY = end_location[1] - start_location[1] - shopCart.getHeight();// 动画位移的y坐标

		// X方向匀速、Y方向加速，合成后小球沿曲线移向购物车
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());// 这个是线性插补器
		translateAnimationX.setRepeatCount(0);// 设置重复次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 设置重复次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		// Shrinks the icon to half its size while it moves.
		Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, -1, 0.0f,
				-1, 0.0f);
		mScaleAnimation.setDuration(800);// 动画时间
		mScaleAnimation.setFillAfter(true);// 设置保持动画最后的状态
		set.setFillAfter(false);// 设置不保持动画最后的状态
		set.addAnimation(mScaleAnimation);// 添加此动画到组合动画里面
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// Setting the duration on the set gives all three child animations the same 800 ms, so
		// they start and end together.
		set.setDuration(800);// 组合动画的时间
		view.startAnimation(set);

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
				buyNum++;
				buyNumView.setText(buyNum + "");
				buyNumView.setBadgePosition(2);
				buyNumView.show();
				buyImg = null;
				showShoppingcar();// 购物车里增加
			}
		});

	}

	/**
	 * One page per picture URL. Each page inflates the picture layout, loads its URL with the
	 * shared options while a spinner shows, and opens the full-screen viewer at its position when
	 * tapped.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private LayoutInflater inflater;
		private Context mContext;

		ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			mContext = context;
			// The inflater comes from the enclosing activity, not from the context argument.
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Inflated without attaching; the page is added to the pager by hand just before it is
			// returned.
			View imageLayout = inflater.inflate(R.layout.product_detail_pic, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点击放大查看
					Intent intent = new Intent(ProductDetailActivity.this, ImageDialogActivity.class);
					Bundle bundle = new Bundle();
					// Passes the whole URL list and the tapped index, so the viewer can open on
					// the same picture.
					bundle.putSerializable("URL", deatil.getListUrl());
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// The message stays null for any failure type not listed below, and the
					// spinner is hidden in every case.
					String message = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					}
					Toast.makeText(ProductDetailActivity.this, message, Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so comparing the view with
			// that key matches each page to its view.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
