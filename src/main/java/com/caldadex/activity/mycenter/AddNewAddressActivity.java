/*
 * Form for creating or editing a delivery address, with province, city and area picked from one
 * flat region list whose entries link to their parent by pid. initView reads the passed Address,
 * then takes the region list from the application cache or asks the handler to fetch it, and fills
 * the form when the Address has an id. The three picker methods filter the region list by the
 * currently chosen parent id. saveNewAdd validates the form and posts either an add or an update,
 * and notifyDataChanged handles the region and save replies.
 */
package com.caldadex.activity.mycenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Address;
import com.caldadex.activity.mode.Citys;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加新地址
 * 
 */
public class AddNewAddressActivity extends BaseActivity {
	EditText ed_name,ed_phone,ed_address,ed_zipcode;
	Button btn_province,btn_city,btn_area;
	Animation shake;
	/**
	 * Flat list of every region: provinces have pid "0", cities point at a province id and areas
	 * point at a city id.
	 */
	ArrayList<Citys> lists=new ArrayList<Citys>();
	ArrayList<Citys> province=new ArrayList<Citys>();
	ArrayList<Citys> city=new ArrayList<Citys>();
	ArrayList<Citys> area=new ArrayList<Citys>();
	/**
	 * Chosen region ids and the id of the address being edited. An empty string means not chosen,
	 * which is what the pickers and saveNewAdd test for.
	 */
	String provinceid="",cityid="",areaid="",addressid="";
	Address address=null;
	{
		activity_LayoutId=R.layout.mycenter_address_add;
	}
	
	@Override
	protected void initView() {
		super.initView();
		Intent intent=getIntent();
		address=(Address) intent.getExtras().getSerializable("address");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake); 
		// Reuses the application-wide region list when it is non-empty; otherwise message 0
		// requests it from the server. Either message is handled only after initView returns,
		// because sendEmptyMessage queues it.
		if(CaldaDexApplication.getListCitys()!=null && CaldaDexApplication.getListCitys().size()>0){
			lists=CaldaDexApplication.getListCitys();
			handler.sendEmptyMessage(1);
		}else{
			handler.sendEmptyMessage(0);
		}
		ed_name=(EditText) this.findViewById(R.id.ed_name);
		ed_phone=(EditText) this.findViewById(R.id.ed_phone);
		ed_address=(EditText) this.findViewById(R.id.ed_address);
		ed_zipcode=(EditText) this.findViewById(R.id.ed_zipcode);
		btn_province=(Button) this.findViewById(R.id.btn_province);
		btn_city=(Button) this.findViewById(R.id.btn_city);
		btn_area=(Button) this.findViewById(R.id.btn_area);
		// Edit mode needs an Address with a non-empty addressid. An Address with an empty id, such
		// as the blank one the list's add button passes, leaves the form empty in add mode.
		if(address!=null && !TextUtils.isEmpty(address.getAddressid())){
			setTitleText("编辑地址");
			provinceid=address.getProvince_id();
			cityid=address.getCity_id();
			areaid=address.getArea_id();
			addressid=address.getAddressid();
			ed_name.setText(address.getConsignee());
			ed_phone.setText(address.getPhone());
			ed_address.setText(address.getAddress());
			ed_zipcode.setText(address.getZipcode());
			btn_province.setText(address.getProvinve());
			btn_city.setText(address.getCity());
			btn_area.setText(address.getArea());
		}else{
			setTitleText("添加地址");
		}
		
	}
	/**
	 * Province choices are rebuilt on each call from entries whose pid is "0", so while the list
	 * is still loading the dialog is empty.
	 */
	public void province(View v){
		province.clear();
		for(int i=0;i<lists.size();i++){
			if(lists.get(i).getPid().equals("0")){
				province.add(lists.get(i));
			}
		}
		String[] provinceS=new String[province.size()];
			for(int j=0;j<province.size();j++){
				provinceS[j]=province.get(j).getRegion_name();	
			}
			  new AlertDialog.Builder(this) 
		      .setTitle("请选择类型")
		      .setItems(provinceS, new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	// A new province invalidates the earlier city and area, so both ids and labels
		        	// are cleared.
		        	provinceid=province.get(which).getId();
		        	btn_province.setText(province.get(which).getRegion_name());
		        	cityid="";
		        	btn_city.setText("");
		        	areaid="";
		        	btn_area.setText("");
		          dialog.dismiss();
		        }
		      })
		      .show();
		
	}
	public void city(View v){
		// Cities are listed only once a province is chosen; otherwise the province button shakes.
		if(!provinceid.equals("")){
		city.clear();
		for(int i=0;i<lists.size();i++){
			if(lists.get(i).getPid().equals(provinceid)){
				city.add(lists.get(i));
			}
		}
		String[] cityS=new String[city.size()];
			for(int j=0;j<city.size();j++){
				cityS[j]=city.get(j).getRegion_name();	
			}
			  new AlertDialog.Builder(this) 
		      .setTitle("请选择类型")
		      .setItems(cityS, new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	cityid=city.get(which).getId();
		        	btn_city.setText(city.get(which).getRegion_name());
		        	// The old area belonged to the previous city, so it is cleared.
		        	areaid="";
		        	btn_area.setText("");
		          dialog.dismiss();
		        }
		      })
		      .show();
		}else{
			btn_province.startAnimation(shake);
		}
	}
	public void area(View v){
		// Shakes the first missing parent, province before city, instead of showing an empty list.
		if(provinceid.equals("")){
			btn_province.startAnimation(shake);
		}else if(cityid.equals("")){
			btn_city.startAnimation(shake);
		}else{
		area.clear();
		for(int i=0;i<lists.size();i++){
			if(lists.get(i).getPid().equals(cityid)){
				area.add(lists.get(i));
			}
		}
		String[] cityS=new String[area.size()];
			for(int j=0;j<area.size();j++){
				cityS[j]=area.get(j).getRegion_name();	
			}
			  new AlertDialog.Builder(this) 
		      .setTitle("请选择类型")
		      .setItems(cityS, new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	areaid=area.get(which).getId();
		        	btn_area.setText(area.get(which).getRegion_name());
		          dialog.dismiss();
		        }
		      })
		      .show();
		  }
	}

    public void saveNewAdd(View v){
    	// Checks run in screen order and only the first failing field shakes. Zipcode is never
    	// checked and may be sent empty.
    	if(ed_name.getText().toString().length()==0){
    		ed_name.startAnimation(shake);
    	}else if(ed_phone.getText().toString().length()==0){
    		ed_phone.startAnimation(shake);
    	}else if(provinceid.equals("")){
			btn_province.startAnimation(shake);
		}else if(cityid.equals("")){
			btn_city.startAnimation(shake);
		}else if(areaid.equals("")){
			btn_area.startAnimation(shake);
		}else if(ed_address.getText().toString().length()==0 || Utils.isNumeric(ed_address.getText().toString())){
    		ed_address.startAnimation(shake);
    	}else{
    		LoadingDialog.ShowLoading(this);
    		// key and valuse are parallel lists matched by index, so addressid goes into both or
    		// neither. An edit sends nine pairs and a new address sends eight.
    		ArrayList<Object> key=new ArrayList<Object>();
    		key.add("user");
    		if(!TextUtils.isEmpty(addressid))
    		key.add("addressid");
    		key.add("consignee");
    		key.add("phone");
    		// The provinve, city and area keys carry region ids, not names.
    		key.add("provinve");
    		key.add("city");
    		key.add("area");
    		key.add("address");
    		key.add("zipcode");
    		ArrayList<Object> valuse=new ArrayList<Object>();
    		// The user value comes from Utils.getFromSP, keyed by the Users class's simple name.
    		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
    		if(!TextUtils.isEmpty(addressid))
    		valuse.add(addressid);
    		valuse.add(ed_name.getText().toString());
    		valuse.add(ed_phone.getText().toString());
    		valuse.add(provinceid);
    		valuse.add(cityid);
    		valuse.add(areaid);
    		valuse.add(ed_address.getText().toString());
    		valuse.add(ed_zipcode.getText().toString());
    		// An existing id selects the update call saveAddressById; otherwise saveAddress
    		// creates a new entry. The reply returns through notifyDataChanged under the same
    		// method name.
    		if(!TextUtils.isEmpty(addressid))
    		client.getConnect(key, valuse, getActivityKey(), "saveAddressById", "cas/index/login");
    		else
    		client.getConnect(key, valuse, getActivityKey(), "saveAddress", "cas/index/login");	
    	}

    }
    Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message 0 fetches the region list from the server. Message 1 is sent when the cached
			// list is used and only hides the full-screen progress view.
			switch (msg.what) {

			case  0:
				client.getConnect(null, null, getActivityKey(), "getAreaList", "cas/index/login");
				break;

			case  1:
				cancelFullProgressView();
				break;
			}
				
			
			super.handleMessage(msg);
		}

	  };
		@Override
		public void notifyDataChanged(JSONObject object) {
			JSONObject body;
			try {
				body = new JSONObject(object.optString("body"));
				String method =object.optString("method");
				// Region entries are appended to lists, which starts empty here because message 0
				// is sent only when there is no cache.
				if("getAreaList".equals(method)){
					if (body != null && body.optString("code").equals("0")) {
						JSONArray objdata=body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json=objdata.optJSONObject(i);
							Citys c=new Citys();
							c.setRegion_name(json.optString("region_name"));
							c.setId(json.optString("id"));
							c.setPid(json.optString("pid"));
							lists.add(c);		
						}
						// The filled list is stored locally and in the application off the main
						// thread, so later screens read the cache instead of fetching again.
						new Thread(new Runnable(){
							public void run(){
								Utils.saveDataToLocate(getApplicationContext(), Citys.class.getSimpleName(), lists);
								CaldaDexApplication.setListCitys(lists);
							}
						}).start();

					  }
				}
				
				 else if("saveAddress".equals(method)){
					 LoadingDialog.DissLoading(this);
					if(body!=null){
						// Code "0" means success: result 200 tells the caller to reload its list,
						// and then the screen closes. Any other code only shows the server message
						// and keeps the form open.
						if(body.optString("code").equals("0")){
							Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
							  setResult(200);
							  super.onBackPressed();
						}else{
							Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
						}

						}
				 }
				 else if("saveAddressById".equals(method)){
					 // Update replies are handled the same way as new-address replies.
					 LoadingDialog.DissLoading(this);
						if(body!=null){
							if(body.optString("code").equals("0")){
								Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
								  setResult(200);
								  super.onBackPressed();
							}else{
								Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
							}

							}
					 }
			} catch (JSONException e) {
				e.printStackTrace();
				// A save reply that is not JSON still ends the wait, with the message of a failed request.
				if (LoadingDialog.DissLoading(this)) {
					Toast.makeText(this, "亲，您的网络有点问题，请重试", Toast.LENGTH_LONG).show();
				}
			}
			super.notifyDataChanged(object);
		}
    
}
