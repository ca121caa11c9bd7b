/*
 * Full-screen search dialog that forces the soft keyboard open and shakes the field if Search is
 * pressed while it is empty. Otherwise Search opens ProductListActivity with empty category ids,
 * the typed text as keyword, and a title of "搜索 " followed by that text. Touching the top area
 * closes the dialog, and the clear icon is visible only while the field holds text.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldadex.activity.R;

import java.util.Timer;
import java.util.TimerTask;

public class SearchDialogActivity extends Activity {
	EditText etSearch;
	Button btnSearch;
	InputMethodManager imm;
	ImageView ivDeleteText;
	Animation shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seachdialog);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setFocusable(true);
		etSearch.setFocusableInTouchMode(true);
		etSearch.requestFocus();

		shake = AnimationUtils.loadAnimation(this, R.anim.shake); 
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is forced open straight away.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		// The dialog-styled window fills the screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		LinearLayout linear_top = (LinearLayout) findViewById(R.id.linear_top);
		// Finishes on the first touch event it receives but returns false, so the event is not
		// consumed.
		linear_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});

		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				/*
				 * 这里的s是文本框改变后输入框的所有内容
				 */
				if (s.length() == 0)
					ivDeleteText.setVisibility(View.GONE);
				else
					ivDeleteText.setVisibility(View.VISIBLE);
			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (etSearch.getText().toString().length() == 0) {
					etSearch.startAnimation(shake);
				} else {
					// Asks for the keyboard to be hidden only if the window has no soft-input
					// state set yet.
					if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}
					// The dialog is not finished here, so it stays beneath the list.
					Intent intent = new Intent(SearchDialogActivity.this, ProductListActivity.class);
					final Bundle bundle = new Bundle();
					bundle.putString("c_id", "");
					bundle.putString("c2_id", "");
					bundle.putString("b_id", "");
					bundle.putString("e_id", "");
					bundle.putString("keyword", etSearch.getText().toString());
					bundle.putString("titlename", "搜索 " + etSearch.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume creates a new Timer that forces the keyboard open again after 598 ms. The
		// task runs on the Timer's own thread, not the UI thread.
		Timer timer = new Timer();
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
			}
		}, 598);
	}

}
