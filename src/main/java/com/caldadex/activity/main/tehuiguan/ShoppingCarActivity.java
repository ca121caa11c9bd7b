/*
 * Shows the shopping cart, lets the user tick, adjust, delete and check out items, and keeps the
 * local cart table and the server in step. Items first come from the local database via DataBase;
 * a guest sees them directly, while a logged-in user's list is posted to the server with the
 * "addCarts" call and rebuilt from the reply in notifyDataChanged. The inner adapter keeps a
 * position-keyed map of tick states that ShowpriceAndnum and jiesuan read to total or gather the
 * ticked rows. The field type tells the reply handler whether a request was a plain refresh (0) or
 * a checkout (1), so it must be set before addShoppcar is called; a checkout reply opens
 * WriteOrderActivity with the server's goods, prices and default address.
 */
package com.caldadex.activity.main.tehuiguan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Address;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarActivity extends BaseActivity{
	LinearLayout linear_nodata;
	RelativeLayout relative_bottom;
	MyListView listView;
	Button right;
	TextView tv_desc,tv_count;
	ScrollView sv_shoppingcar;
	TextView tv_price;
	/**
	 * Goods from a checkout reply (type 1); they are handed to the order screen and are not shown
	 * in this list.
	 */
	ArrayList<ShoppingCarBean> carBeansTemp=new ArrayList<ShoppingCarBean>();
	/**
	 * Rows the adapter displays; a guest's list is the local table snapshot itself, a logged-in
	 * user's list is filled from the server reply.
	 */
	ArrayList<ShoppingCarBean> carBeans=new ArrayList<ShoppingCarBean>();
	/**
	 * Snapshot of the local cart table taken in loadData.
	 */
	ArrayList<ShoppingCarBean> nativecarBeans=new ArrayList<ShoppingCarBean>();
	//选中的商品
	ArrayList<ShoppingCarBean> selectinfos=null;
	/**
	 * Total price string as sent by the server; it is shown as is, not recomputed locally.
	 */
	String totalPrice="";
	/**
	 * Sums written by the worker thread in ShowpriceAndnum and read by the handler; both are reset
	 * to zero before each run.
	 */
	double total=0;
	int procount=0;
	String skin79_amount="0";	//79会员打的折
	String desc="";
	int type=0;//type 0为默认，1为跳转
	ShoppingCarAdapter carAdapter;
	/**
	 * Sets the layout id that BaseActivity uses, before any lifecycle method runs.
	 */
	public ShoppingCarActivity() {
		activity_LayoutId=R.layout.shoppingcar;
	}
	@Override
	protected void loadData() {
		//判断本地购物车有没有数据
		nativecarBeans=(ArrayList<ShoppingCarBean>) DataBase.searchShoppingCarAll("");
		// An empty cart hides the footer, edit button and notes and shows the empty view;
		// otherwise login state decides whether the local rows are shown directly or first sent to
		// the server.
		if (nativecarBeans.size()==0) {
			relative_bottom.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			tv_desc.setVisibility(View.GONE);
			linear_nodata.setVisibility(View.VISIBLE);
		}else {
			if (CaldaDexApplication.getUsers()==null) {
				// Guests see the local rows directly, so the adapter shares the same list object
				// that the add, minus and delete buttons change.
				carBeans=nativecarBeans;
				carAdapter=new ShoppingCarAdapter(this, carBeans);
				listView.setAdapter(carAdapter);
				listView.setItemsCanFocus(false);
				listView.setDivider(null);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				carAdapter.notifyDataSetChanged();
				ShowpriceAndnum();
			}else {
				// With type 0 the reply appends its goods to carBeans rather than to the checkout
				// list.
				type=0;
				addShoppcar(nativecarBeans,type);
				super.loadData();
			}
		}
	}
	/**
	 * Serializes the given items into a JSON array, one object per item with id, count, item
	 * number, price, picture and name plus an empty description, and posts it with the stored user
	 * value to the "addCarts" method. The reply handler checks the same method name and reads the
	 * field type, so callers set that field before calling.
	 */
	public void addShoppcar(ArrayList<ShoppingCarBean> nativeShoppingCarBeans,int type) {
		LoadingDialog.ShowLoading(this);
		//创建json数组对象是('[]')
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < nativeShoppingCarBeans.size(); i++) {
				//创建json对象是('{}')
				JSONObject response=new JSONObject();
				response.put("goods_id", nativeShoppingCarBeans.get(i).getObjectId());
				response.put("goods_cnt", nativeShoppingCarBeans.get(i).getCount());
				response.put("goods_bn", nativeShoppingCarBeans.get(i).getHuohao());
				response.put("goods_price", nativeShoppingCarBeans.get(i).getObjectPrice());
				response.put("goods_pic", nativeShoppingCarBeans.get(i).getImageUrl());
				response.put("goods_name", nativeShoppingCarBeans.get(i).getObjectName());
				response.put("goods_dsc", "");
				// Index i matches the item's position in the given list, so the array keeps the
				// cart order.
				array.put(i, response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// key and valuse are parallel lists: the n-th key names the n-th value.
		ArrayList<Object> key=new ArrayList<Object>();
		key.add("user");
		key.add("goods_arr");
		ArrayList<Object> valuse=new ArrayList<Object>();
		// The user value is read from shared preferences using the Users class's simple name as
		// both file and key.
		valuse.add( Utils.getFromSP(ShoppingCarActivity.this,Users.class.getSimpleName(), Users.class.getSimpleName()));
		valuse.add(array.toString());
		client.getConnect(key, valuse, getActivityKey(), "addCarts","order/index/index");
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("购物车");
		right=(Button) findViewById(R.id.btn_top_right);
		// The tag "0" means view mode and "1" edit mode; rightButton flips it.
		right.setTag("0");
		right.setText("编辑");
		sv_shoppingcar=(ScrollView) findViewById(R.id.sv_shoppingcar);
		linear_nodata=(LinearLayout) findViewById(R.id.linear_nodata);
		tv_count=(TextView) findViewById(R.id.tv_count);
		relative_bottom=(RelativeLayout) findViewById(R.id.relative_bottom);
		listView=(MyListView) findViewById(R.id.xzhuang_list);
		tv_desc=(TextView) findViewById(R.id.tv_desc);
		tv_price=(TextView) findViewById(R.id.tv_price);
		// The adapter starts with carBeans as it stands here; loadData or a server reply later
		// replaces or refreshes its rows.
		carAdapter=new ShoppingCarAdapter(this, carBeans);
		listView.setAdapter(carAdapter);
		listView.setItemsCanFocus(false);
		listView.setDivider(null);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping anywhere on a row flips its checkbox through the holder stored in the
				// row's tag, then the new state is saved under the row position so totals and
				// checkout see it.
				ShoppingCarAdapter.ViewHolder vHollder = (ShoppingCarAdapter.ViewHolder) view.getTag();
				vHollder.check_shoppingcar.toggle();	
				// 将CheckBox的选中状况记录下来
		        carAdapter.isSelected.put(position, vHollder.check_shoppingcar.isChecked());
				ShowpriceAndnum();
			}
		});
		ShowpriceAndnum();
	}
	/**
	 * Recounts quantity and price over ticked rows only, on a new thread, and hands display back
	 * through handler message 0. Example: ticked rows of 2 × "19.90" and 1 × "10" give procount 3
	 * and total 49.8, shown as "￥49.80". The sums are reset here on the calling thread before the
	 * worker starts adding.
	 */
	public void ShowpriceAndnum() {
		total=0;
		procount=0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ShoppingCarBean> selectinfos=new ArrayList<ShoppingCarBean>();
				//遍历选中的商品，找出来
				for (int i=0;i<carBeans.size();i++) {
					// isSelected is keyed by position, so each index below carBeans.size() needs
					// an entry; init and the delete shift put one at each index.
					if (carAdapter.isSelected.get(i)) {
						selectinfos.add(carBeans.get(i));
					}
				}
				int count=selectinfos.size();
				for (int i=0;i<count;i++) {
					procount+=selectinfos.get(i).getCount();
					// Prices are strings parsed with Double.valueOf, so a price that is not a
					// number throws NumberFormatException on this thread.
					total+=selectinfos.get(i).getCount()*Double.valueOf(selectinfos.get(i).getObjectPrice());
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the activity,
	 * where views can be touched; it also scrolls the cart back to the top.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// "0.00" always prints two decimals, so 39.8 shows as "39.80" and zero as "0.00".
			DecimalFormat df=new DecimalFormat("0.00");
			tv_price.setText("￥"+df.format(total));
			tv_count.setText(procount+"");
			sv_shoppingcar.smoothScrollTo(0, 0);
			super.handleMessage(msg);
		}
	};
	@Override
	protected void rightButton(View btn) {
		// In edit mode (tag "1") every row shows its delete button; leaving it hides them again.
		if (btn.getTag().equals("0")) {
			((Button)btn).setText("完成");
			((Button)btn).setTag("1");
			carAdapter.showDeleteBtn(true);
         }else {
        	 ((Button)btn).setText("编辑");
        	 ((Button)btn).setTag("0");
        	 carAdapter.showDeleteBtn(false);
		}
	}
	/**
	 * Adapter that binds cart rows and owns the tick map; its add, minus and delete buttons write
	 * through to DataBase and to the activity's carBeans list.
	 */
	class ShoppingCarAdapter extends BaseAdapter{
		private Context mContext;
		private List<ShoppingCarBean> mTaskInfos;  
		 public Map<Integer,Boolean> isSelected;
		  /**
		   * Totals over all rows computed by init, ticked or not; notifyDataChanged shows procount
		   * after a refresh.
		   */
		  double proprice=0.00;   
		  int procount=0;  
		  public ShoppingCarAdapter(Context content,List<ShoppingCarBean> taskInfos){
	           this.mContext= content;
	           this.mTaskInfos = taskInfos;  
	           init(taskInfos);
		  }
		  public double getProprice() {
				return proprice;
			}
			public void setProprice(double proprice) {
				this.proprice = proprice;
			}
			public int getProcount() {
				return procount;
			}
			public void setProcount(int procount) {
				this.procount = procount;
			}
		 /**
		  * Replaces the row list, resets every tick to checked and recomputes the totals before
		  * redrawing.
		  */
		 public void shuaxin(List<ShoppingCarBean> taskInfos){
	           this.mTaskInfos = taskInfos;  
	           init(taskInfos);
	           notifyDataSetChanged();
		  }
		List<Object> buttons=new ArrayList<Object>();
		/**
		 * Whether rows show their delete button; set through showDeleteBtn, which redraws.
		 */
		boolean isShow=false;
		public void showDeleteBtn(boolean isShow){
			this.isShow=isShow;
			notifyDataSetChanged();
		}
		/**
		 * Marks every row ticked and sums count and count × price over all rows. Example: rows 2 ×
		 * "5" and 3 × "1.5" give procount 5 and proprice 14.5.
		 */
		private void init(List<ShoppingCarBean> taskInfos){
			 proprice=0;
			 procount=0;
			 isSelected = new HashMap<Integer,Boolean>();  
			  for(int i=0;i<taskInfos.size();i++){
				  isSelected.put(i, true);
				  procount+=taskInfos.get(i).getCount();
				  proprice+=taskInfos.get(i).getCount()*Double.valueOf(taskInfos.get(i).getObjectPrice());
			  }  
			  setProprice(proprice);
			  setProcount(procount);
		}
		@Override
		public int getCount() {
			return mTaskInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * One holder field shared by all rows; getView reassigns it for the row being bound.
		 */
		ViewHolder holder;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows inflate the item layout and cache their views in a holder set as the view's
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShoppingCarActivity.this).inflate(R.layout.shoppingcar_item, null);
				holder.btn_add=(Button) convertView.findViewById(R.id.btn_add);
				holder.btn_jian=(Button) convertView.findViewById(R.id.btn_jian);
				holder.check_shoppingcar=(CheckBox) convertView.findViewById(R.id.check_shoppingcar);
				holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
				holder.tv_proname=(TextView) convertView.findViewById(R.id.tv_proname);
				holder.tv_prono=(TextView) convertView.findViewById(R.id.tv_prono);
				holder.tv_proprice=(TextView) convertView.findViewById(R.id.tv_proprice);
				holder.btn_delete=(Button) convertView.findViewById(R.id.btn_delete);
				holder.linear_desc=(LinearLayout) convertView.findViewById(R.id.linear_desc);
				holder.tv_desc=(TextView) convertView.findViewById(R.id.tv_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 // Row data is read from the activity's carBeans list by position, and the position is
			 // also stored on the delete button and checkbox tags.
			 holder.btn_delete.setTag(position);
			 CaldaDexApplication.imageLoader.displayImage(carBeans.get(position).getImageUrl(), holder.iv_pic, CaldaDexApplication.options);
			if (isShow){
				holder.btn_delete.setVisibility(View.VISIBLE);
			}else {
				holder.btn_delete.setVisibility(View.GONE);
			}
			holder.tv_prono.setText(carBeans.get(position).getHuohao());
			holder.tv_proprice.setText(carBeans.get(position).getObjectPrice());
			holder.tv_proname.setText(carBeans.get(position).getObjectName());
			holder.tv_num.setText(carBeans.get(position).getCount()+"");
			// The checkbox shows the stored tick for this position, so a recycled view does not
			// carry a previous row's state.
			holder. check_shoppingcar.setChecked(isSelected.get(position));
			holder. check_shoppingcar.setTag(position);
			holder.tv_proname.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the product name opens its detail screen with the goods id under
					// "goodsid".
					Intent intent=new Intent(ShoppingCarActivity.this,ProductDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("goodsid", carBeans.get(position).getObjectId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			holder.btn_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds one only when DataBase.isAdd allows it for this goods id; the database,
					// the label and the bean all get the new count, then the totals are
					// recomputed.
					if (DataBase.isAdd(carBeans.get(position).getObjectId())) {
						DataBase.updateProductById(carBeans.get(position).getObjectId(),carBeans.get(position).getCount()+1);
						holder.tv_num.setText((carBeans.get(position).getCount()+1)+"");
						carBeans.get(position).setCount(carBeans.get(position).getCount()+1);
						notifyDataSetChanged();
						ShowpriceAndnum();
					}
				}
			});
			holder.btn_jian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Minus only acts above 1, so this button cannot take a quantity below 1;
					// removing an item goes through delete.
					if (carBeans.get(position).getCount()>1) {
					DataBase.updateProductById(carBeans.get(position).getObjectId(),carBeans.get(position).getCount()-1);
					holder.tv_num.setText((carBeans.get(position).getCount()-1)+"");
					carBeans.get(position).setCount(carBeans.get(position).getCount()-1);
					notifyDataSetChanged();
					ShowpriceAndnum();
					}
				}
			});
			holder.btn_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the item from the local table and from carBeans, then shifts ticks
					// up. Example: ticks {0:T,1:F,2:T} with row 0 deleted leave two rows, and the
					// loop sets 0 to F and 1 to T; key 2 keeps its old value but lies past the
					// end.
					DataBase.deleteProductById(carBeans.get(position).getObjectId());
					holder.tv_num.setText((carBeans.get(position).getCount()-1)+"");
					carBeans.remove(carBeans.get(position));
					// The ticks are kept by position, so the rows below move up with theirs.
					for (int i = position; i < carBeans.size(); i++) {
						isSelected.put(i, isSelected.get(i + 1));
					}
					ShowpriceAndnum();
					notifyDataSetChanged();
					// When the last row goes, the screen switches to the empty view and hides
					// edit, notes and footer.
					if (getCount()==0) {
						linear_nodata.setVisibility(View.VISIBLE);
						right.setVisibility(View.GONE);
						tv_desc.setVisibility(View.GONE);
						relative_bottom.setVisibility(View.GONE);
					}
				}
			});
			return convertView;
		}
		/**
		 * Cached child views of one row.
		 */
		public final class ViewHolder{
			public TextView tv_prono,tv_proprice,tv_proname,tv_num;
			public Button btn_add;
			public Button btn_jian;
			public ImageView iv_pic;
			public CheckBox check_shoppingcar;
			public TextView tv_desc;
			public Button btn_delete;
			public LinearLayout linear_desc;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	public void goShop(View v){
		// Calls the application's finshActivity, opens TeHuiGuanActivity, then runs the back
		// action on this screen.
		CaldaDexApplication.getContext().finshActivity();	//返回后关闭此界面
		startActivity(new Intent(this,TeHuiGuanActivity.class));
		super.onBackPressed();
	}
	/**
	 * Checkout needs a logged-in user whose role is "1"; guests are sent to login and other roles
	 * get a toast. Ticked rows are gathered and posted with type 1 so the reply opens the order
	 * screen; with none ticked a toast asks the user to choose.
	 */
	public void jiesuan(View v) {
		if (CaldaDexApplication.getUsers()==null) {
			startActivity(new Intent(this,LoginActivity.class));
		}else {
			if (CaldaDexApplication.getUsers().getRole().equals("1")) {
				selectinfos=new ArrayList<ShoppingCarBean>();
				for (int i=0;i<carBeans.size();i++) {
					if (carAdapter.isSelected.get(i)) {
						selectinfos.add(carBeans.get(i));
					}
				}
				if (selectinfos!=null&&selectinfos.size()>0) {
					type=1;
					addShoppcar(selectinfos,1);
				}else {
					Toast.makeText(this, "请选择需要购买的宝贝!", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(this, "普通会员才可结算!", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void notifyDataChanged(JSONObject object) {
		// The reply is handled only when LoadingDialog.DissLoading returns true, and only for the
		// "addCarts" method; the "body" field arrives as a JSON string and is parsed again.
		if (LoadingDialog.DissLoading(this)) {
		try {
			JSONObject jsonObject=null;
			JSONObject body=null;
			JSONArray objdata_detel=null;
			JSONArray objdata=null;
			int i;
			JSONObject  json;
			String method="";
				body = new JSONObject(object.optString("body"));
				method = object.optString("method");
				if (body!=null&&"addCarts".equals(method)) {
					// Code "0" is success. On both success and failure, ids listed in "del_arr"
					// are removed from the local table first.
					if (body.optString("code").equals("0")) {
						jsonObject=body.optJSONObject("result");
						objdata_detel=jsonObject.optJSONArray("del_arr");
						if (objdata_detel!=null) {
							for (int j = 0; j < objdata_detel.length(); j++) {
								DataBase.deleteProductById(objdata_detel.optString(j));
							}
						}
						objdata=jsonObject.optJSONArray("goodslist");
						totalPrice=jsonObject.optString("price");
						desc=jsonObject.optString("goods_dsc");
						skin79_amount=jsonObject.optString("skin79_amount");
						if (objdata!=null) {
						// Each goods entry becomes a bean; a refresh (type 0) appends to carBeans,
						// a checkout (type 1) fills the cleared carBeansTemp.
						carBeansTemp.clear();
						for ( i = 0; i < objdata.length(); i++) {
							json=objdata.optJSONObject(i);
							ShoppingCarBean shoppingCarBean=new ShoppingCarBean();
							// goods_cnt must be an integer string, as Integer.valueOf throws
							// otherwise.
							shoppingCarBean.setCount(Integer.valueOf(json.optString("goods_cnt")));
							shoppingCarBean.setHuohao(json.optString("goods_bn"));
							shoppingCarBean.setImageUrl(json.optString("goods_pic"));
							shoppingCarBean.setObjectId(json.optString("goods_id"));
							shoppingCarBean.setObjectName(json.optString("goods_name"));
							shoppingCarBean.setObjectPrice(json.optString("goods_price"));
							shoppingCarBean.setZhekouInfo("");
							if (type==0) {
								carBeans.add(shoppingCarBean);
							}else {
								carBeansTemp.add(shoppingCarBean);
							}
						}
						
						// The notes string loses its last character, is split on commas and
						// numbered, and the final newline is cut. Example: "A,B," becomes "1)
						// A\n2) B".
						String descStr="";
						if (!TextUtils.isEmpty(desc)) {
							String[] desctxt=desc.substring(0, desc.length()-1).split(",");
							for(i=0;i<desctxt.length;i++){
								descStr+=(i+1)+") "+desctxt[i]+"\n";
							}
							tv_desc.setVisibility(View.VISIBLE);
							tv_desc.setText(descStr.substring(0, descStr.lastIndexOf("\n")));
						}else {
							tv_desc.setVisibility(View.GONE);
						}
						// The count from carBeansTemp is what a checkout shows; after a refresh
						// the count is set again from the adapter further down.
						int num=0;
						for (i = 0; i < carBeansTemp.size(); i++) {
							num+=carBeansTemp.get(i).getCount();
						}
						tv_count.setText(num+"");
						tv_price.setText("￥"+totalPrice);
						
						if (!TextUtils.isEmpty(body.optString("message"))) {
							Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
						}
						// Only the checkout path resets type to 0 here and leaves the method
						// early, so the base notifyDataChanged is not called on that path.
						if (type==1) {											//结算
							type=0;
							JSONArray default_address=jsonObject.getJSONArray("default_address");
							Address address=new Address();
							// Each address entry overwrites the same Address, so the last entry's
							// fields remain; with none, an empty Address is passed on.
							if (default_address!=null&&default_address.length()>0) {
								for ( i = 0; i < default_address.length(); i++) {
									json=default_address.optJSONObject(i);
									address.setAddress(json.optString("address"));
									address.setAddressid(json.optString("addressid"));
									address.setArea(json.optString("area"));
									address.setCity(json.optString("city"));
									address.setConsignee(json.optString("consignee"));
									address.setPhone(json.optString("phone"));
									address.setProvinve(json.optString("provinve"));
									address.setProvince_id(json.optString("province_id"));
									address.setCity_id(json.optString("city_id"));
									address.setArea_id(json.optString("area_id"));
								}
							}
							// The order screen gets the server's goods, notes, total, member
							// discount and address.
							Intent intent=new Intent(this,WriteOrderActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("shoppingcars", carBeansTemp);
							bundle.putString("desc", desc);
							bundle.putString("total_amount", totalPrice);
							bundle.putString("skin79_amount", skin79_amount);
							bundle.putSerializable("Address", address);
							intent.putExtras(bundle);
							startActivity(intent);
							return;
						}else {
							// shuaxin re-ticks every row and recomputes the adapter totals from
							// the refreshed list.
							carAdapter.shuaxin(carBeans);
						}
						}
						// The price shown is the server's total string, not the local sum.
						tv_count.setText(carAdapter.getProcount()+"");
						tv_price.setText("￥"+totalPrice);
					}else {
						// A failed checkout returns type to 0 so the next reply is treated as a
						// refresh.
						if (type==1) {
							type=0;
						}
						jsonObject=body.optJSONObject("result");
						objdata_detel=jsonObject!=null?jsonObject.optJSONArray("del_arr"):null;
						if (objdata_detel!=null) {
							for (int j = 0; j < objdata_detel.length(); j++) {
								DataBase.deleteProductById(objdata_detel.optString(j));
							}
						}
						// The message is split on commas and shown one part per line in the popup.
						String[] error=body.optString("message").split(",");
						String lines="";
						if(error!=null&&error.length>0){
							for(i=0;i<error.length;i++){
								lines+=error[i]+"\n";
							}
							showPopupWindow(contentView, lines);		
						}else {
							showPopupWindow(contentView, body.optString("message"));
						}
					}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}
	}
	/**
	 * Shows a message in a full-screen popup whose two buttons both dismiss it. One PopupWindow is
	 * built on first use with a transparent background and reused; each call swaps in a freshly
	 * inflated content view.
	 */
	private void showPopupWindow(View parent,String message) {
		View view = LayoutInflater.from(this).inflate(R.layout.popyaoyiyao, null);
		TextView tv_content=(TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(message);
		Button but_sure = (Button) view.findViewById(R.id.but_sure);
		but_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roadListpopupWindow.dismiss();
			}
		});
		Button bt_exit=(Button) view.findViewById(R.id.but_close);
		bt_exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				roadListpopupWindow.dismiss();
			}
		});
		if (roadListpopupWindow==null) {
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(view);
		// The popup fills the screen.
		roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		roadListpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		roadListpopupWindow.setAnimationStyle(R.style.AnimationPreview);
		
		roadListpopupWindow.setFocusable(true);
		roadListpopupWindow.update();
		// Shown over the given parent view, centred vertically, with no offset.
		roadListpopupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
	}
	/**
	 * Created lazily in showPopupWindow and kept for later messages.
	 */
	PopupWindow roadListpopupWindow;
}
