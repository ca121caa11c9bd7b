/*
 * Shows a payment page in a WebView and turns its result into navigation. initView reads the page
 * address from the call_bill_url extra, sets up the view and loads the page behind a loading
 * dialog. The WebViewClient checks each URL that is about to load or has finished loading against
 * the error and success result addresses. Either result shows a toast, calls finshActivity on the
 * application, opens MyOrderListActivity with formType 2 for failure or 3 for success, and closes
 * this screen. The isShow flag is shared by onPageFinished and the JavaScript bridge, so the
 * loading dialog is dismissed only once, by whichever runs first.
 */
package com.caldadex.activity.main.tehuiguan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mycenter.MyOrderListActivity;

/**
 * Class-level suppression of the JavaScript interface lint check; the WebView here loads a payment
 * page whose result is detected by URL; the page's bridge object only closes the loading dialog.
 */
@SuppressLint("JavascriptInterface")
public class KuaiQianPayActivity extends BaseActivity {

	WebView webView;
	
	String pay_url="";
	
	/**
	 * True until the loading dialog has been dismissed; the first page finish or bridge call sets
	 * it false so later pages do not dismiss it again.
	 */
	boolean isShow=true;
    
    public KuaiQianPayActivity() {
    	activity_LayoutId = R.layout.kuaiqian_pay;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		cancelFullProgressView();
    }
    
    @Override
    protected void initView() {
    	super.initView();
    	setTitleText("快钱支付");
    	
    	LoadingDialog.ShowLoading(KuaiQianPayActivity.this);
    	
    	// getExtras() is read directly, so this screen must be started with extras;
    	// MakeSureOrderActivity puts call_bill_url only for ship_type 2 with pay_type 2.
    	pay_url=getIntent().getExtras().getString("call_bill_url");
    	
    	webView=(WebView)findViewById(R.id.webview);
    	
    	webView.getSettings().setDefaultTextEncodingName("UTF-8");
    	webView.getSettings().setAllowFileAccess(true);
    	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.setWebChromeClient(new WebChromeClient() {  
			@Override  
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
				// Page alerts are shown as a native dialog that cannot be cancelled. Returning
				// true tells the WebView the alert is handled, and the page stays blocked until
				// result.confirm() runs from the ok button.
				AlertDialog.Builder builder = new AlertDialog.Builder(KuaiQianPayActivity.this)  
				.setTitle("标题")  
				.setMessage(message)  
				.setPositiveButton("ok", new AlertDialog.OnClickListener() {  
		             public void onClick(DialogInterface dialog, int which) {  
		                  result.confirm();  
		             }  
		        });  
				builder.setCancelable(false);  
				builder.create();  
				builder.show();  
				
				return true;  
			}  
		});
    	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
    	webView.setWebViewClient(new WebViewClient() {
    		
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			// Every URL is reported as handled, so the result URLs are not loaded as well and
    			// onPageFinished does not report them a second time.
    			boolean result = true;
    			System.out.println("shouldOverrideUrlLoading---->"+url);
    			// Result URLs are matched by substring, so a URL that contains the error address
    			// with more parameters after it still counts as a failure.
    			if (url.indexOf("http://www.storefront.example/?mb_s=error") != -1) {
    				Toast.makeText(KuaiQianPayActivity.this, "支付失败!", Toast.LENGTH_LONG).show();
    				CaldaDexApplication.getApplication().finshActivity();
    				startActivity(new Intent(CaldaDexApplication.getContext(),
    						MyOrderListActivity.class).putExtra("formType", "2"));
    				finish();
    			} else if(url.indexOf("http://www.storefront.example/?mb_s=succ") != -1){
    				Toast.makeText(KuaiQianPayActivity.this, "支付成功!", Toast.LENGTH_LONG).show();
    				CaldaDexApplication.getApplication().finshActivity();
    				startActivity(new Intent(CaldaDexApplication.getContext(),
    						MyOrderListActivity.class).putExtra("formType", "3"));
    				finish();
    			}else {
    				// Any other URL is loaded in this same WebView instead of being handed to
    				// another app.
    				view.loadUrl(url);
    				result = true;
    			}
    			return result;
    		}
    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			super.onPageStarted(view, url, favicon);
    		}
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			System.out.println("onPageFinished---->"+url);
    			// The first finished page dismisses the loading dialog; redirects and later pages
    			// skip this because isShow is then false.
    			if(isShow){
    				LoadingDialog.DissLoading(KuaiQianPayActivity.this);
    	    		isShow=false;
    			}
    			
    			// These are the same result checks as in shouldOverrideUrlLoading, for result
    			// pages that finish without passing through it, such as pages started by loadUrl.
    			if (url.indexOf("http://www.storefront.example/?mb_s=error") != -1) {
    				Toast.makeText(KuaiQianPayActivity.this, "支付失败!", Toast.LENGTH_LONG).show();
    				CaldaDexApplication.getApplication().finshActivity();
    				startActivity(new Intent(CaldaDexApplication.getContext(),
    						MyOrderListActivity.class).putExtra("formType", "2"));
					finish();
    			}else if (url.indexOf("http://www.storefront.example/?mb_s=succ") != -1) {
    				Toast.makeText(KuaiQianPayActivity.this, "支付成功!", Toast.LENGTH_LONG).show();
    				CaldaDexApplication.getApplication().finshActivity();
    				startActivity(new Intent(CaldaDexApplication.getContext(),
    						MyOrderListActivity.class).putExtra("formType", "3"));
					finish();
    			} else {
    				super.onPageFinished(view, url);
    			}
    		}
    		@Override
    		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    			// Any SSL error cancels that load instead of proceeding with it.
    			handler.cancel();
    		}
    	});
    	
    	// Exposed to page scripts as local_obj; the bridge has an effect only if the page calls
    	// local_obj.showSource.
    	webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
    	webView.loadUrl(pay_url);    	
    	
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Removes the WebView database files with these names when the screen is destroyed.
    	deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }
    
    /**
     * Bridge object. showSource ignores its html argument and only dismisses the loading dialog if
     * onPageFinished has not already done so; the WebView calls it on a background thread.
     */
    final class InJavaScriptLocalObj {  
        @JavascriptInterface
        public void showSource(String html) { 
        	if(isShow){
        		LoadingDialog.DissLoading(KuaiQianPayActivity.this);
        		isShow=false;
        	} 
        } 
    }  
    
}
