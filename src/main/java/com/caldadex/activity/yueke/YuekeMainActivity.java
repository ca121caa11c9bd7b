/*
 * Builds the course-booking home screen. loadData sends three tagged requests, and
 * notifyDataChanged routes each reply by its method name into the lecturer grid, the open-class
 * banner or the school ranking list. It makes each section visible once its reply succeeds. Parsed
 * items are appended to three list fields that the adapters and click handlers read by position.
 * The header's right button checks login and role before booking, and named click handlers open
 * category, lecturer and open-class screens. A shared-preferences flag opens a guide dialog on the
 * first visit only.
 */
package com.caldadex.activity.yueke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.OpenClass;
import com.caldadex.activity.mode.SchoolRank;
import com.caldadex.activity.mode.Teachers;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.utils.Constants;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.MyScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuekeMainActivity extends BaseActivity {
	
	ListView listView;
	public DisplayImageOptions options;
	GridView  gridView;
	GalleryAdapter adapter;
	ImageView iv_openclass; 
	/**
	 * Filled only by notifyDataChanged; the grid adapter counts and draws from this list, and a
	 * grid click reads the lecturer id and sn at the clicked position.
	 */
	ArrayList<Teachers> teachers=new ArrayList<Teachers>();
	/**
	 * The banner shows the image of element 0 only, and a banner click opens that same element's
	 * detail.
	 */
	ArrayList<OpenClass> openClasses=new ArrayList<OpenClass>();
	ArrayList<SchoolRank> schoolRanks=new ArrayList<SchoolRank>();
	int heightOffset;
	MyScrollView scrollview;
	LinearLayout linear_yuekepaihang;
	LinearLayout linear_jiangshi;
	LinearLayout linear_gongkaike;
	/**
	 * Set by a category handler just before startAct reads both fields, so each launch carries the
	 * pair chosen by the last click.
	 */
	String class_type="";
	String class_name="";
	/**
	 * The layout id is set in the constructor so it is already in place when the base activity's
	 * onCreate runs.
	 */
	public YuekeMainActivity(){
		activity_LayoutId =R.layout.yueke;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowMenu(true);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("约课闹");
		//此处判断是否需要向导
		Object values=Utils.getFromSP(this, Constants.YUEKE_GUIDE_INFO, Constants.YUEKE_GUIDE_VALUES);
		// A null value means the guide key was never saved, so this is the first visit; saving
		// "First" before opening the dialog makes later visits skip it.
		if(values==null){
			Utils.saveToSP(this, Constants.YUEKE_GUIDE_INFO, Constants.YUEKE_GUIDE_VALUES, "First");
			startActivity(new Intent(this,PopDialogActivity.class));
		}
		// These options apply to the lecturer grid only: the product icon stands in while loading
		// or on failure, images are cached in memory and on disk, not scaled, and decoded as
		// RGB_565 to use less memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.product_icon)
		.showImageOnLoading(R.drawable.product_icon)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		Button btnTopRight=(Button)findViewById(R.id.btn_top_right);
		btnTopRight.setText("约一课");
		linear_jiangshi=(LinearLayout)findViewById(R.id.linear_jiangshi);
		linear_gongkaike=(LinearLayout)findViewById(R.id.linear_gongkaike);
		linear_yuekepaihang=(LinearLayout)findViewById(R.id.linear_yuekepaihang);
		iv_openclass=(ImageView)this.findViewById(R.id.iv_openclass);
		scrollview=(MyScrollView)findViewById(R.id.scrollview);
		gridView=(GridView)findViewById(R.id.gridView);
		adapter=new GalleryAdapter();
		gridView.setAdapter(adapter);
		listView=(ListView)findViewById(R.id.xzhuang_list);
		// Scrolls back to the top when the screen is set up.
		scrollview.smoothScrollTo(0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight into teachers, since the grid adapter draws row i from
				// teachers.get(i); both lecturer_id and lecturer_sn are passed to the detail
				// screen.
				startActivity(new Intent(YuekeMainActivity.this,TeacherDetailActivity.class).putExtra("lecturer_id", teachers.get(position).getLecturer_id()).putExtra("lecturer_sn", teachers.get(position).getLecturer_sn()));
			}
		});
		
		iv_openclass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the openClass reply arrives the list is empty and the click does nothing.
				if(openClasses!=null&&openClasses.size()>0){
					Intent intent=new Intent(YuekeMainActivity.this, OpenClassDeatilActivity.class);
					Bundle mBundle=new Bundle();
					mBundle.putString("tid", openClasses.get(0).getId());
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				
			}
		});
	}
	
	/**
	 * Passes class_type and class_name to the lesson screen, so callers must set both fields
	 * first.
	 */
	void startAct(){
		Intent intent=new Intent(this,LessonActivity.class);
		Bundle mBundle= new Bundle();
		mBundle.putString("class_type", class_type);
		mBundle.putString("class_name", class_name);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	/**
	 * Public with a single View parameter, the shape an XML onClick attribute needs; sets the
	 * skincare category and opens its lessons.
	 */
	public void hufuzhinanClick(View v){
		class_name="护肤指南";
		class_type="hfzn";
		startAct();
	}
	public void caizhuangClick(View v){
		class_type="czmj";
		class_name="彩妆秘籍";
		startAct();
	}

	@Override
	protected void rightButton(View btn) {
		// Without a logged-in user the button leads to login instead of booking.
		if(CaldaDexApplication.getUsers()==null){
			startActivity(new Intent(this,LoginActivity.class));
		}else{
			// The booking form opens only when showRolePopupWindow returns false; the empty
			// class_type leaves the category unset.
			if(!CaldaDexApplication.getContext().showRolePopupWindow(contentView, "亲！请退出当前账号，注册学生账号进行约课体验。")){
				startActivity(new Intent(this, YuekeSubmitActivity.class).putExtra("class_type", ""));
			}
		}
	}
	
	
	@Override
	protected void loadData() {
		//获取前六讲师
		ArrayList<Object> key=new ArrayList<Object>();
		// The same key and value lists (num = 6) go to both the lecturer and open-class requests;
		// the schoolRank request sends no parameters.
		key.add("num");
		ArrayList<Object> valuse=new ArrayList<Object>();
		valuse.add(6);
		// The fourth argument is the tag that notifyDataChanged compares against the reply's
		// method field to pick a parser.
		client.getConnect(key, valuse, this.getActivityKey(), "getBeautifulLecturer", "beautiful/index/getBeautifulLecturer");
		client.getConnect(null, null, this.getActivityKey(), "schoolRank", "beautiful/index/getBeautifulLecturer");
		// The open classes (num 6, first page) fill the open-class section.
		client.getConnect(key, valuse, this.getActivityKey(), "openClass", "beautiful/index/getBeautifulLecturer");
		super.loadData();
	}
	
	/**
	 * Sets the list's height to the sum of its rows so it shows every row at once without
	 * scrolling itself. It has to run after an adapter is attached, because it builds each row
	 * through that adapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		 int len = listAdapter.getCount();  
		    for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目  
		    	View listItem = listAdapter.getView(i, null, listView);  
		    	// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
		    	listItem.measure(0, 0); // 计算子项View 的宽高  
		        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		    }  
		    // listView.getDividerHeight()获取子项间分隔符占用的高度  
		    // params.height最后得到整个ListView完整显示需要的高度  
		    ViewGroup.LayoutParams params = listView.getLayoutParams();  
		    // Rows plus the gaps between them, e.g. 3 rows of 60 px with a 2 px divider give 180 +
		    // 2 × 2 = 184.
		    params.height = totalHeight  
		            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
		    listView.setLayoutParams(params);  
	}
	
	public void moreJiangshi(View v){
		//查看更多讲师
		startActivity(new Intent(this,TeacherMainActivity.class));
	}
	public void moreGongKaike(View v){
		//更多公开课
		startActivity(new Intent(this,OpenClassListActivity.class));
	}
	@Override
	public void notifyDataChanged(JSONObject jsonObject) {
		try {
			// The reply text sits in "body" as a JSON string; if it does not parse, the
			// JSONException is printed and no section changes.
			JSONObject json = new JSONObject(jsonObject.optString("body"));
			String method = jsonObject.optString("method","");
			if (json != null) {
				if("getBeautifulLecturer".equals(method)){
					// "0" marks success; any other code shows the server's message as a long
					// toast.
					if (json.optString("code").equals("0")) {
						JSONArray objdata = json.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject obj = objdata.optJSONObject(i);
							Teachers t=new Teachers();
							t.setAvg(obj.optString("avg", ""));
							t.setLecturer_id(obj.optString("lecturer_id"));
							t.setLecturer_name(obj.optString("lecturer_name"));
							t.setLecturer_new_image(obj.optString("lecturer_new_image"));
							t.setPraise(obj.optString("praise", ""));
							t.setComment_count(obj.optString("count", "0"));
							t.setLecturer_sn(obj.optString("lecturer_sn"));
							teachers.add(t);
						}
						// Visibility and notifyDataSetChanged come after the loop so the grid
						// redraws once with all six lecturers.
						linear_jiangshi.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
				}else if("openClass".equals(method)){
					if (json.optString("code").equals("0")) {
						JSONArray objdata = json.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject obj = objdata.optJSONObject(i);
							OpenClass openClass=new OpenClass();
							openClass.setTitle(obj.optString("title"));
							openClass.setAddress(obj.optString("address"));
							openClass.setCreate_time(obj.optString("create_time"));
							openClass.setDisabled(obj.optString("disabled"));
							openClass.setEnd_time(obj.optString("end_time"));
							openClass.setId(obj.optString("id"));
							openClass.setImage(obj.optString("image"));
							JSONArray objdataitem=obj.optJSONArray("introduce");
							String introduce="";
							// Each entry gets a trailing comma, so for ["a","b"] the text is
							// "a,b,". An empty or missing array gives "".
							for(int j=0;objdataitem!=null&&j<objdataitem.length();j++){
								introduce=introduce+objdataitem.optString(j)+",";
							}
							openClass.setIntroduce(introduce);
							openClass.setLecturer_id(obj.optString("lecturer_id"));
							openClass.setLecturer_name(obj.optString("lecturer_name"));
							openClass.setStart_time(obj.optString("start_time"));
							openClass.setTitle(obj.optString("title"));
							openClasses.add(openClass);
						}
						linear_gongkaike.setVisibility(View.VISIBLE);
						// The banner uses the application-wide display options, not the grid's.
						if(openClasses.size()>0){
							CaldaDexApplication.imageLoader.displayImage(openClasses.get(0).getImage(), iv_openclass,CaldaDexApplication.options);
						}
					}else{
						Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
				}else if("schoolRank".equals(method)){
					if (json.optString("code").equals("0")){
						JSONArray objdata = json.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject obj = objdata.optJSONObject(i);
							SchoolRank rank=new   SchoolRank();
							rank.setCount(obj.optString("count"));
							rank.setSchool(obj.optString("school"));
							schoolRanks.add(rank);
						}
						listView.setDivider(null);
						// The rank adapter inflates a fresh row on every call and never reuses
						// convertView.
						listView.setAdapter(new BaseAdapter() {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								View v = LayoutInflater.from(YuekeMainActivity.this).inflate(R.layout.yueke_paihang_item, null);
								TextView tv_name=(TextView)v.findViewById(R.id.tv_name);
								TextView tv_count=(TextView)v.findViewById(R.id.tv_count);
								TextView tv_no=(TextView)v.findViewById(R.id.tv_no);
								// Ranks are 1-based, so position 0 shows "1".
								tv_no.setText(position+1+"");
								tv_name.setText(schoolRanks.get(position).getSchool());
								tv_count.setText(schoolRanks.get(position).getCount()+"");
								tv_count.setTextColor(getResources().getColor(R.color.paihang_txt));
								// Even positions get the ranking background and odd ones white,
								// which stripes the list.
								if(position%2==0){
									v.setBackgroundColor(getResources().getColor(R.color.paihang_bg));
								}else{
									v.setBackgroundColor(getResources().getColor(R.color.txt_white));
								}
								// The top three rows get badges 1 to 3 with white text; from
								// position 3 on, the row uses badge 0 with black text.
								if(position==0){
									tv_no.setTextColor(getResources().getColor(R.color.txt_white));
									tv_no.setBackgroundResource(R.drawable.paihang_icon_1);
								}else if(position==1){
									tv_no.setTextColor(getResources().getColor(R.color.txt_white));
									tv_no.setBackgroundResource(R.drawable.paihang_icon_2);
								}else if(position==2){
									tv_no.setTextColor(getResources().getColor(R.color.txt_white));
									tv_no.setBackgroundResource(R.drawable.paihang_icon_3);
								}else{
									tv_no.setTextColor(getResources().getColor(R.color.txt_black));
									tv_no.setBackgroundResource(R.drawable.paihang_icon_0);
								}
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
								return schoolRanks.size();
							}
						});
						// Runs only after setAdapter, so the measured rows are the school ranking
						// rows just added.
						setListViewHeightBasedOnChildren(listView);
						linear_yuekepaihang.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the try block whatever the method, success code or parse result.
		super.notifyDataChanged(jsonObject);
	}
	
	
	
	/**
	 * Grid adapter for lecturers; getItem and getItemId return placeholders, so clicks read
	 * teachers by position instead.
	 */
	class GalleryAdapter extends BaseAdapter {
		/**
		 * One holder field is shared by all calls; each getView either makes a new holder or takes
		 * the one tagged on the reused view before setting the row's texts.
		 */
		ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Teachers t=teachers.get(position);
			// A null convertView means a fresh row: the views are looked up once and kept in a
			// holder tagged on the row, so reused rows skip findViewById.
			if (convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(YuekeMainActivity.this).inflate(R.layout.yuke_teacher_paihang, null);
				holder.iv_image=(ImageView)convertView.findViewById(R.id.iv_image);
				holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_avg=(TextView)convertView.findViewById(R.id.tv_avg);
				holder.tv_comment_count=(TextView)convertView.findViewById(R.id.tv_comment_count);
				holder.tv_praise=(TextView)convertView.findViewById(R.id.tv_praise);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.tv_name.setText(t.getLecturer_name());
			holder.tv_comment_count.setText(t.getComment_count()+"");
			// The average score is shown with a "分" suffix, e.g. "4.8" becomes "4.8分".
			holder.tv_avg.setText(t.getAvg()+"分");
			holder.tv_praise.setText(t.getPraise()+"");
			// The image is reloaded on every bind, so a recycled row switches to this lecturer's
			// picture.
			CaldaDexApplication.imageLoader.displayImage(t.getLecturer_new_image(), holder.iv_image,options);
			return convertView;
		}

		@Override
		public int getCount() {
			return teachers.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		public final class ViewHolder {
			public ImageView iv_image;
			public TextView tv_name;
			public TextView tv_comment_count;
			public TextView tv_avg;
			public TextView tv_praise;
		}
	}
}
