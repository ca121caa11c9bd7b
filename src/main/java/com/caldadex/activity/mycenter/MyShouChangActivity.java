/*
 * Lists the user's favourite goods page by page and lets a long press remove one after
 * confirmation. The cart icon on a row adds the item to the local shopping-cart database and flies
 * a copy of its picture to the cart. Page requests ("casFavorite") and removals ("deleteFavorite")
 * go through the inherited client, and notifyDataChanged parses each reply by its method field,
 * passes the parsed goods to the adapter and updates the paging state. deleteIndex carries the
 * long-pressed row to the confirm button and then to the removal reply. isAddShoppcar blocks a
 * second add until the running animation ends, and buyNum counts the adds shown on the badge.
 */
package com.caldadex.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.main.tehuiguan.ProductDetailActivity;
import com.caldadex.activity.mode.ShouchangGoods;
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

public class MyShouChangActivity extends BaseListActivity<ShouchangGoods>{
	
	/**
	 * Created on the first long press and reused afterwards; only its content view is replaced
	 * each time.
	 */
	PopupWindow roadListpopupWindow;
	/**装在动画的view*/
	private ViewGroup anim_mask_layout;
	
	private ImageView buyImg ;
	private BadgeView buyNumView;
	
	Animation animationIn,animationOut;
	/**
	 * Stays -1 until a long press sets it, and is read again when the removal reply arrives.
	 */
	int deleteIndex = -1;
	View linear;
	
	public MyShouChangActivity() {
		activity_LayoutId = R.layout.my_shouchang;
	}
	/**
	 * Cleared when an add starts and set again when the animation ends or the save fails.
	 */
	boolean isAddShoppcar=true;
	private int buyNum = 0;
	@Override
	protected void initView() {
		super.initView();
		setTitleText("我的收藏");
		// The badge is attached to the inherited cart view and shows buyNum.
		buyNumView = new BadgeView(this, shopCart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(12);
		linear = findViewById(R.id.linear);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.out_from_left);
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty adapter has no item to open, so a click then does nothing.
				if (adapter.getCount()>0) {
					Intent intent=new Intent(MyShouChangActivity.this, ProductDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("goodsid", adapter.getItem(position).getGoodsid());
					intent.putExtras(bundle);
					startActivity(intent);
				} 	
				
				
			}
			
		});
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Kept for the confirm button and the removal reply, which both read the row by
				// this index.
				deleteIndex = position;
				showPopupWindow(contentView, "是否取消收藏?");
				// Returning true ends the touch here, so the row's click (open the details) does
				// not follow the long press.
				return true;
			}

		});
		
	}
	
	private void showPopupWindow(View parent,String content) {
		// A new content view is inflated on every call, so each popup shows the text passed in.
		View view = LayoutInflater.from(this).inflate(R.layout.popyaoyiyao,null);
		TextView tv_content =( TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(content);
		Button but_sure = (Button) view.findViewById(R.id.but_sure);
		but_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes first; the loading dialog then stays until the deleteFavorite
				// reply.
				roadListpopupWindow.dismiss();
				LoadingDialog.ShowLoading(MyShouChangActivity.this);
				ArrayList<Object> key = new ArrayList<Object>();
				key.add("user");
				key.add("goodsid");
				
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add(Utils.getFromSP(MyShouChangActivity.this,Users.class.getSimpleName(),Users.class.getSimpleName()));
				// The goods id is read at confirm time from the row chosen by the last long press.
				valuse.add(adapter.getItem(deleteIndex).getGoodsid());
				client.getConnect(key,valuse,MyShouChangActivity.this.getActivityKey(),"deleteFavorite","cas/index/login");
			}
		});
		Button bt_exit = (Button) view.findViewById(R.id.but_close);
		bt_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				roadListpopupWindow.dismiss();
			}
		});
		if (roadListpopupWindow==null) {
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0x00);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}	
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(view);
		roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		roadListpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		roadListpopupWindow.setAnimationStyle(R.style.AnimationPreview);
		roadListpopupWindow.setFocusable(true);
		roadListpopupWindow.update();
		// The popup fills the screen and is placed centred over the given parent.
		roadListpopupWindow.showAtLocation(parent,Gravity.CENTER_VERTICAL, 0, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is in place when the base setup runs.
		setShowMenu(true);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void loadData() {
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("page");
		
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(Utils.getFromSP(MyShouChangActivity.this,Users.class.getSimpleName(),Users.class.getSimpleName()));
		// The page sent here is moved on in notifyDataChanged once the reply for it arrives.
		valuse.add(page);
		client.getConnect(key,valuse,this.getActivityKey(),"casFavorite","cas/index/login");
		super.loadData();
	}


	@Override
	public void notifyDataChanged(JSONObject object) {
		// Stays 1 when the reply fails, reports a non-zero code or lacks "page".
		int totalpage = 1;
		ArrayList<ShouchangGoods> lists = new ArrayList<ShouchangGoods>();
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("casFavorite".equals(method)) {
				if (body!=null) {
					if (body.optString("code").equals("0")) {
						// The reply's "page" field is the total page count, not the page just
						// returned.
						totalpage = body.optInt("page",1);
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							ShouchangGoods goods = new ShouchangGoods();
							goods.setBuy_count(json.optString("buy_count"));
							goods.setDiscount(json.optString("discount"));
							goods.setPrice(json.optString("price"));
							// The server names the goods id "goodid"; it is stored as goodsid and
							// used to open details and to remove.
							goods.setGoodsid(json.optString("goodid"));
							goods.setName(json.optString("name"));
							goods.setMktprice(json.optString("mktprice"));
							goods.setImg(json.optString("img"));
							goods.setProduct_bn(json.optString("product_bn"));
							lists.add(goods);
						}
					}
				}
			} else if ("deleteFavorite".equals(method)) {
				LoadingDialog.DissLoading(this);
				if (body!=null) {
					if (body.optString("code").equals("0")) {
						// The row is removed locally only on code "0"; otherwise just the server
						// message is shown.
						adapter.removeItemByIndex(deleteIndex);
						adapter.notifyDataSetChanged();
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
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
		
		// Only the list's own reply moves the page counter.
		if ("casFavorite".equals(object.optString("method"))) {
			// page++ hands the adapter the page just loaded and then moves on: with page 1 and
			// totalpage 2, the adapter gets current 1 and sum 2, page becomes 2, and since 1 <= 2
			// more loading stays on.
			adapter.setCurrenPage(page++);
			adapter.setSumPage(totalpage);
			if (adapter.getCurrenPage() <= adapter.getSumPage()) {
				loadingMoreComplete = true;
			} else {
				loadingMoreComplete = false;
			}
		}
		// Runs for every reply; after a removal or a failed parse the list passed is empty.
		adapter.notifyDataChanged(lists);
		
		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<ShouchangGoods> getAdapter() {
		return new CommunityAdapter(this);
	}
	
	/**
	 * Row views are looked up on every bind, since setupViewHold keeps no holder.
	 */
	class CommunityAdapter extends BaseListAdapter<ShouchangGoods>{

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.product_list_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		@Override
		protected void setViewContent(View view, final ShouchangGoods object,
				int position, Object viewHold) {
			TextView tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
			TextView tv_buynum = (TextView) view.findViewById(R.id.tv_buynum);
			TextView tv_discount = (TextView) view.findViewById(R.id.tv_discount);
			TextView tv_goodsprice = (TextView) view.findViewById(R.id.tv_goodsprice);
			// setFlags replaces all paint flags, so anti-aliasing is switched on again right after
			// striking through the market price.
			tv_goodsprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);   
			tv_goodsprice.getPaint().setAntiAlias(true);//抗锯齿
			TextView tv_goodsdiscountprice = (TextView) view.findViewById(R.id.tv_goodsdiscountprice);
			final ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			CaldaDexApplication.imageLoader.displayImage(object.getImg(), iv_pic);
			tv_goodsname.setText(object.getName());
			tv_buynum.setText(object.getBuy_count()+"人购买");
			tv_discount.setText(object.getDiscount()+"折");
			tv_goodsprice.setText("￥"+object.getMktprice());
			tv_goodsdiscountprice.setText("￥"+object.getPrice());
			ImageView iv_addShopcar = (ImageView) view.findViewById(R.id.iv_addShopcar);
			iv_addShopcar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The add runs only when showRolePopupWindow returns false.
					if (!CaldaDexApplication.getContext().showRolePopupWindow(contentView,"亲！请退出当前账号，注册学生账号进行商品购买。")) {
						// Continues only if DataBase.isAdd accepts the item's id.
						if (DataBase.isAdd(object.getId())) {
							if (isAddShoppcar) {
								isAddShoppcar = false;
								List<ShoppingCarBean> shoppingCarBeans = DataBase.searchShoppingCarBean(object.getId());
								// An existing cart row gets its count raised by 1; otherwise a new
								// row is saved with count 1.
								if (shoppingCarBeans!=null&&shoppingCarBeans.size()>0) {
									 DataBase.updateProductById(object.getId(), shoppingCarBeans.get(0).getCount()+1);
								}else{
									if (!DataBase.saveShoppingCar(new ShoppingCarBean(object.getGoodsid()+"",1,object.getName()
											,object.getPrice(),object.getProduct_bn(),"",object.getImg(),""))) {
										// A failed save reopens the gate and returns before any
										// animation.
										isAddShoppcar = true;
										return ;
									}
								}
								int[] start_location = new int[2];
								// The flight starts at the clicked cart icon's position in the
								// window.
								v.getLocationInWindow(start_location);
								buyImg = new ImageView(MyShouChangActivity.this);
								Drawable drawable = iv_pic.getDrawable();
								BitmapDrawable bd = ((BitmapDrawable) drawable);
								// With no picture loaded yet, the drawable is null and the cart
								// icon flies instead.
								if (bd==null) {
									buyImg.setImageResource(R.drawable.addshopcar);
								} else {
									buyImg.setImageDrawable(bd);
								}
								setAnim(buyImg,start_location);
							}
						}
				    }				
				}
			});
			
		}
		
	}
	
	/**
	 * Builds a transparent full-size layer on the window's decor view so the flying picture draws
	 * above all content; setAnim makes a new one for each add.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		// A view not yet laid out has height 0, so the top margin is then the start y as is.
		int y = location[1]-view.getHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * @Description: 动画效果设置：1、平移，2、缩放
	 * @param v
	 *            ：执行动画的view
	 * @param start_location
	 *            ：动画开始位置
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		shopCart.getLocationInWindow(end_location);// shopCart是那个购物车
        // Both offsets are relative to the start point: with a screen width of 1080 and a cart at
        // x 900, endX is -1080 + 140 + 900 = -40.
        int endX=-Utils.getSceenWidth()+140+end_location[0];// 动画位移的X坐标
		// With the cart at y 100 and 60 high and a start y of 1500, endY is 100 - 1500 - 60 =
		// -1460, an upward move.
		int endY=end_location[1]-start_location[1]-shopCart.getHeight();// 动画位移的y坐标
		
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX, 0, 0);
		// Linear X with accelerating Y makes the picture travel along a curve instead of a
		// straight line.
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,0,endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false keeps each child animation's own interpolator, which the curved path needs.
		AnimationSet set = new AnimationSet(false);

		// Shrinks the picture to half size while it flies.
		Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				-1, 0.0f, -1,
				0.0f);
		mScaleAnimation.setDuration(800);
		mScaleAnimation.setFillAfter(true);
		// The set does not hold its end state; the picture is hidden in onAnimationEnd anyway.
		set.setFillAfter(false);
		set.addAnimation(mScaleAnimation);

		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The set's duration applies to all three child animations, so they finish together.
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Ending hides the picture, reopens the gate, counts the add on the badge and
				// shows the cart.
				v.setVisibility(View.GONE);
				isAddShoppcar = true;			
				buyNum = buyNum+1;
				buyNumView.setText(buyNum+"");
				buyNumView.setBadgePosition(2);
				buyNumView.show();
				showShoppingcar();
			}		
		});
	}
	
}
