/*
 * Shows pop_yueke_dialog in a window stretched to the full screen, and closes as soon as its top
 * area is touched.
 */
package com.caldadex.activity.yueke;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caldadex.activity.R;

public class PopDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_yueke_dialog); 
		// The dialog window fills the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout linear_top = (LinearLayout)findViewById(R.id.linear_top);
		// Any touch event on linear_top, starting with ACTION_DOWN, finishes the activity.
		// Returning false leaves the event unconsumed.
		linear_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});
	}
}
