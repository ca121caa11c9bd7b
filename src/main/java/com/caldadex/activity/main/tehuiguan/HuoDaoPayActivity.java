/*
 * Confirms a cash-on-delivery order, showing the order id, the total and the amount actually paid,
 * all taken from intent extras. Every way out (the top-left button, the hardware back key,
 * goShopping and checkorder) follows the same order: call finshActivity on the application, start
 * the next screen, then run onBackPressed. Back leads to the order list with formType "2",
 * checkorder to formType "3", and goShopping to TeHuiGuanActivity.
 */
package com.caldadex.activity.main.tehuiguan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mycenter.MyOrderListActivity;

public class HuoDaoPayActivity extends BaseActivity
{

	public HuoDaoPayActivity(){
		activity_LayoutId = R.layout.huodaopay;
	}

	@Override
	protected void initView()
	{
		super.initView();

		setTitleText("货到付款");
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Needs the extras order_id, total_amount and final_amount. A missing amount prints as
		// "￥null", because a null String is concatenated.
		String orderid = bundle.getString("order_id");
		String total_amount = bundle.getString("total_amount");
		String final_amount = bundle.getString("final_amount");// 实付款
	

		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		TextView tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		TextView tv_final_amount = (TextView) findViewById(R.id.tv_final_amount);

		tv_orderid.setText(orderid);
		tv_money.setText("￥" + total_amount);
		tv_final_amount.setText("￥" + final_amount);
	}

	@Override
	protected void leftButton(View btn)
	{
		CaldaDexApplication.getApplication().finshActivity();
		startActivity(new Intent(HuoDaoPayActivity.this, MyOrderListActivity.class)
				.putExtra("formType", "2"));
		super.onBackPressed();

	}

	// 设置返回键的响应函数

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Only the first event of a back press navigates; key repeats and other keys skip it. The
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			CaldaDexApplication.getApplication().finshActivity();
			startActivity(new Intent(HuoDaoPayActivity.this, MyOrderListActivity.class)
					.putExtra("formType", "2"));
			super.onBackPressed();
		}
		return false;
	}

	public void goShopping(View v)
	{
		
		CaldaDexApplication.getApplication().finshActivity();
		startActivity(new Intent(HuoDaoPayActivity.this, TeHuiGuanActivity.class));
		super.onBackPressed();

	}

	public void checkorder(View v)
	{
	
		CaldaDexApplication.getApplication().finshActivity();
		startActivity(new Intent(HuoDaoPayActivity.this, MyOrderListActivity.class)
				.putExtra("formType", "3"));
		super.onBackPressed();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
}
