/*
 * Lets the user pick a province and city from a flat region list, fetch that city's schools, tick
 * schools in a bottom popup, choose a start and end date, and submit the choice. initView loads a
 * cached region list on a background thread, and the handler then either hides the progress view
 * or requests the area list, whose response fills lists and saves it. Picking a city sends
 * getRegionSchool; that response fills listschools and opens the popup, where row taps toggle
 * entries in listupdateschools, which SchoolAdapter shows. notifyDataChanged routes every response
 * by its method name. A province must be chosen before a city, and a start date before an end
 * date.
 */
package com.caldadex.liaisonmanger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Citys;
import com.caldadex.activity.mode.Schools;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLiaisonManagerActivity extends BaseActivity
{
	// ===========================================================
	// Fields
	// ===========================================================

	Button btn_province, btn_city, btn_area;

	TextView tv_start, tv_end, tv_nodata;

	ListView xzhuang_list;

	/**
	 * Schools of the most recently chosen city; it stays null until the first getRegionSchool
	 * response, and addSchool refuses to open the popup while it is null or empty.
	 */
	ArrayList<Schools> listschools = null;

	/**
	 * Schools the user has ticked; popup taps add and remove entries through contains and remove,
	 * so membership follows the equality that Schools defines.
	 */
	ArrayList<Schools> listupdateschools = new ArrayList<Schools>();
	SchoolAdapter schoolAdapter = null;

	/**
	 * Every region level in one list; an entry's pid holds its parent's id and top-level entries
	 * have pid "0", so the province and city lists below are filtered out of it each time a picker
	 * opens.
	 */
	ArrayList<Citys> lists = new ArrayList<Citys>();

	ArrayList<Citys> province = new ArrayList<Citys>();
	ArrayList<Citys> city = new ArrayList<Citys>();
	ArrayList<Citys> area = new ArrayList<Citys>();

	/**
	 * An empty string means nothing is chosen yet; city() checks provinceid for this.
	 */
	String provinceid = "";
	String cityid = "";
	String areaid = "";

	Animation shake;
	LinearLayout linear_top;
	// ===========================================================
	// Constructors
	// ===========================================================
	public UpdateLiaisonManagerActivity()
	{
		activity_LayoutId = R.layout.updateliaisonmanager;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void initView()
	{
		super.initView();

		setTitleText("我的校区管理");

		shake = AnimationUtils.loadAnimation(this, R.anim.shake);

		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(CaldaDexApplication.getUsers().getUsername() + "(" + CaldaDexApplication.getUsers().getLecturer_name() + ")");

		// The cache is read off the UI thread, and message 0 is sent whether or not a cache was
		// found, so the handler decides between using it and fetching from the server.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (Utils.loadDataFromLocate(UpdateLiaisonManagerActivity.this, Citys.class.getSimpleName()) != null)
				{
					lists = (ArrayList<Citys>) Utils.loadDataFromLocate(UpdateLiaisonManagerActivity.this, Citys.class.getSimpleName());
				}
				handler.sendEmptyMessage(0);
			}
		}).start();

		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		linear_top = (LinearLayout) findViewById(R.id.linear_top);

		btn_province = (Button) findViewById(R.id.btn_province);
		btn_city = (Button) findViewById(R.id.btn_city);
		btn_area = (Button) findViewById(R.id.btn_area);

		xzhuang_list = (ListView) findViewById(R.id.xzhuang_list);
		schoolAdapter = new SchoolAdapter();
		xzhuang_list.setAdapter(schoolAdapter);
		xzhuang_list.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
			}
		});

		tv_start.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The shared date listener reads type to know which text view to fill.
				type = 0;
				showDialog(0);
			}
		});

		tv_end.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The end date needs a start date first, because the listener parses tv_start's
				// text to compare the two.
				if (tv_start.getText().toString().length() == 0)
				{
					Toast.makeText(UpdateLiaisonManagerActivity.this, "请选择开始日期!", Toast.LENGTH_LONG).show();
				}
				else
				{
					type = 1;
					showDialog(1);
				}
			}
		});
	}

	/**
	 * 0 while picking the start date, 1 while picking the end date; set just before showDialog.
	 */
	int type = 0;

	private int mYear;

	private int mMonth;

	private int mDay;

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// A non-empty cached list means the region data is ready; otherwise getAreaList is
			// requested and its response fills lists in notifyDataChanged.
			if (lists != null && lists.size() > 0)
			{
				cancelFullProgressView();
			}
			else
			{
				client.getConnect(null, null, getActivityKey(), "getAreaList", "cas/index/login");
			}

			super.handleMessage(msg);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mYear = year;
			// DatePicker months are zero-based, so one is added, and month and day are
			// zero-padded: monthOfYear 2 and dayOfMonth 5 give "03" and "05".
			mMonth = monthOfYear + 1;
			String mmm = mMonth + "";
			if (mmm.length() < 2)
			{
				mmm = "0" + mmm;
			}
			mDay = dayOfMonth;

			String ddd = mDay + "";
			if (ddd.length() < 2)
			{
				ddd = "0" + ddd;
			}

			if (type == 0)
			{
				tv_start.setText((new StringBuilder().append(mYear).append("-").append(mmm).append("-").append(ddd)).toString());
			}
			else
			{
				// The start text is stored as yyyy-MM-dd, so removing the dashes gives the
				// yyyyMMdd form the parser below expects.
				String start_time = tv_start.getText().toString().replace("-", "");
				System.out.println("\n结束时间:");
				String end_time = new StringBuilder().append(mYear).append(mmm).append(ddd).toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date date0 = null;
				try
				{
					date0 = sdf.parse(start_time);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Date date1 = null;
				try
				{
					date1 = sdf.parse(end_time);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				GregorianCalendar can0 = new GregorianCalendar();
				GregorianCalendar can1 = new GregorianCalendar();

				can0.setTime(date0);
				can1.setTime(date1);
				// The millisecond difference is divided as long integers, so partial days are
				// dropped; diff <= 0 rejects an end equal to or before the start, so the end must
				// be at least one whole day later, for example the 5th to the 6th gives 1 and is
				// accepted.
				double diff = (can1.getTimeInMillis() - can0.getTimeInMillis()) / (1000 * 60 * 60 * 24);
				if (diff <= 0)
				{
					Toast.makeText(UpdateLiaisonManagerActivity.this, "结束日期不能小于开始日期!", Toast.LENGTH_LONG).show();
				}
				else
				{
					tv_end.setText((new StringBuilder().append(mYear).append("-").append(mmm).append("-").append(ddd)).toString());
					System.out.println("\n相差" + diff + "天");
				}
			}

		}
	};

	/**
	 * Both ids build the same picker set to the current date; managed dialogs are created once per
	 * id and then reused, so later openings keep the picker from earlier.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// 得到当前的时间
		final Calendar c = Calendar.getInstance();
		// mMonth is zero-based here, as DatePickerDialog expects, while the date listener stores
		// it one-based.
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH);// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		Dialog dialog = null;

		switch (id)
		{
		case 0:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case 1:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Filters the top-level regions, shows their names, and on a choice stores the province id and
	 * clears the city, since a chosen city belongs to the old province.
	 */
	public void province(View v)
	{
		province.clear();
		for (int i = 0; i < lists.size(); i++)
		{
			if (lists.get(i).getPid().equals("0"))
			{
				province.add(lists.get(i));
			}
		}
		// Names are kept at the same index as in province, so the tapped index maps straight back
		// to the region.
		String[] provinceS = new String[province.size()];
		for (int i = 0; i < province.size(); i++)
		{
			provinceS[i] = province.get(i).getRegion_name();
		}

		new AlertDialog.Builder(this).setTitle("请选择类型").setItems(provinceS, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				provinceid = province.get(which).getId();
				btn_province.setText(province.get(which).getRegion_name());

				cityid = "";
				btn_city.setText("");

				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Lists regions whose pid equals the chosen province; picking one requests that city's
	 * schools. Without a province, the province button shakes instead.
	 */
	public void city(View v)
	{
		if (!provinceid.equals(""))
		{
			city.clear();
			for (int i = 0; i < lists.size(); i++)
			{
				if (lists.get(i).getPid().equals(provinceid))
				{
					city.add(lists.get(i));
				}
			}
			String[] cityS = new String[city.size()];
			for (int i = 0; i < city.size(); i++)
			{
				cityS[i] = city.get(i).getRegion_name();
			}

			new AlertDialog.Builder(this).setTitle("请选择类型").setItems(cityS, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					cityid = city.get(which).getId();

					btn_city.setText(city.get(which).getRegion_name());

					dialog.dismiss();

					// Keys and values are matched by position: the i-th key pairs with the i-th
					// value.
					ArrayList<Object> key = new ArrayList<>();
					key.add("city_id");
					ArrayList<Object> valuse = new ArrayList<>();
					valuse.add(cityid);
					client.getConnect(key, valuse, getActivityKey(), "getRegionSchool", "beautiful/index/lecturer");
				}
			}).show();
		}
		else
		{
			btn_province.startAnimation(shake);
		}

	}

	/**
	 * Reopens the school popup for the current city's list, if that list has any entries.
	 */
	public void addSchool(View v)
	{
		if (listschools != null && listschools.size() > 0)
		{
			showPopupWindow();
		}
		else
		{
			Toast.makeText(this, "请选择省市进行筛选!", 1000).show();
		}
	}

	/**
	 * Sends the chosen schools and the period; nothing is sent while no school is chosen.
	 */
	public void updateschool(View v)
	{
		// Checks run in order: at least one school, then a start time, then an end time; only one
		// message is shown.
		if (listupdateschools.size() != 0)
		{
			if (tv_start.getText().toString().length() == 0)
			{
				Toast.makeText(this, "请选择开始时间!", 1000).show();
			}
			else if (tv_end.getText().toString().length() == 0)
			{
				Toast.makeText(this, "请选择结束时间!", 1000).show();
			}
			else
			{
				LoadingDialog.ShowLoading(this);
				JSONArray array = new JSONArray();
				try
				{
					// Each chosen school becomes an object with province_id from region_id,
					// city_id from region_id2 and school_id from its id; the array is sent as one
					// string value.
					for (int i = 0; i < listupdateschools.size(); i++)
					{
						JSONObject property = new JSONObject();
						property.put("province_id", listupdateschools.get(i).getRegion_id());
						property.put("city_id", listupdateschools.get(i).getRegion_id2());
						property.put("school_id", listupdateschools.get(i).getId());
						array.put(i, property);
					}
					System.out.println(array.toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				// Five keys match five values by position: the user from shared preferences, the
				// school array, both dates converted by Utils.getTime, and update "0".
				ArrayList<Object> key = new ArrayList<>();
				key.add("user");
				key.add("school");
				key.add("start_time");
				key.add("end_time");
				key.add("update");

				ArrayList<Object> valuse = new ArrayList<>();
				valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
				valuse.add(array.toString());
				valuse.add(Utils.getTime(tv_start.getText().toString()));
				valuse.add(Utils.getTime(tv_end.getText().toString()));
				valuse.add("0");
				client.getConnect(key, valuse, getActivityKey(), "addLecturerSchool", "beautiful/index/lecturer");
			}
		}
		else
		{
			Toast.makeText(this, "请选择要更新的学校!", 1000).show();
		}
	}

	/**
	 * Handles server responses for getRegionSchool, addLecturerSchool and getAreaList, parsing the
	 * body from a string field; a parse failure skips to the catch, and super is called in every
	 * case.
	 */
	@Override
	public void notifyDataChanged(JSONObject object)
	{
		try
		{
			JSONObject body = new JSONObject(object.optString("body"));
			if (body != null)
			{
				String method = object.optString("method");
				if ("getRegionSchool".equals(method))
				{
					if (body.optString("code").equals("0"))
					{
						// Each response replaces listschools but leaves listupdateschools as it
						// is, so ticked schools from an earlier city stay chosen.
						listschools = new ArrayList<>();
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++)
						{
							JSONObject json = objdata.optJSONObject(i);
							Schools schools = new Schools();
							schools.setId(json.optString("id"));
							schools.setRegion_id(json.optString("region_id"));
							schools.setRegion_id2(json.optString("region_id2"));
							schools.setSchool(json.optString("school"));
							listschools.add(schools);
						}
						showPopupWindow();

						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								Utils.saveDataToLocate(getApplicationContext(), Citys.class.getSimpleName(), lists);
							}
						}).start();
					}

				}
				else if ("addLecturerSchool".equals(method))
				{
					LoadingDialog.DissLoading(UpdateLiaisonManagerActivity.this);
					if (body.optString("code").equals("0"))
					{
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();

						// Result code 200 goes to the caller before the screen closes through
						// super.onBackPressed.
						setResult(200);

						super.onBackPressed();
					}
					else
					{
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
				else if ("getAreaList".equals(method))
				{
					if (body != null)
					{
						if (body.optString("code").equals("0"))
						{
							// Regions are appended to lists and saved in the background, so a
							// later start finds the cache and skips this request.
							JSONArray objdata = body.optJSONArray("result");
							for (int i = 0; i < objdata.length(); i++)
							{
								JSONObject json = objdata.optJSONObject(i);
								Citys c = new Citys();
								c.setRegion_name(json.optString("region_name"));
								c.setId(json.optString("id"));
								c.setPid(json.optString("pid"));
								lists.add(c);
							}

							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									Utils.saveDataToLocate(getApplicationContext(), Citys.class.getSimpleName(), lists);
								}
							}).start();
						}
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}

	/**
	 * Inflates fresh popup content on each call but reuses one PopupWindow, created on the first
	 * call with a translucent dark background.
	 */
	private void showPopupWindow()
	{

		View view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);

		Button but_close = (Button) view.findViewById(R.id.but_close);
		but_close.setText("确认");
		but_close.setVisibility(View.VISIBLE);
		but_close.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Confirm closes the popup only when at least one school is ticked; it hides the
				// empty-state text and refreshes the main list.
				if (listupdateschools != null && listupdateschools.size() > 0)
				{
					tv_nodata.setVisibility(View.GONE);
					roadListpopupWindow.dismiss();
					schoolAdapter.notifyDataSetChanged();
				}
			}
		});

		ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);

		adapter = new PopmenuAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// A tap toggles the school: it is added if absent and removed if present, and the
				// check marks are redrawn.
				if (!listupdateschools.contains(listschools.get(arg2)))
				{
					listupdateschools.add(listschools.get(arg2));
				}
				else
				{
					listupdateschools.remove(listschools.get(arg2));
				}
				adapter.notifyDataSetChanged();
			}
		});
		if (roadListpopupWindow == null)
		{
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		roadListpopupWindow.setContentView(view);
		roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup fills the screen width and takes a third of the screen height, shown at the
		// bottom.
		roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		roadListpopupWindow.setFocusable(true);
		roadListpopupWindow.showAtLocation(btn_province, Gravity.BOTTOM, 0, 0);
		roadListpopupWindow.update();
	}

	PopupWindow roadListpopupWindow;

	PopmenuAdapter adapter = null;

	/**
	 * Lists the current city's schools and shows a check mark on those in listupdateschools;
	 * getItem and getItemId return placeholders and each row is inflated anew.
	 */
	class PopmenuAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return listschools.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			View v = LayoutInflater.from(UpdateLiaisonManagerActivity.this).inflate(R.layout.lay_txt, null);
			TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
			tv_txt.setText(listschools.get(arg0).getSchool());
			ImageView iv_check = (ImageView) v.findViewById(R.id.iv_check);
			if (listupdateschools.contains(listschools.get(arg0)))
			{
				iv_check.setVisibility(View.VISIBLE);
			}
			else
			{
				iv_check.setVisibility(View.GONE);
			}
			return v;
		}
	}

	/**
	 * Shows the ticked schools on the main screen in smaller text on a light gray background, also
	 * inflating a new row for each position.
	 */
	class SchoolAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return listupdateschools.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			View v = LayoutInflater.from(UpdateLiaisonManagerActivity.this).inflate(R.layout.lay_txt, null);
			TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
			tv_txt.setText(listupdateschools.get(arg0).getSchool());
			tv_txt.setTextSize(14);
			v.setBackgroundColor(getResources().getColor(R.color.txt_light_gray));
			return v;
		}
	}
}
