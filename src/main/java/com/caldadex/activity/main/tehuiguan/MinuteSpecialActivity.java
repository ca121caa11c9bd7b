/*
 * Shows the goods of one promotion area in a parallax list whose header image and title come from
 * the server. loadData sends the "activityid" extra as request "activityInfo". notifyDataChanged
 * turns the reply into GoodsSale rows, sets the title and header image, and advances the page
 * counters before handing the rows to CommunityAdapter. Each in-stock row has a cart button that
 * writes to the local DataBase and then runs setAnim, which flies a copy of the product picture
 * toward shopCart on an overlay and raises the badge count when it lands. The activity-wide
 * isAddShoppcar flag lets only one add run at a time.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.GoodsSale;
import com.caldadex.activity.mode.SaleList;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.BadgeView;
import com.caldadex.activity.view.ParallaxScollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品分区
 */
public class MinuteSpecialActivity extends BaseListActivity<GoodsSale> {

	Animation animationOut ;
 
	Animation animationIn ;
    

	private  ImageView buyImg;
	
	 // 动画层
    private ViewGroup anim_mask_layout;
    View linear;
        ParallaxScollListView  listView ;
        ImageView mImageView;
   
  /**
   * Runs on every focus gain, not only the first, so setViewsBounds is called again each time the
   * user returns to this window.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus) {
          listView.setViewsBounds(2);
      }
  }
	/**
	 * The layout is chosen through the inherited activity_LayoutId field rather than by calling
	 * setContentView here.
	 */
	public MinuteSpecialActivity() {
		this.activity_LayoutId = R.layout.minutespecial_list;
	}

	@Override
	protected void initView() {
		// The header holds mImageView, which the list uses as its parallax image.
		View header = LayoutInflater.from(this).inflate(R.layout.listview_header, null);
        mImageView = (ImageView) header.findViewById(R.id.layout_header_image);
        listView =(ParallaxScollListView) findViewById(R.id.xzhuang_list);
        listView.setParallaxImageView(mImageView);
        // The header takes list position 0, which is why the click handler below skips that
        // position and subtracts one from the rest.
        listView.addHeaderView(header);
		super.initView();
		this.setTitleText("专区");
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter.getCount() > 0) {
					if(position == 0){
						return;
					}
							Intent intent = new Intent(MinuteSpecialActivity.this,ProductDetailActivity.class);
							Bundle bundle = new Bundle();
							// Row positions count the header, so tapping the first goods row gives
							// position 1 and opens adapter item 0.
							bundle.putString("goodsid",  adapter.getItem((position -1)).getGoodsid());
							intent.putExtras(bundle);
							MinuteSpecialActivity.this.startActivity(intent);
			}
			}
			
		});
		
		// The badge is anchored to the inherited shopCart view and shows buyNum once the first add
		// animation ends.
		buyNumView = new BadgeView(this, shopCart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(12);
		
		 linear =findViewById(R.id.linear);
		 animationIn = AnimationUtils.loadAnimation(this,
						R.anim.in_from_right);
		 animationOut = AnimationUtils.loadAnimation(this,
						R.anim.out_from_left);
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
	  
		int totalpage = 1;
		ArrayList<GoodsSale> arrayList = new ArrayList<GoodsSale>();
		try {
			// The reply carries its body as a JSON string. When "body" is absent or is not valid
			// JSON, the constructor throws and the catch leaves the list empty, while paging below
			// still advances.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("activityInfo".equals(method)){
				if (body != null && body.optString("code").equals("0")) {
					// Without a "page" field the total stays at one page.
					totalpage = body.optInt("page", 1);
					JSONObject objdata = body.optJSONObject("result");
					SaleList saleList =new SaleList();
					String   url = objdata.optString("img_url");
					String   title = objdata.optString("title");
					JSONArray jsonArray = objdata.optJSONArray("goods");

					for (int j = 0; j < jsonArray.length(); j++) {
					
						JSONObject jsonObject = jsonArray.optJSONObject(j);
						GoodsSale  goodsSale = new GoodsSale();
						goodsSale.setBuy_count(jsonObject.optString("buy_count"));
						// The "agio" value is stored twice, as discount and as agio; the adapter
						// shows the agio copy.
						goodsSale.setDiscount(jsonObject.optString("agio"));
						goodsSale.setGoodsid(jsonObject.optString("goods_id"));
						goodsSale.setImg(jsonObject.optString("list_pic"));
						goodsSale.setMktprice(jsonObject.optString("mktprice"));
						goodsSale.setName(jsonObject.optString("name"));
						goodsSale.setPrice(jsonObject.optString("app_price"));
						goodsSale.setProduct_bn(jsonObject.optString("product_bn"));
						goodsSale.setAgio(jsonObject.optString("agio"));
						// A missing "store" reads as "0", which the adapter treats as sold out.
						goodsSale.setStore(jsonObject.optString("store", "0"));
						arrayList.add(goodsSale);

					}
					((TextView)findViewById(R.id.txt_top_title)).setText(title);
					CaldaDexApplication.imageLoader.displayImage(url,mImageView);
					
				} 
			}
	    
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// page++ passes the value before incrementing. With page 1 and totalpage 1, the current
		// page is 1, so 1 <= 1 sets loadingMoreComplete true, and page becomes 2 for the next
		// request.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);
		if (adapter.getCurrenPage() <= adapter.getSumPage()) {
			loadingMoreComplete = true;
		} else {
			loadingMoreComplete = false;
		}

		adapter.notifyDataChanged(arrayList);
		// The new rows reach the adapter before the base class sees the same reply.
		super.notifyDataChanged(object);
		
	}

	@Override
	protected void loadData() {
		Intent intent = getIntent();
		// Keys and values are parallel lists, so key i is sent with value i; here "id" goes with
		// the activity id. "activityInfo" is the method name that notifyDataChanged checks in the
		// reply.
		String id = intent.getExtras().getString("activityid");
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("id");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(id);
		client.getConnect(key, valuse,
				this.getActivityKey(), "activityInfo",
				"small/index/activity");
		super.loadData();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set ahead of super.onCreate() so the flag is already in place when the inherited setup
		// runs.
		this.setShowMenu(true);
		super.onCreate(savedInstanceState);

	}

	/**
	 * Guards the cart button. It is false from the moment an add starts until its animation ends
	 * or the save fails, so taps on any row in between do nothing.
	 */
	boolean isAddShoppcar = true;
	
	@Override
	protected BaseListAdapter<GoodsSale> getAdapter() {
		return new CommunityAdapter(this);
	}
	
	class CommunityAdapter extends BaseListAdapter<GoodsSale> {
		
		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.product_list_item);
		}

		/**
		 * No holder is kept; setViewContent looks each view up again on every bind.
		 */
		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		@Override
		protected void setViewContent(View convertView,final GoodsSale object,int position, Object viewHold) {

			TextView tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
			TextView tv_buynum = (TextView) convertView.findViewById(R.id.tv_buynum);
			TextView tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			TextView tv_goodsprice = (TextView) convertView.findViewById(R.id.tv_goodsprice);
			// setFlags replaces all paint flags, so anti-aliasing is switched back on right after
			// the strike-through is set.
			tv_goodsprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			tv_goodsprice.getPaint().setAntiAlias(true);//抗锯齿
			TextView tv_goodsdiscountprice = (TextView) convertView.findViewById(R.id.tv_goodsdiscountprice);
			final ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			ImageView iv_over = (ImageView) convertView.findViewById(R.id.iv_over);
			CaldaDexApplication.imageLoader.displayImage(object.getImg(), iv_pic,CaldaDexApplication.options);
			tv_goodsname.setText(object.getName());
			tv_buynum.setText(object.getBuy_count()+"人购买");
			tv_discount.setText(object.getAgio()+"折");
			tv_goodsprice.setText("￥"+object.getMktprice());
			tv_goodsdiscountprice.setText("￥"+object.getPrice());
			final ImageView iv_addShopcar = (ImageView) convertView.findViewById(R.id.iv_addShopcar);
		    // Sold-out rows show the iv_over marker and hide the cart button with INVISIBLE, which
		    // keeps its space in the row. Only in-stock rows get a click listener.
		    if(object.getStore().equals("0")){
		    	iv_over.setVisibility(View.VISIBLE);
		    	iv_addShopcar.setVisibility(View.INVISIBLE);
		    } else {
		    	iv_over.setVisibility(View.GONE);
		    	iv_addShopcar.setVisibility(View.VISIBLE);
		    	iv_addShopcar.setOnClickListener(new View.OnClickListener() {
					
		    		@Override
					public void onClick(View arg0) {
		    			// A true result from showRolePopupWindow ends the click with nothing
		    			// added.
		    			if(CaldaDexApplication.getContext().showRolePopupWindow(contentView,"亲！请退出当前账号，注册学生账号进行商品购买。")){
		    				return;
		    			}
		    			// Both DataBase.isAdd and the flag must pass. The flag is cleared at once,
		    			// so a second tap during the save and the animation is ignored.
		    			if(DataBase.isAdd(object.getGoodsid()) && isAddShoppcar){
		    				isAddShoppcar = false;
		    				 List<ShoppingCarBean> shoppingCarBeans = DataBase
		    	                        .searchShoppingCarBean(object.getGoodsid());
		    				 // An existing cart row for this goods id gets its count raised by
		    				 // one. Otherwise a new row with count 1 is saved; if that save fails,
		    				 // the flag is restored and no animation plays.
		    				 if (shoppingCarBeans != null && shoppingCarBeans.size() > 0) {
		    					 DataBase.updateProductById(object.getGoodsid(),
		    	                            shoppingCarBeans.get(0).getCount() + 1);
		    				 } else {
		    					 if(!DataBase.saveShoppingCar(new ShoppingCarBean(""+object.getGoodsid(), 1,
										object.getName(), object.getPrice(),
										object.getProduct_bn(), "", object.getImg(), ""))){
		    						 isAddShoppcar = true;
		    						 return;
		    					 }
		    				 
		    				 }
		    				
		    				//点击购物车，加入到购物车里
		    				 int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标  
		                     // The tapped button's window coordinates become the animation start;
		                     // the overlay sits in the same window, so the numbers line up.
		                     arg0.getLocationInWindow(start_location);  
		                     buyImg = new ImageView(MinuteSpecialActivity.this);//buyImg是动画用的图片
		                      // 设置与原图一致 
		                      
		                      Drawable drawable = iv_pic.getDrawable();
		                      BitmapDrawable bd  = (BitmapDrawable)drawable;
		                      // A row whose picture has not loaded yet has no drawable, so the
		                      // fixed addshopcar icon flies instead.
		                      if(bd == null ){
		                    	  buyImg.setImageResource(R.drawable.addshopcar); 
		                      } else {
		                    	  buyImg.setImageDrawable(bd); 
		                      }
		                      
		                
		                     setAnim(buyImg, start_location);
		    			}
					}
		    		});
		    	
		    }
		
		}

	
		
	}

	
	/* 
     * 创建动画层 
     * @return 
     */  
    private ViewGroup createAnimLayout() {  
        // The overlay is a full-size transparent LinearLayout added on top of the window's decor
        // view, so the flying image can cross any part of the screen. Each call adds a new one.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();  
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
  
    /* 
     * 设置小图片在动画层上的位置 
     * @param vg 动画层 
     * @param view 要移动的view 
     * @param location view对应的坐标 
     * @return 
     */  
    private View addViewToAnimLayout(final ViewGroup vg, final View view,  
            int[] location) {  
        // Margins inside a LinearLayout place the view: left at the start x, and top at the start
        // y raised by the view's own height.
        int x = location[0];  
        int y = location[1] - view.getHeight();  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT);  
        lp.leftMargin = x;  
        lp.topMargin = y;  
        view.setLayoutParams(lp);  
        return view;  
    }  
      
    private BadgeView buyNumView;  
    private int buyNum=0;//购物车上小圆点显示的商品数量  
      
    /** 
     * @Description: 设置加入购物车的动画 
     * @param v 执行动画的图片 
     * @param start_location 动画的开始位置(视加入购物车按钮位置而定) 
     */  
    private void setAnim(final View v, int[] start_location) {  
        // A fresh overlay is built for every add, and the image is added to it before its margins
        // are set.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();  
        
       	anim_mask_layout.addView(v);// 把动画小球添加到动画层  
        final View view = addViewToAnimLayout(anim_mask_layout, v,  
                start_location);
        int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标  
        shopCart.getLocationInWindow(end_location);
        
        // 计算位移  
        int endX = - Utils.getSceenWidth() + 140 +end_location[0];// 动画位移的X坐标  
        // Example: a start y of 1200, a cart y of 100 and a cart height of 80 give endY = 100 -
        // 1200 - 80 = -1180, a move upward.
        int endY = end_location[1] - start_location[1]-shopCart.getHeight();// 动画位移的y坐标  
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);  
        translateAnimationX.setInterpolator(new LinearInterpolator());  
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数  
        translateAnimationX.setFillAfter(true);
        
        // A linear X move paired with an accelerating Y move bends the path into a curve instead
        // of a straight line.
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);  
        translateAnimationY.setInterpolator(new AccelerateInterpolator());  
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数  
        translateAnimationX.setFillAfter(true);  
          
        AnimationSet set = new AnimationSet(false);  
          
        // The image shrinks to half its width and height while it travels.
        Animation mScaleAnimation = new ScaleAnimation(1.0f,(float) 0.5, 1.0f, (float) 0.5,
                -1, 0, -1, 0);
        mScaleAnimation.setDuration(800);
        mScaleAnimation.setFillAfter(true); //动画终止时停留在最后一帧，不然会回到没有执行之前的状态
        set.setFillAfter(false);
        set.addAnimation(mScaleAnimation);
        set.addAnimation(translateAnimationY);  
        set.addAnimation(translateAnimationX);  
        // AnimationSet.setDuration applies to every child, so the scale and both moves each last
        // 800 ms.
        set.setDuration(800);// 动画的执行时间
        view.startAnimation(set);
       
        // 动画监听事件  
        set.setAnimationListener(new AnimationListener() {  
            // 动画的开始  
            @Override  
            public void onAnimationStart(Animation animation) {  
                v.setVisibility(View.VISIBLE);
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
            // 动画的结束  
            @Override  
            public void onAnimationEnd(Animation animation) {
              
                // When the image lands it is hidden and the guard is released for the next add.
                // The badge then shows the number of adds finished on this screen, which starts at
                // 0 and is not read from the database.
                v.setVisibility(View.GONE);
                isAddShoppcar = true;
                buyNum++;// 让购买数量加1  
                buyNumView.setText(buyNum + "");// 显示购买数量  
                buyNumView.setBadgePosition(2);
                buyNumView.show();// 让圆点显示出来 
                showShoppingcar();
            }  
        });  
  
    }  
	
  

}
