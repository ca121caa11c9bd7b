/*
 * Shows lecturers in a grid, fetched one page at a time, and filters them by teacher name and by a
 * school picked from a popup list. loadData asks for page 1 with no filters. The scroll view's
 * touch listener asks for the next page when a drag ends at the bottom, and search() starts again
 * from page 1 with isReload set so that the reply replaces the list. Both requests answer through
 * notifyDataChanged, which branches on the reply's "method": "search" appends teachers and
 * refreshes GalleryAdapter, and "getLecturerSchool" fills schoolslist and opens the popup, whose
 * selection sets schoolid. The teachers list is shared by the reply handler, the adapter and the
 * grid click listener, so a grid position indexes straight into it.
 */
package com.caldadex.activity.yueke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Schools;
import com.caldadex.activity.mode.Teachers;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMainActivity extends BaseActivity
{
	ScrollView sv;
	LinearLayout ll,LLF;
	GalleryAdapter adapter;
	public DisplayImageOptions options;
	MyGridView gridView;
	/**
	 * Set by search() so that the next reply clears the teachers list instead of appending to it.
	 * The first reply of either method resets it.
	 */
	boolean isReload=false;
	ArrayList<Teachers> teachers=new ArrayList<Teachers>();
	PopupWindow roadListpopupWindow;
	ImageView iv_search;
	LinearLayout linear_search;
	EditText ed_school,ed_teachername;
	/**
	 * Id of the school picked from the popup; while empty, no school filter is sent.
	 */
	String schoolid="";
	/**
	 * Page count from the last successful search reply. It starts at 1, so no further page is
	 * asked for before a reply arrives.
	 */
	int totalpage=1;
	List<Schools> schoolslist;
	/**
	 * Last page requested. With totalpage 3 the scroll listener fetches pages 2 and 3, and then
	 * page<totalpage stops further loads.
	 */
	public int page=1;
	public TeacherMainActivity()
	{
		activity_LayoutId=R.layout.yueke_teacher_main;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView()
	{
		super.initView();	
		setTitleText("讲师查询");
		sv=(ScrollView)findViewById(R.id.MainGridViewScroll);
		ll=(LinearLayout)findViewById(R.id.MainGridViewScrollLinear);
		LLF=(LinearLayout)findViewById(R.id.MainGridViewFooterLinear);
		
		// Shows teacher_icon while loading and on failure, and resets each view before loading so
		// a recycled cell does not keep the previous teacher's photo while the new one loads.
		options=new DisplayImageOptions.Builder().showImageOnFail(R.drawable.teacher_icon)
					.showImageOnLoading(R.drawable.teacher_icon).resetViewBeforeLoading(true)
					.cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		Button right=(Button)findViewById(R.id.btn_top_right);
		right.setBackgroundResource(R.drawable.jiangshi_search);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Utils.dip2px(43), Utils.dip2px(43));
		right.setLayoutParams(params);
		
		iv_search=(ImageView)findViewById(R.id.iv_search);
		linear_search=(LinearLayout)findViewById(R.id.linear_search);
		ed_school=(EditText)findViewById(R.id.ed_school);
		ed_teachername=(EditText)findViewById(R.id.ed_teachername);
		
		gridView=(MyGridView)findViewById(R.id.MainGridViewGrid);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The grid position is used directly as an index into teachers; this works because
				// the adapter's getCount and getView read the same list.
				startActivity(new Intent(TeacherMainActivity.this,TeacherDetailActivity.class)
				.putExtra("lecturer_id", teachers.get(arg2).getLecturer_id())
				.putExtra("lecturer_sn", teachers.get(arg2).getLecturer_sn()));
			}
		});
		
		sv.setOnTouchListener(new android.view.View.OnTouchListener()
		{
			private int lastY=0;
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Acts only when the finger lifts, and returns false so the scroll view still
				// scrolls normally.
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					// At the very bottom, scrollY equals content height minus viewport height:
					// 2400px of content in a 1600px view gives 800. Any smaller value means not at
					// the bottom, and nothing is loaded.
					lastY=sv.getScrollY();
					// scrolled to the bottom: load the next page if there is one
					if(lastY==(ll.getHeight()-sv.getHeight())&&page<totalpage)
					{
						// The footer shows while the page loads and is hidden again by the next
						// search reply.
						LLF.setVisibility(View.VISIBLE);
						sv.scrollTo(0,lastY);
						page++;
						// Sends the name field as it reads now, which may differ from the text of
						// the last search.
						clientTeacher(page,ed_teachername.getText().toString(),schoolid);
					}
				}
				return false;
			}												
		});
		
		ed_school.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit of the school text drops the chosen school id; picking a school sets
				// the text first and the id after it.
				schoolid="";
			}
		});
	}

	@Override
	protected void loadData()
	{
		clientTeacher(page,"","");
		super.loadData();
	}
	
	private void clientTeacher(int page,String name,String school)
	{
		// Keys and values are matched by position, so both lists must stay in the same order.
		ArrayList<Object> key=new ArrayList<Object>();
		key.add("page");
		key.add("name");
		key.add("school");
		ArrayList<Object> valuse=new ArrayList<Object>();
		valuse.add(page);
		valuse.add(name);
		valuse.add(school);
		// The "search" tag is the name that notifyDataChanged checks when it picks a branch.
		client.getConnect(key, valuse, getActivityKey(), "search","beautiful/index/getBeautifulLecturer");
	}
	
	
	@Override
	public void notifyDataChanged(JSONObject object)
	{
		if(isReload)
		{
			isReload=false;
			LoadingDialog.DissLoading(this);
			teachers.clear();
		}
		
			try
			{
				// The body arrives as a JSON string inside the reply; if it does not parse,
				// control jumps to the catch and nothing is added.
				JSONObject body=new JSONObject(object.optString("body"));
				String method = object.optString("method","");
				
				if(body!=null)
				{
					
					if("search".equals(method))
					{
						// The footer is hidden on every search reply, whether or not it succeeded.
						LLF.setVisibility(View.GONE);
						if(body.optString("code").equals("0"))
						{
							// Keeps the server's page count for the scroll check; if "page" is
							// missing, it falls back to 1 and further loads stop.
							totalpage=body.optInt("page", 1);
							JSONObject result=body.optJSONObject("result");
							JSONArray objdata=result.optJSONArray("data");
							for(int i=0;i<objdata.length();i++)
							{
								JSONObject json=objdata.optJSONObject(i);
								Teachers teacher=new Teachers();
								teacher.setAvg(json.optString("avg"));
								teacher.setCity(json.optString("city"));
								teacher.setCity_code(json.optString("city_code"));
								teacher.setComment_count(json.optString("comment_count"));
								teacher.setLecturer_id(json.optString("lecturer_id"));
								teacher.setLecturer_name(json.optString("lecturer_name"));
								teacher.setLecturer_new_image(json.optString("lecturer_new_image"));
								teacher.setLecturer_sn(json.optString("lecturer_sn"));
								// The image domain is read once from result, and every teacher on
								// the page gets the same value.
								teacher.setPicDomainLc(result.optString("picDomainLc"));
								teacher.setPraise(json.optString("praise"));
								teacher.setProvince_code(json.optString("province_code"));
								teacher.setProvince_name(json.optString("province_name"));
								teacher.setSchool_code(json.optString("school_code"));
								teacher.setSchool_name(json.optString("school_name"));
								teachers.add(teacher);
							}
							// The adapter is created on the first successful reply only; later
							// pages just notify it.
							if(adapter==null)
							{
								adapter=new GalleryAdapter();
								gridView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
							
						}else
						{
							Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
						}
					}else if("getLecturerSchool".equals(method))
					{
						LoadingDialog.DissLoading(this);
						if(body.optString("code").equals("0"))
						{
							// A fresh list on each reply, so the popup shows only the latest
							// query's schools.
							schoolslist=new ArrayList<Schools>();
							JSONArray objdata=body.optJSONArray("result");
							for(int i=0;i<objdata.length();i++)
							{
								JSONObject json=objdata.optJSONObject(i);
								Schools schools=new Schools();
								schools.setCity_id(json.optString("city_id"));
								schools.setCity_name(json.optString("city_name"));
								schools.setId(json.optString("id"));
								schools.setProvince_id(json.optString("province_id"));
								schools.setProvince_name(json.optString("province_name"));
								schools.setSchool(json.optString("school"));
								schoolslist.add(schools);
							}
							showPopupWindow();
						}else
						{
							Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
						}
					}
					
				}							
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		super.notifyDataChanged(object);
	}
	
	class GalleryAdapter extends BaseAdapter
	{
		ViewHolder holder;
		
		@Override
		public int getCount()
		{
			return teachers.size();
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
			// Reuses convertView through the ViewHolder tag. holder is a field, but it is set
			// again on every call before use.
			Teachers teacher=teachers.get(arg0);
			if(arg1==null)
			{
				holder=new ViewHolder();
				arg1=LayoutInflater.from(TeacherMainActivity.this).inflate(R.layout.yuke_teacher_paihang, null);
				holder.iv_image=(ImageView)arg1.findViewById(R.id.iv_image);
				holder.tv_name=(TextView)arg1.findViewById(R.id.tv_name);
				holder.tv_avg=(TextView)arg1.findViewById(R.id.tv_avg);
				holder.tv_comment_count=(TextView)arg1.findViewById(R.id.tv_comment_count);
				holder.tv_praise=(TextView)arg1.findViewById(R.id.tv_praise);
				arg1.setTag(holder);
			}else
			{
				holder=(ViewHolder)arg1.getTag();
			}
			holder.tv_name.setText(teacher.getLecturer_name());
			CaldaDexApplication.imageLoader.displayImage(teacher.getLecturer_new_image(), holder.iv_image, options);
			
			holder.tv_comment_count.setText(teacher.getComment_count()+"");
			holder.tv_avg.setText(teacher.getAvg()+"分");
			holder.tv_praise.setText(teacher.getPraise()+"");
			
			
			return arg1;
		}
		public final class ViewHolder
		{
			public ImageView iv_image;
			public TextView tv_name,tv_avg,tv_comment_count,tv_praise;
		}
	}

	@Override
	protected void rightButton(View btn)
	{
		// INVISIBLE means the panel is closed, because hideButtons leaves it INVISIBLE when it
		// ends.
		if(linear_search.getVisibility()==View.INVISIBLE)
		{
			showButtons(linear_search);
		}else
		{
			hideButtons(linear_search);
		}
	}
	void showButtons(final View v){
	    // Slides the panel down from one panel height above its place into view over 500 ms.
	    Animation anim = new TranslateAnimation(0.0f,0.0f, -v.getHeight(), 0.0f);  
	    anim.setDuration(500);  
	    anim.setAnimationListener(new Animation.AnimationListener(){

	        @Override
	        public void onAnimationStart(Animation animation) {
	            v.setVisibility(View.VISIBLE);
	            linear_search.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {

	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {

	        }
	    });
	    v.startAnimation(anim);

	}
	void hideButtons(final View v){

	    // Sets GONE at the start and INVISIBLE at the end, so the next rightButton call sees
	    // INVISIBLE and opens the panel again.
	    Animation anim = new TranslateAnimation(0.0f, 0.0f,0.0f,-v.getHeight());  

	    anim.setDuration(500);  
	    anim.setAnimationListener(new Animation.AnimationListener(){

	        @Override
	        public void onAnimationStart(Animation animation) {
	        	linear_search.setVisibility(View.GONE);
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	v.setVisibility(View.INVISIBLE);
	        }
	    });
	    v.startAnimation(anim);
	}
	/**
	 * Sends the typed school text under the "getLecturerSchool" tag; a successful reply opens the
	 * school popup.
	 */
	public void searchShcool(View v)
	{
		LoadingDialog.ShowLoading(this);
		ArrayList<Object> key=new ArrayList<Object>();
		key.add("school_name");
		ArrayList<Object> valuse=new ArrayList<Object>();
		valuse.add(ed_school.getText().toString());
		client.getConnect(key, valuse, getActivityKey(), "getLecturerSchool","beautiful/index/getBeautifulLecturer");
	}
	public void search(View v)
	{
		// A search needs either a teacher name or school text, but it sends schoolid, so school
		// text typed without picking from the list, or typed over a picked school, searches by
		// name alone.
		if(ed_teachername.getText().toString().length()>0||ed_school.getText().toString().length()>0)
		{
			// The loading dialog is closed by the reply, through the isReload branch of
			// notifyDataChanged.
			LoadingDialog.ShowLoading(this);
			isReload=true;
			hideButtons(linear_search);
			// A new search asks for page 1, and scroll loads go on from there.
			page=1;
			clientTeacher(page,ed_teachername.getText().toString(),schoolid);
		}else
		{
			Toast.makeText(this, "请输入查询条件!", Toast.LENGTH_LONG).show();
		}
	}
	private void showPopupWindow(){

        // Builds a new list view and adapter on each call, while the PopupWindow itself is created
        // once and reused.
        View view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);
        ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
        
        listView.setCacheColorHint(Color.TRANSPARENT);

        listView.setDivider(null);
        
        listView.setAdapter(new BaseAdapter()
		{
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v=LayoutInflater.from(TeacherMainActivity.this).inflate(R.layout.lay_txt, null);
				
				TextView tv_txt=(TextView)v.findViewById(R.id.tv_txt);
				tv_txt.setText(schoolslist.get(position).getSchool());
				return v;
			}
			
			@Override
			public long getItemId(int position)
			{
				return 0;
			}
			
			@Override
			public Object getItem(int position)
			{
				return null;
			}
			
			@Override
			public int getCount()
			{
				return schoolslist.size();
			}
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				roadListpopupWindow.dismiss();
				ed_school.setText(schoolslist.get(arg2).getSchool());
				schoolid=schoolslist.get(arg2).getId();
			}
		});

        if (roadListpopupWindow == null) {

            roadListpopupWindow = new PopupWindow(this);

            // A semi-transparent black backdrop behind the list.
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            roadListpopupWindow.setBackgroundDrawable(dw);
        }
     
        roadListpopupWindow.setTouchable(true);

        roadListpopupWindow.setOutsideTouchable(true);

        roadListpopupWindow.setContentView(view);

        roadListpopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

        // One third of the screen height, for example 640px on a 1920px screen.
        roadListpopupWindow.setHeight(Utils.getSceenHeight()/3);

        roadListpopupWindow.setAnimationStyle(R.style.popuStyle);

        roadListpopupWindow.setFocusable(true);

        roadListpopupWindow.update();

        // Anchored to iv_search's window and placed at the bottom of the screen.
        roadListpopupWindow.showAtLocation(iv_search, Gravity.BOTTOM, 0, 0);
    }
}
