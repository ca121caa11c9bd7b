/*
 * A stand-in for the payment service's pay screen: it shows the order it is given (order id,
 * total and final amount) and its payment state, and answers unpaid (RESULT_CANCELED). Nothing is
 * charged. Only a test's own call to setPaid(true) makes it answer paid (RESULT_OK).
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExternalPartner extends Activity {

	private static boolean paid = false;

	/** For tests only; no app code calls it. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addLine(layout, "order_id: " + intent.getStringExtra("order_id"));
		addLine(layout, "total_amount: " + intent.getStringExtra("total_amount"));
		addLine(layout, "final_amount: " + intent.getStringExtra("final_amount"));
		addLine(layout, paid ? "paid" : "unpaid");
		setContentView(layout);

		setResult(paid ? RESULT_OK : RESULT_CANCELED);
	}

	private void addLine(LinearLayout layout, String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		layout.addView(tv);
	}
}
