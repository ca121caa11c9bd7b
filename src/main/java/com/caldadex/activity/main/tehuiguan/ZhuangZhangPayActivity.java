/*
 * Shows the bank-transfer page for an order, filled from the order_id, total_amount and
 * final_amount extras, with a "￥" before each amount. Every exit calls finshActivity on the
 * application, starts the next screen from an Intent built on the application context, and then
 * closes this screen. The back key, the left title button and checkorder all open the order list
 * with formType "2", while goShopping opens TeHuiGuanActivity.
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

public class ZhuangZhangPayActivity extends BaseActivity {

	public ZhuangZhangPayActivity() {
		activity_LayoutId = R.layout.huikuanzhuangzhang;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("汇款转账");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Each value is read with getString, so a missing extra shows as the text "null" after the
		// "￥" sign.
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
		startActivity(new Intent(CaldaDexApplication.getApplication(), MyOrderListActivity.class).putExtra("formType", "2"));
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Navigation happens only on the first back key-down of a press; held-key repeats are
		// ignored, and the method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CaldaDexApplication.getApplication().finshActivity();
			startActivity(new Intent(CaldaDexApplication.getApplication(), MyOrderListActivity.class).putExtra("formType", "2"));
			super.onBackPressed();
		}
		return false;
	}

	public void goShopping(View view) {
		CaldaDexApplication.getApplication().finshActivity();
		startActivity(new Intent(CaldaDexApplication.getApplication(), TeHuiGuanActivity.class));
		super.onBackPressed();
	}

	public void checkorder(View view) {
		CaldaDexApplication.getApplication().finshActivity();
		startActivity(new Intent(CaldaDexApplication.getApplication(), MyOrderListActivity.class).putExtra("formType", "2"));
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

}
