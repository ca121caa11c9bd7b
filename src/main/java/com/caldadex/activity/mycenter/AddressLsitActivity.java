/*
 * Paged list of the user's saved addresses, used either to manage them or to pick one. With
 * addressform "my", tapping a row toggles edit and delete buttons for that row; any other value
 * returns the tapped Address to the caller with result 200. loadData and onActivityResult request
 * pages from the server, and notifyDataChanged parses list and delete replies, feeds the adapter
 * and updates paging. The add and edit buttons open AddNewAddressActivity with request code 200,
 * and a 200 result from it reloads the list from page 1.
 */
package com.caldadex.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Address;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址列表
 * 
 */
public class AddressLsitActivity extends BaseListActivity<Address> {

	{
		activity_LayoutId = R.layout.mycenter_address;
	}
	/**
	 * Row whose edit and delete buttons are shown, or -1 for none. The adapter compares it with
	 * each position, and the delete reply removes this row.
	 */
	int selectPosition=-1;
	/**
	 * Id of the address whose delete request was last sent.
	 */
	String addressid="";
	/**
	 * Mode read from the "addressform" extra; initView needs the extras to carry it.
	 */
	String addressform="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("常用地址");
		addressform=getIntent().getExtras().getString("addressform");
		Button btn_top_right=(Button) this.findViewById(R.id.btn_top_right);
		btn_top_right.setText("新增");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           @Override
	           public void onItemClick(AdapterView<?> parent, View view, int position,
	                   long id) {
	        	   // Taps are ignored while the adapter is empty.
	        	   if(adapter.getCount()>0){
	               if(addressform.equals("my")){
		        	   LinearLayout linear_edit= (LinearLayout) view.findViewById(R.id.linear_edit);
		        	   // Tapping the open row hides it directly. Tapping another row records it
		        	   // and invalidates the list, so setViewContent opens only that row and
		        	   // closes the rest.
		        	   if(linear_edit.getVisibility()==View.VISIBLE){
		        		   linear_edit.setVisibility(View.GONE);
		        		   selectPosition=-1;
		        	   }else{
		        		   selectPosition=position;
		        		   adapter.notifyDataSetInvalidated();//刷新
		        	   }
	               }else{
	            	   // Picker mode hands back the tapped Address under the key "Address" and
	            	   // closes.
	            	   Intent intent=new Intent();
	            	   Bundle budnel=new Bundle();
	            	   budnel.putSerializable("Address", adapter.getItem(position));
	            	   intent.putExtras(budnel);
	            	   setResult(200, intent);
	            	   finish();
	               }
	        	   }
	           }


	       });
	}
	@Override
	protected void rightButton(View btn) {
		Intent mIntent = new Intent(this, AddNewAddressActivity.class);
		Bundle bundle = new Bundle();
		// A blank Address carries no addressid, so the form opens in add mode.
		bundle.putSerializable("address", new Address());	
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, 200);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful save from the form triggers a reload: the list is cleared and page 1
		// is requested again, and the reply then advances page.
		if(requestCode==200 && resultCode==200){
			adapter.clear();
			page=1;
			ArrayList<Object> key=new ArrayList<Object>();
			key.add("user");
			key.add("page");
			ArrayList<Object> valuse=new ArrayList<Object>();
			valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
			valuse.add(page);
			client.getConnect(key, valuse, getActivityKey(), "casAddressList", "cas/index/login");
		}
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void loadData() {
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("page");
		 ArrayList<Object> valuse = new ArrayList<Object>();
		 valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
		 valuse.add(page);
		client.getConnect(key, valuse, getActivityKey(), "casAddressList", "cas/index/login");
		super.loadData();
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		JSONObject body;
		// Stays empty for every reply except a successful list page, so a delete reply passes an
		// empty list to the adapter.
		ArrayList<Address> lists = new ArrayList<Address>();
		int totalpage = 1;
		try {
			body = new JSONObject(object.optString("body"));
			String method  = object.optString("method");
		if("casAddressList".equals(method)){
			if (body != null && body.optString("code").equals("0")) {
			  // Page total from the reply, or 1 when it is absent.
			  totalpage = body.optInt("page", 1);
			  JSONArray objdata=body.optJSONArray("result");
			  for (int i = 0; i < objdata.length(); i++) {
				  JSONObject json=objdata.optJSONObject(i);
					Address address=new Address();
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
					address.setZipcode(json.optString("zip"));
					lists.add(address);
			}			
			  
		    }
		}
		// On success, the row at selectPosition, whose delete button was tapped, is removed
		// locally without reloading.
		if("delAddressByid".equals(method)){
			LoadingDialog.DissLoading(this);
			if (body != null && body.optString("code").equals("0")) {
				adapter.removeItemByIndex(selectPosition);
				adapter.notifyDataSetChanged();	
				Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
			}
	}
		} catch (JSONException e) {

			e.printStackTrace();
			// A reply that is not JSON still ends the wait, with the message of a failed request.
			if (LoadingDialog.DissLoading(this)) {
				Toast.makeText(this, "亲，您的网络有点问题，请重试", Toast.LENGTH_LONG).show();
			}
		}
		// Only the list's own reply moves the page counter. Example: after
		// page 3 of 3, currentPage is 3 and the next call is for 4; loading more stops once
		// currentPage is greater than the page total.
		if("casAddressList".equals(object.optString("method"))){
			adapter.setCurrenPage(page++);
			adapter.setSumPage(totalpage);
			if(adapter.getCurrenPage()<=adapter.getSumPage()){
				loadingMoreComplete=true;
			}else{
				loadingMoreComplete=false;
			}
		}
		adapter.notifyDataChanged(lists);
		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<Address> getAdapter() {
		return new CommunityAdapter(this);
	}

	class CommunityAdapter extends BaseListAdapter<Address> {
		public CommunityAdapter(Activity act) {
			super(act, R.layout.mycenter_address_item);
		}
		@Override
		protected Object setupViewHold(View convertView) {
			
			// No holder is kept; setViewContent looks up its views on each bind.
			return null;
		}
		@Override
		protected void setViewContent(View view, Address object,final int position, Object viewHold) {
			LinearLayout linear_edit= (LinearLayout) view.findViewById(R.id.linear_edit);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			TextView tv_address=(TextView) view.findViewById(R.id.tv_address);
			tv_name.setText(object.getConsignee()+"("+object.getPhone()+")");
			tv_address.setText(object.getProvinve()+object.getCity()+object.getArea()+object.getAddress());
			Button btn_edit= (Button) view.findViewById(R.id.btn_edit);
			Button btn_delete= (Button) view.findViewById(R.id.btn_delete);
			// Only the selected row gets visible buttons and listeners. The position captured by
			// the listeners picks which address to edit or delete.
			if(selectPosition==position){
				btn_edit.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.VISIBLE);
				linear_edit.setVisibility(View.VISIBLE);
				btn_edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Edit passes the row's Address, whose addressid puts the form in edit
						// mode; a 200 result reloads the list.
						startActivityForResult(new Intent(AddressLsitActivity.this,AddNewAddressActivity.class).putExtra("address", adapter.getItem(position)),200);

					}
				});
				btn_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LoadingDialog.ShowLoading(AddressLsitActivity.this);
						// The delete reply comes back to notifyDataChanged under the method name
						// delAddressByid.
						addressid=adapter.getItem(position).getAddressid();
						ArrayList<Object> key = new ArrayList<Object>();
						key.add("user");
						key.add("addid");
						 ArrayList<Object> valuse = new ArrayList<Object>();
						 valuse.add(Utils.getFromSP(AddressLsitActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
						 valuse.add(addressid);
						client.getConnect(key, valuse, getActivityKey(), "delAddressByid", "cas/index/login");
					}
				});
			}else{
				linear_edit.setVisibility(View.GONE);
				btn_edit.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
			}
		}			
	}
}
