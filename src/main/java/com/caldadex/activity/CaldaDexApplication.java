/*
 * Acts as the app's process-wide Application: it holds static caches of reference data (brands, a
 * category map, effects, cities, banks) and the current user, and refills them from local storage
 * on a background thread at startup. onCreate must run first, because it sets the instance that
 * getApplication returns, builds the image options and configures the image loader. Activities
 * register in a list and in a keyed map, so they can be finished together or looked up later. It
 * also shows a full-screen message popup, and it opens a screen named by the "activity" field of a
 * stored push JSON.
 */
package com.caldadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.PlatformConfig;
import com.caldadex.activity.main.tehuiguan.ExperienceMyListActivity;
import com.caldadex.activity.mode.BankList;
import com.caldadex.activity.mode.Brand;
import com.caldadex.activity.mode.Citys;
import com.caldadex.activity.mode.Classfy;
import com.caldadex.activity.mode.Effect;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.mycenter.MyCastryoutActivity;
import com.caldadex.activity.mycenter.MyCouponsActivity;
import com.caldadex.activity.mycenter.MyOrderListActivity;
import com.caldadex.activity.mycenter.MyYueKeListsActivity;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.utils.DisplayUtils;
import com.caldadex.activity.utils.Utils;
import com.caldadex.liaisonmanger.LiaisonOrdersListActivity;
import com.caldadex.teacher.TeacherMainActivity;
import com.caldadex.teacher.TeacherOrdersListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaldaDexApplication extends FrontiaApplication implements
		XZhuangContext {

	// 网络请求
	static XzhuangConnectClient client = new XzhuangConnectClient();
	/**
	 * Raw JSON text of a push payload, read by pushActivity; text that is not a JSON object sends
	 * pushActivity into its JSONException branch.
	 */
	public String pushJosn = "";
	public static int tag = 0;

	// 品牌
	public static List<Brand> arrayBrand = new ArrayList<Brand>();
	
	// 分类
	public static Map<Classfy, List<Classfy>> map = new HashMap<Classfy, List<Classfy>>();
	// 效果
	public static ArrayList<Effect> arrayEffect = new ArrayList<Effect>();
	// 城市
	public static ArrayList<Citys> listCitys = new ArrayList<Citys>();
	// 银行
	public static ArrayList<BankList> listBankList = new ArrayList<BankList>();	
	
	public static int LOGINTYPE = 1;
	
	// 拍照照片路径
	public static String photographpath = "";
	// 分享照片
	public static String sheariamgepath = "";
	
	// 布局bg
	public static int layout_bg = -1;

	/**
	 * Shared loader reference; it can only display images after initImageLoader has run in
	 * onCreate.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Null until onCreate builds it, so callers must not use it earlier.
	 */
	public static DisplayImageOptions options;

	/**
	 * Loaded on demand by getUsers, or set by the startup thread in onCreate.
	 */
	public static Users users = null;

	/**
	 * Shared by both popup methods: created on first use, then reused with new content each time.
	 */
	PopupWindow rolepopupWindow;

	public String getPushJosn() {
		return pushJosn;
	}

	public void setPushJosn(String pushJosn) {
		this.pushJosn = pushJosn;
	}

	public static List<Brand> getArrayBrand() {
		return arrayBrand;
	}

	public static void setArrayBrand(List<Brand> arrayBrand) {
		CaldaDexApplication.arrayBrand = arrayBrand;
	}


	public static Map<Classfy, List<Classfy>> getMap() {
		return map;
	}

	public static void setMap(Map<Classfy, List<Classfy>> map) {
		CaldaDexApplication.map = map;
	}

	public static ArrayList<Effect> getArrayEffect() {
		return arrayEffect;
	}

	public static void setArrayEffect(ArrayList<Effect> arrayEffect) {
		CaldaDexApplication.arrayEffect = arrayEffect;
	}

	public static ArrayList<Citys> getListCitys() {
		return listCitys;
	}

	public static void setListCitys(ArrayList<Citys> listCitys) {
		CaldaDexApplication.listCitys = listCitys;
	}

	public static ArrayList<BankList> getListBankList() {
		return listBankList;
	}

	public static void setListBankList(ArrayList<BankList> listBankList) {
		CaldaDexApplication.listBankList = listBankList;
	}

	/**
	 * Assigned in onCreate; getApplication returns it as is, so it is null before then.
	 */
	private static CaldaDexApplication mApplication;
	
	/**
	 * If called before onCreate, this constructs a plain instance and keeps it, so later calls
	 * return that object and not the one Android created.
	 */
	public static CaldaDexApplication getContext(){
		if(mApplication==null){
			mApplication = new CaldaDexApplication();
		}
		return mApplication;
	}
	
	/**
	 * Filled by addActivity and emptied entry by entry in removeActivity; finshActivity walks it.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();  
    public void addActivity(Activity activity) {  
        activityList.add(activity);  
    }  
  
    /**
     * Finishes every registered activity that is not already finishing, skipping null entries. An
     * activity leaves the list when it is destroyed (removeActivity).
     */
    public void finshActivity() {  
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(activityList==null||activityList.size()<=0){
					return;
				}
				for (int i = 0; i < activityList.size(); i++) {
					if(activityList.get(i)==null||activityList.get(i).isFinishing()){
						continue;
					}
					activityList.get(i).finish();
				}
			}
		}).start();
    	
    }  
	
	/**
	 * Reads the stored user (keyed by the Users simple class name) only while the field is null;
	 * if nothing is stored it stays null and the read is retried on the next call.
	 */
	public static Users getUsers() {
		if (users == null) {
			// 开始加载缓存中的用户数据
			users = (Users) Utils.loadDataFromLocate(getApplication(),
					Users.class.getSimpleName());
		}
		return users;
	}

	public static void setUsers(Users users) {
		CaldaDexApplication.users = users;
	}
	
	/**
	 * Order matters: mApplication is set before the loader thread starts, because that thread
	 * calls getApplication() to read the cached user.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		DataBase.init(getApplicationContext());
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
		mApplication = this;
		DisplayUtils.init(this);
		// Shows product_icon while loading, clears the view first, caches in memory and on disk,
		// and does no scaling.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.product_icon) //加载中显示该图片，自己放在drawable裡面的
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.NONE).build();
		super.onCreate();
		initImageLoader(getApplicationContext());

		// For each cached type this reads storage once to test for null and again to assign; a
		// missing entry keeps the empty default. The key is the simple class name, and under the
		// Classfy key the whole category map is stored, not a list.
		new Thread(new Runnable() {
			public void run() {
				// 开始加载缓存中的用户数据
				if (Utils.loadDataFromLocate(CaldaDexApplication
						.getApplication(), com.caldadex.activity.mode.Users.class
						.getSimpleName()) != null) {
					setUsers((Users) Utils.loadDataFromLocate(
							CaldaDexApplication.getApplication(),
							com.caldadex.activity.mode.Users.class
									.getSimpleName()));
				}
				if (Utils
						.loadDataFromLocate(CaldaDexApplication.this,
								com.caldadex.activity.mode.Classfy.class
										.getSimpleName()) != null) {
					map = (Map<Classfy, List<Classfy>>) Utils
							.loadDataFromLocate(
									CaldaDexApplication.this,
									com.caldadex.activity.mode.Classfy.class
											.getSimpleName());
				}
				if (Utils.loadDataFromLocate(CaldaDexApplication.this,
						com.caldadex.activity.mode.Brand.class
								.getSimpleName()) != null) {
					arrayBrand = (ArrayList<Brand>) Utils
							.loadDataFromLocate(
									CaldaDexApplication.this,
									com.caldadex.activity.mode.Brand.class
											.getSimpleName());
				}
				if (Utils.loadDataFromLocate(CaldaDexApplication.this,
						com.caldadex.activity.mode.Effect.class
								.getSimpleName()) != null) {
					arrayEffect = (ArrayList<Effect>) Utils
							.loadDataFromLocate(
									CaldaDexApplication.this,
									com.caldadex.activity.mode.
									Effect.class
											.getSimpleName());
				}
				if (Utils.loadDataFromLocate(CaldaDexApplication.this,
						com.caldadex.activity.mode.Citys.class
								.getSimpleName()) != null) {
					listCitys = (ArrayList<Citys>) Utils
							.loadDataFromLocate(
									CaldaDexApplication.this,
									com.caldadex.activity.mode.
									Citys.class
											.getSimpleName());
				}
				if (Utils.loadDataFromLocate(CaldaDexApplication.this,
						com.caldadex.activity.mode.BankList.class
								.getSimpleName()) != null) {
					listBankList = (ArrayList<BankList>) Utils
							.loadDataFromLocate(
									CaldaDexApplication.this,
									com.caldadex.activity.mode.
									BankList.class
											.getSimpleName());
				}
				
			};
		}).start();
	}
	
	/**
	 * LIFO order loads the most recently requested images first; MD5 hashes of the URIs name the
	 * disk files, and only one size per image is kept in memory.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(0)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	
	
	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
	}
	
	/**
	 * The application does nothing as a dialog owner, so this and notifyDataChanged are empty and
	 * both message handlers return 0.
	 */
	@Override
	public void cancelDialog() {
		
	}

	@Override
	public int handleSuccessMessage(Message msg) {
		return 0;
	}

	@Override
	public int handleErrorMessage(Message msg) {
		return 0;
	}

	/**
	 * Returns the application context, which callers receive in place of an Activity.
	 */
	@Override
	public Context getActivity() {
		return this.getApplicationContext();
	}

	@Override
	public void notifyDataChanged(JSONObject data) {

	}

	/**
	 * Matches the toString key that addBaseActivty stores, so removeActivity finds the entry only
	 * when getActivityKey and toString give the same string.
	 */
	@Override
	public String getActivityKey() {
		return this.toString();
	}

	/**
	 * The handler is built with this application as its context, see dooctHandler.
	 */
	@Override
	public XZhuangHandler getRoyaHandler() {
		return dooctHandler;
	}

	/**
	 * Keyed by each registered context's toString(); a second registration with the same string
	 * replaces the first.
	 */
	private final HashMap<String, XZhuangContext> activityMap = new HashMap<String, XZhuangContext>();

	public HashMap<String, XZhuangContext> getActivityMap() {
		return this.activityMap;
	}

	public XZhuangHandler dooctHandler = new XZhuangHandler(this);

	public void addBaseActivty(XZhuangContext activity) {
		activityMap.put(activity.toString(), activity);
	}

	/**
	 * Removes from both the keyed map and the plain list; remove on the list matches by equals, so
	 * only an object that was added through addActivity is removed.
	 */
	public void removeActivity(XZhuangContext activity) {
		activityMap.remove(activity.getActivityKey());
		activityList.remove(activity);
	}

	/**
	 * The lookup needs the same string that toString produced when the context was registered.
	 */
	public XZhuangContext getBaseActivity(String className) {
		return activityMap.get(className);
	}

	public static CaldaDexApplication getApplication() {
		return mApplication;
	}

	/**
	 * Returns false and shows nothing when there is no user, or when the user's role is "1"; in
	 * every other case it shows the message and returns true.
	 */
	public boolean showRolePopupWindow(View parent, String message) {
		if (getUsers() != null && !getUsers().getRole().equals("1")) {
		} else {
			return false;
		}
		// The popdialog_role layout has a text view for the message and a confirm button that only
		// dismisses the popup.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.popdialog_role, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(message);
		Button but_sure = (Button) view.findViewById(R.id.btn_sure);
		but_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rolepopupWindow.dismiss();
			}
		});

		// The transparent background is set once; later calls only replace the content view and
		// reapply size, animation and focus.
		if (rolepopupWindow == null) {
			rolepopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			rolepopupWindow.setBackgroundDrawable(dw);
		}
		rolepopupWindow.setTouchable(true);
		rolepopupWindow.setContentView(view);
		rolepopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		rolepopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		rolepopupWindow.setAnimationStyle(R.style.AnimationPreview);
		rolepopupWindow.setFocusable(true);
		rolepopupWindow.update();
		// Full-width and full-height, so the popup covers the screen it is anchored to through
		// parent.
		rolepopupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
		return true;
	}

	/**
	 * Same popup as showRolePopupWindow but with no user or role check, so it always shows the
	 * message and returns true.
	 */
	public boolean showPushPopupWindow(View parent, String message) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.popdialog_role, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(message);
		Button but_sure = (Button) view.findViewById(R.id.btn_sure);
		but_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rolepopupWindow.dismiss();
			}
		});

		if (rolepopupWindow == null) {
			rolepopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			rolepopupWindow.setBackgroundDrawable(dw);
		}
		rolepopupWindow.setTouchable(true);
		rolepopupWindow.setContentView(view);
		rolepopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		rolepopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		rolepopupWindow.setAnimationStyle(R.style.AnimationPreview);
		rolepopupWindow.setFocusable(true);
		rolepopupWindow.update();
		rolepopupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
		return true;

	}

	/**
	 * Reads the payload through getApplication(), the instance set in onCreate. optString gives ""
	 * when "activity" is absent, which matches no branch.
	 */
	public void pushActivity(int flag){
		try {
			JSONObject jsonObject = new JSONObject(getApplication()
					.getPushJosn());
			String activity = jsonObject.optString("activity");
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is required whatever the flag, since the activity is started
			// from this Application context rather than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// For example, {"activity":"MyCouponsActivity"} reaches the MyCouponsActivity branch
			// and opens that screen in a new task; names must match the simple class names
			// exactly, with the same case.
			if ("LiaisonOrdersListActivity".equals(activity)) {
				intent.setClass(this,
						LiaisonOrdersListActivity.class);
			} else if ("TeacherOrdersListActivity".equals(activity)) {
				intent.setClass(this,
						TeacherOrdersListActivity.class);
			} else if ("MyYueKeListsActivity".equals(activity)) {
				intent.setClass(this,
						MyYueKeListsActivity.class);
			} else if ("CalendarActivity".equals(activity)) {
				intent.setClass(this,
						CalendarActivity.class);
			}  else if ("MyOrderListActivity".equals(activity)) {
				intent.setClass(this,
						MyOrderListActivity.class);
			}else if ("ExperienceMyListActivity".equals(activity)) {
				intent.setClass(this,
						ExperienceMyListActivity.class);
			}else if ("MyCastryoutActivity".equals(activity)) {
				intent.setClass(this,
						MyCastryoutActivity.class);
			}else if ("MyCouponsActivity".equals(activity)) {
				intent.setClass(this,
						MyCouponsActivity.class);
			}else if ("TeacherMainActivity".equals(activity)) {
				intent.setClass(this,
						TeacherMainActivity.class);
			} else {
				// When "activity" matches none of the names, no screen is started.
				return;
			}
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
