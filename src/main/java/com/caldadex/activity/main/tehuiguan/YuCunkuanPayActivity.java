/*
 * Shows the payment-success page for an order, using the order_id, total_amount and final_amount
 * extras, with the amounts after a "￥" sign. Each way out first calls finshActivity on the
 * application, then starts the next screen, then closes this one. The back key and the left title
 * button open the order list with formType "2", checkorder opens it with "3", and goShopping opens
 * TeHuiGuanActivity.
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

public class YuCunkuanPayActivity extends BaseActivity {

	public YuCunkuanPayActivity() {
		activity_LayoutId = R.layout.yucunkuan_pay;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("支付成功");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String orderid = bundle.getString("order_id");
		String total_amount = bundle.getString("total_amount");
		String final_amount = bundle.getString("final_amount");
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		TextView tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		TextView tv_final_amount = (TextView) findViewById(R.id.tv_final_amount);
		tv_orderid.setText(orderid);
		tv_money.setText("￥" + total_amount);
		tv_final_amount.setText("￥" + final_amount);
	}

	@Override
	protected void leftButton(View btn) {
		CaldaDexApplication.getApplication().finshActivity();
		startActivity(new Intent(this, MyOrderListActivity.class).putExtra("formType", "2"));
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event of a held back key navigates; repeats are ignored, and the
		// method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CaldaDexApplication.getApplication().finshActivity();
			startActivity(new Intent(this, MyOrderListActivity.class).putExtra("formType", "2"));
			super.onBackPressed();
		}
		return false;
	}

	public void goShopping(View view) {
		CaldaDexApplication.getApplication().finshActivity();
		startActivity(new Intent(this, TeHuiGuanActivity.class));
		super.onBackPressed();
	}

	public void checkorder(View view) {
		CaldaDexApplication.getApplication().finshActivity();
		startActivity(new Intent(this, MyOrderListActivity.class).putExtra("formType", "3"));
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

}
