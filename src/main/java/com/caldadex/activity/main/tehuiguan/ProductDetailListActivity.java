/*
 * Loads the detail pictures of one goods item and shows them as one HTML page in a WebView, or as
 * list rows as a fallback. loadData sends "g_id" and "page" as request "getGoodsInfo".
 * notifyDataChanged reads the "result" array of picture URLs; when it is present, it hands the
 * array to addJS and returns before any paging or base-class handling. Otherwise the parsed list
 * goes through the inherited adapter path, whose rows show each picture at screen width and 100 px
 * tall.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.GoodsDeatil;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情图片 Activity
 */
public class ProductDetailListActivity extends BaseListActivity<GoodsDeatil> {
	
	public ProductDetailListActivity() {
		this.activity_LayoutId = R.layout.product_detail_list;
	}

	@Override
	protected void initView() {
		super.initView();
		this.setTitleText("商品详情");
	}
	
	/**
	 * Called directly from notifyDataChanged. The page is built on the next layout pass of ly_map,
	 * and the listener removes itself first so it runs only once. Each URL becomes an IMG tag at
	 * full width and 100 px height, followed by an "<r>" tag, and the whole string is loaded with
	 * an empty base URL.
	 */
	@JavascriptInterface
	public void addJS(final ArrayList<GoodsDeatil> lists){
		final   WebView webView = (WebView) findViewById(R.id.webView1);
        final LinearLayout ly_map = (LinearLayout) findViewById(R.id.ly_map);
        ViewTreeObserver observer = ly_map.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ly_map.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int h = 100;
                
                StringBuilder stringBuilder = new StringBuilder();  
                stringBuilder.append("<HTML>");  
               
                    String bn = null;
                    for (int i = 0; i < lists.size(); i++) {
                        bn = lists.get(i).getBn();
                        stringBuilder.append("<IMG src=\"");
                        stringBuilder.append(bn);
                        stringBuilder.append("\"");
                        // Each attribute starts with a space, so it is not read as part of the one
                        // before it.
                        stringBuilder.append(" width=100%");
                        stringBuilder.append(" height=");
                        stringBuilder.append(h);
                        stringBuilder.append("/>");
                        stringBuilder.append("<r>");
                    }
            
                webView.loadDataWithBaseURL("", stringBuilder.toString(), "text/html", "utf-8", null);
                webView.setSaveEnabled(true);
            }
        
        });
	}

	
	@Override
	public void notifyDataChanged(JSONObject object) {
	  
		int totalpage = 1;
		ArrayList<GoodsDeatil> lists = new ArrayList<GoodsDeatil>();
		// The dialog opened in loadData is closed before parsing, so it goes away whether the
		// reply succeeds or fails.
		LoadingDialog.DissLoading(this);
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("getGoodsInfo".equals(method)){
				if (body != null && body.optString("code").equals("0")) {
					totalpage = body.optInt("page", 1);
					JSONArray objdata = body.optJSONArray("result");

					if(objdata  != null) {
					for (int j = 0; j < objdata.length(); j++) {
						GoodsDeatil goodsDeatil = new GoodsDeatil();
						// If getString throws, the catch sends the reply down the fallback path
						// below.
						goodsDeatil.setBn(objdata.getString(j));
						lists.add(goodsDeatil);
					}
					addJS(lists);
					return;
					}
					
				} 
			}
	    
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when the method differs, the code is not "0", "result" is missing or parsing
		// failed. The list then holds only the pictures parsed before any exception, if any.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);
		if (adapter.getCurrenPage() <= adapter.getSumPage()) {
			loadingMoreComplete = true;
		} else {
			loadingMoreComplete = false;
		}

		adapter.notifyDataChanged(lists);
		super.notifyDataChanged(object);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen progress view is dropped right after setup; loadData shows LoadingDialog
		// instead.
		cancelFullProgressView();
	}
	
	@Override
	protected void loadData() {
		LoadingDialog.ShowLoading(this);
		 Intent intent = getIntent(); 
		
		String goodsid = intent.getExtras().getString("goodsid");
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("g_id");
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(goodsid);
		// The current page goes out with the goods id, paired by position with the keys above.
		valuse.add(page);
		client.getConnect(key, valuse,
				this.getActivityKey(), "getGoodsInfo",
				"goods/index/index");
		super.loadData();
	}
	
	@Override
	protected void rightButton(View btn) {
		// The right title button runs the inherited left-button handler.
		super.leftButton(btn);
	}

	@Override
	protected BaseListAdapter<GoodsDeatil> getAdapter() {
		return new CommunityAdapter(this);
	}
	
	class CommunityAdapter extends BaseListAdapter<GoodsDeatil> {
		
		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.product_detail_list_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		@Override
		protected void setViewContent(View convertView,final GoodsDeatil object,int position, Object viewHold) {
			final  ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			// Each row picture is as wide as the screen and 100 px tall, the same height addJS
			// uses.
			LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(Utils.getSceenWidth(), 100);
			iv_pic.setLayoutParams(imgvwDimens);
			CaldaDexApplication.imageLoader.displayImage(object.getBn(), iv_pic);
		
		}

	
		
	}

	
	
	

}
