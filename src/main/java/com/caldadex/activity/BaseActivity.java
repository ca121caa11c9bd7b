/*
 * Base screen for the app's activities. onCreate fixes portrait orientation, keeps the soft
 * keyboard hidden and registers the activity with the application. It then inflates the layout in
 * activity_LayoutId and runs initView. Next it covers the content with a full-screen progress
 * overlay and calls the loadData hook. Results come back through the XZhuangContext callbacks:
 * cancelDialog removes the overlay and re-enables the views locked while loading, and
 * handleErrorMessage shows a toast and a no-data view. initView defers swipe-back wrapping and the
 * bottom menu bar with its cart badge to a runnable on the main handler. The menu handlers open
 * the app's main sections.
 */
package com.caldadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.main.XZhuangMainViewpagerActivity;
import com.caldadex.activity.main.sunshop.SunShopActivity;
import com.caldadex.activity.main.tehuiguan.ShoppingCarActivity;
import com.caldadex.activity.main.tehuiguan.TeHuiGuanActivity;
import com.caldadex.activity.mycenter.ChooseRoleActivity;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.mycenter.MyCenterActivity;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.SwipeBackLayout;
import com.caldadex.activity.yueke.YuekeMainActivity;
import com.caldadex.liaisonmanger.LiaisonManagerActivity;
import com.caldadex.teacher.TeacherMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends Activity implements XZhuangContext {
	/**
	 * Subclasses must set this before calling super.onCreate, because onCreate passes it straight
	 * to setContentView. The layout must contain lay_content and lay_title, which initView and
	 * showFullProgressView use without null checks.
	 */
	protected int activity_LayoutId = -1;
	protected LayoutInflater inflater;
	protected SwipeBackLayout layout;

	protected int layout_top_bg = R.drawable.new_top_lay_bg;

	protected FrameLayout contentView;
	protected View view_title;

	protected View progressView;
	protected View footProgressView;

	protected XzhuangConnectClient client = new XzhuangConnectClient();

	XZhuangHandler xZhuangHandler = new XZhuangHandler(this);

	/**
	 * Views disabled by lockView while a request is pending. unLockView re-enables all of them at
	 * once and empties the list.
	 */
	protected ArrayList<View> lockViewList = new ArrayList<View>();
	/**
	 * isSwipeBack and isShowMenu are read only in runnableUi, which runs after onCreate returns. A
	 * subclass can therefore change them at any point during its own onCreate.
	 */
	protected boolean isSwipeBack = true;
	protected boolean isShowMenu = false;
	/**
	 * Read once in onCreate, so a subclass must change it before calling super.onCreate.
	 */
	protected boolean isAddActivity = true;
	public Animation animation;
	Animation animationIn;
	Animation animationOut;
	View viewMenu;

	public boolean isSwipeBack() {
		return isSwipeBack;
	}

	protected void setSwipeBack(boolean isSwipeBack) {
		this.isSwipeBack = isSwipeBack;
	}

	public boolean isShowMenu() {
		return isShowMenu;
	}

	protected void setShowMenu(boolean isShowMenu) {
		this.isShowMenu = isShowMenu;
	}

	protected boolean isAddActivity() {
		return isAddActivity;
	}

	protected void setAddActivity(boolean isAddActivity) {
		this.isAddActivity = isAddActivity;
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (isAddActivity) {
			CaldaDexApplication.getContext().addActivity(this);
		}
		getDirApplication().addBaseActivty(this);
		// The inflater must exist before showFullProgressView calls progressView(), and initView
		// must run before it because initView assigns contentView.
		inflater = LayoutInflater.from(this);

		setContentView(activity_LayoutId);

		initView();
		// 进度条
		showFullProgressView();
		loadData();
	};

	protected void loadData() {

	}

	/**
	 * Lazily inflates and caches the overlay, and stores its spinner in infoOperatingIV for
	 * cancelFullProgressView. Because cancelFullProgressView nulls the cache, each new
	 * showFullProgressView after a cancel gets a freshly inflated view.
	 */
	protected View progressView() {
		if (progressView != null) {
			return progressView;
		}
		progressView = inflater.inflate(R.layout.show_progress_lay, null);
		infoOperatingIV = (ImageView) progressView
				.findViewById(R.id.img_progress);
		final AnimationDrawable animDance = (AnimationDrawable) infoOperatingIV
				.getBackground();
		// The frame animation is started from a pre-draw listener because an AnimationDrawable
		// started before the view is attached does not play; the listener removes itself then.
		infoOperatingIV.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						animDance.start();
						infoOperatingIV.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
		return progressView;
	}

	/**
	 * Inflated once and kept for the activity's life, so the same footer view is added to and
	 * removed from the list on each page load. Unlike progressView, its pre-draw listener stays
	 * registered, so start is invoked on every pre-draw pass.
	 */
	protected View footProgressView() {
		if (footProgressView != null) {
			return footProgressView;
		}
		footProgressView = inflater
				.inflate(R.layout.show_progress_lay_more, null);
		final AnimationDrawable animDance = (AnimationDrawable) footProgressView
				.findViewById(R.id.img_progress).getBackground();
		footProgressView.findViewById(R.id.img_progress)
				.getViewTreeObserver()
				.addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								animDance.start();
								return true;
							}
						});
		return footProgressView;
	}

	/**
	 * The overlay is added last to the FrameLayout, so it draws above the existing content. The
	 * top-right button is locked until unLockView runs, so it cannot be pressed while data loads.
	 */
	protected void showFullProgressView() {
		contentView.addView(progressView(), new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View buttonRight = findViewById(R.id.btn_top_right);
		if (buttonRight != null) {
			lockView(buttonRight);
		}
	}

	/**
	 * Unlocks every locked view even when no overlay is showing. The null checks make a repeated
	 * cancel harmless.
	 */
	protected void cancelFullProgressView() {
		unLockView();
		if (contentView != null && progressView != null) {
			infoOperatingIV.clearAnimation();
			contentView.removeView(progressView);
			progressView = null;
		}
	}

	public void addSwipeBack() {

	}

	public void removeSwipeBack() {

	}

	/**
	 * Looks up the content and title containers and routes the top buttons to the leftButton and
	 * rightButton hooks that subclasses override. It ends by scheduling runnableUi.
	 */
	protected void initView() {
		contentView = (FrameLayout) findViewById(R.id.lay_content);
		if (CaldaDexApplication.layout_bg == -1) {
			contentView.setBackgroundColor(getResources().getColor(
					R.color.bg_content));
		}
		view_title = findViewById(R.id.lay_title);
		view_title.setBackgroundColor(getResources().getColor(
				R.color.txt_title));

		txt_top_title = (TextView) view_title.findViewById(R.id.txt_top_title);
		iv_jiantou = (ImageView) view_title.findViewById(R.id.iv_jiantou);
		View buttonLeft = findViewById(R.id.btn_top_left);
		if (buttonLeft != null) {
			buttonLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					leftButton(arg0);

				}
			});
		}

		View buttonRight = findViewById(R.id.btn_top_right);
		if (buttonRight != null) {
			buttonRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					rightButton(arg0);

				}
			});
		}
		// The thread only posts runnableUi to handler. That handler was created on the main
		// thread, so the swipe-back and menu setup run there, after the current onCreate call has
		// finished.
		new Thread() {

			@Override
			public void run() {
				handler.post(runnableUi);
			}

		}.start();
	}

	Handler handler = new Handler();

	/**
	 * Assigns shopCart, textView, tv_count and the other menu fields. Until it has run they are
	 * null, so showShoppingcarNum and showShoppingcar must not be called earlier even when
	 * isShowMenu is true.
	 */
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			if (isSwipeBack) {
				layout = (SwipeBackLayout) LayoutInflater.from(
						BaseActivity.this).inflate(R.layout.base, null);
				layout.attachToActivity(BaseActivity.this, contentView);
			}
			if (isShowMenu) {
				animation = AnimationUtils.loadAnimation(BaseActivity.this,
						R.anim.applaud_animation);
				viewMenu = inflater.inflate(R.layout.menu_lay, null);

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// Bottom gravity pins the menu bar to the bottom of contentView, on top of the
				// content added before it.
				lp.gravity = Gravity.BOTTOM;
				viewMenu.setLayoutParams(lp);
				contentView.addView(viewMenu, lp);

				shopCart = (ImageView) viewMenu
						.findViewById(R.id.shopping_img_cart);
				shopCart.setVisibility(View.VISIBLE);
				textView = (TextView) viewMenu.findViewById(R.id.animation);
				linear_bar = (LinearLayout) viewMenu
						.findViewById(R.id.linear_bar);
				tv_count = (TextView) viewMenu.findViewById(R.id.tv_count);
				relative_shoppcar_num = (RelativeLayout) viewMenu
						.findViewById(R.id.relative_shoppcar_num);
				showShoppingcarNum();// 首次进入时显示购物车数量
			}

		}
	};

	protected ImageView shopCart;
	public TextView textView;
	LinearLayout linear_bar;
	TextView tv_count;
	RelativeLayout relative_shoppcar_num;
	ImageView infoOperatingIV;

	/**
	 * The badge shows the sum of each cart row's count, not the number of rows. For example, rows
	 * with counts 2 and 3 display "5". An empty cart hides the badge.
	 */
	public void showShoppingcarNum() {
		if (isShowMenu) {
			List<ShoppingCarBean> carBeans = DataBase.searchShoppingCarAll("");
			if (carBeans.size() != 0) {
				relative_shoppcar_num.setVisibility(View.VISIBLE);
				int count = carBeans.size();
				int num = 0;
				for (int i = 0; i < count; i++) {
					num = num + carBeans.get(i).getCount();
				}
				tv_count.setText(num + "");
			} else {
				relative_shoppcar_num.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Refreshes the badge the same way as showShoppingcarNum. It then plays the animation loaded
	 * in runnableUi on textView and hides textView again 1000 ms later.
	 */
	public void showShoppingcar() {
		if (isShowMenu) {
			List<ShoppingCarBean> carBeans = DataBase.searchShoppingCarAll("");
			if (carBeans.size() != 0) {
				relative_shoppcar_num.setVisibility(View.VISIBLE);
				int count = carBeans.size();
				int num = 0;
				for (int i = 0; i < count; i++) {
					num = num + carBeans.get(i).getCount();
				}
				tv_count.setText(num + "");
			} else {
				relative_shoppcar_num.setVisibility(View.GONE);
			}
			textView.setVisibility(View.VISIBLE);
			textView.startAnimation(animation);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					textView.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}

	public void menuclick(View v) {
	}

	/**
	 * The section handlers shouye, yueke, tehui and sunshop all call the application's
	 * finshActivity before starting their target screen. The intent is built with the application
	 * context.
	 */
	public void shouye(View v) {
		CaldaDexApplication.getContext().finshActivity();
		startActivity(new Intent(CaldaDexApplication.getApplication(),
				XZhuangMainViewpagerActivity.class));
	}

	public void yueke(View v) {
		CaldaDexApplication.getContext().finshActivity();
		startActivity(new Intent(CaldaDexApplication.getApplication(),
				YuekeMainActivity.class));
	}

	public void tehui(View v) {
		CaldaDexApplication.getContext().finshActivity();
		startActivity(new Intent(CaldaDexApplication.getApplication(),
				TeHuiGuanActivity.class));
	}

	public void sunshop(View v) {
		CaldaDexApplication.getContext().finshActivity();
		startActivity(new Intent(CaldaDexApplication.getApplication(),
				SunShopActivity.class));
	}

	/**
	 * The cart opens only when showRolePopupWindow returns false. When it returns true, neither
	 * finshActivity nor the launch happens.
	 */
	public void shoppcar(View v) {
		if (!CaldaDexApplication
				.getContext()
				.showRolePopupWindow(contentView,
						"亲！请退出当前账号，注册学生账号加入购物车。")) {
			CaldaDexApplication.getContext().finshActivity();
			startActivity(new Intent(CaldaDexApplication.getApplication(),
					ShoppingCarActivity.class));
		}
	}

	/**
	 * With no user, the login screen opens and finshActivity is not called. Otherwise the role
	 * selects the screen: "1" my center, "2" teacher, "3" liaison manager, "4" role chooser. Any
	 * other role starts nothing but still calls finshActivity.
	 */
	public void mycenter(View v) {
		if (CaldaDexApplication.getUsers() == null) {
			startActivity(new Intent(CaldaDexApplication.getApplication(),
					LoginActivity.class));
		} else {
			if (CaldaDexApplication.getUsers().getRole().equals("1")) {
				startActivity(new Intent(CaldaDexApplication.getApplication(),
						MyCenterActivity.class));
			} else if (CaldaDexApplication.getUsers().getRole().equals("2")) {
				startActivity(new Intent(CaldaDexApplication.getApplication(),
						TeacherMainActivity.class));
			} else if (CaldaDexApplication.getUsers().getRole().equals("3")) {
				startActivity(new Intent(CaldaDexApplication.getApplication(),
						LiaisonManagerActivity.class));
			} else if (CaldaDexApplication.getUsers().getRole().equals("4")) {
				startActivity(new Intent(CaldaDexApplication.getApplication(),
						ChooseRoleActivity.class));
			}
			CaldaDexApplication.getContext().finshActivity();
		}
	}

	TextView txt_top_title;
	protected ImageView iv_jiantou;

	/**
	 * txt_top_title is assigned in initView, so this works only after super.initView has run.
	 */
	protected void setTitleText(String text) {
		txt_top_title.setText(text);
	}

	/**
	 * Calling super.onBackPressed goes straight to Activity's implementation. It skips this
	 * class's onBackPressed, so the image memory cache is not cleared on this path.
	 */
	protected void leftButton(View btn) {
		super.onBackPressed();
	}

	protected void rightButton(View btn) {

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Calls Activity's implementation directly, skipping any subclass override of
	 * startActivityForResult.
	 */
	protected void startActivityForResultt(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	public void onBackPressed() {
		super.onBackPressed();
		CaldaDexApplication.imageLoader.clearMemoryCache();
	}

	protected CaldaDexApplication getDirApplication() {
		return (CaldaDexApplication) getApplication();
	}

	@Override
	public void cancelDialog() {
		cancelFullProgressView();
	}

	@Override
	public int handleSuccessMessage(Message msg) {

		return 0;
	}

	/**
	 * msg.obj must be a JSONObject. errorType "0" and "1" pick the two toast texts, and any other
	 * value shows an empty toast. For the four listed methods only the toast appears. For every
	 * other method, a no-data view sized screen width by screen height minus 110 is added to
	 * contentView.
	 */
	@Override
	public int handleErrorMessage(Message msg) {
		if (msg.obj != null) {
			JSONObject object = (JSONObject) msg.obj;
			String toastStr = "";
			if ("0".equals(object.optString("errorType"))) {
				toastStr = "亲，您的网络有点问题，请重试";
			} else if ("1".equals(object.optString("errorType"))) {
				toastStr = "亲，没有检测到可用网络!";
			}
			if ("getAdvertBoard".equals(object.optString("method"))
					|| "title".equals(object.optString("method"))
					|| "bind".equals(object.optString("method"))
					|| "bindLecturer".equals(object.optString("method"))) {

			} else {
				View v_noda = LayoutInflater.from(this).inflate(
						R.layout.no_data, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.getSceenWidth(), Utils.getSceenHeight() - 110);
				v_noda.setLayoutParams(params);
				contentView.addView(v_noda);
			}
			Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();

		}
		return 0;
	}

	@Override
	public Context getActivity() {
		return this;
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		System.out.println(object.toString());
	}

	/**
	 * Activity does not override toString, so this yields the class name plus identity hash, which
	 * differs for each instance.
	 */
	@Override
	public String getActivityKey() {
		return this.toString();
	}

	/**
	 * A view locked twice appears twice in the list. That does no harm, since unLockView only sets
	 * each entry enabled.
	 */
	public void lockView(View view) {
		view.setEnabled(false);
		lockViewList.add(view);
	}

	public void unLockView() {
		for (View view : lockViewList) {
			view.setEnabled(true);
		}
		lockViewList.clear();
	}

	@Override
	protected void onDestroy() {
		// Removing all children drops the progress overlay, the menu bar and any no-data views
		// before the activity unregisters from the application.
		if (contentView != null) {
			contentView.removeAllViews();
		}
		getDirApplication().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public XZhuangHandler getRoyaHandler() {
		return xZhuangHandler;
	}
}
