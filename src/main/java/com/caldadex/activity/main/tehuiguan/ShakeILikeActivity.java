/*
 * Turns a strong phone shake into a prize-draw request and shows the server's reply. onResume
 * registers the activity for accelerometer readings and onPause removes it, so onSensorChanged
 * only fires while the screen is in front. A reading past the threshold vibrates the phone, shows
 * the loading dialog and sends a "random" request carrying the stored user record. The reply comes
 * back through notifyDataChanged, which hides the dialog and shows the message in a reusable
 * full-screen popup or a toast. The top-right button opens ShakeILikeCouponsActivity.
 */
package com.caldadex.activity.main.tehuiguan;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeILikeActivity extends BaseActivity implements SensorEventListener {
	SensorManager sensorManager = null;
	Vibrator vibrator = null;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The layout id is assigned in the constructor, so it is already set when onCreate runs.
	 */
	public ShakeILikeActivity() {
		activity_LayoutId = R.layout.shake;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both services are fetched here because onCreate runs before every onResume, and onResume
		// uses sensorManager at once.
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		cancelFullProgressView();
	}

	protected void loadData() {
	}

	protected void rightButton(View btn) {
		Intent intent = new Intent(this, ShakeILikeCouponsActivity.class);
		startActivity(intent);
	}

	ImageView iv_shake;

	@Override
	protected void initView() {
		super.initView();
		setTitleText("摇一摇");
		((Button) findViewById(R.id.btn_top_right)).setText("奖品");
		iv_shake = (ImageView) findViewById(R.id.iv_shake);
	}

	PopupWindow roadListpopupWindow;

	@Override
	public void notifyDataChanged(JSONObject object) {
		try {
			// The reply carries its payload as a JSON string under "body", so it is parsed a
			// second time; a malformed body throws JSONException and lands in the catch, which
			// still hides the loading dialog.
			JSONObject jsonBody = new JSONObject(object.optString("body"));
			if (jsonBody != null) {
				String method = object.optString("method", "");
				// Only "random" replies, the ones sent from onSensorChanged, are handled here;
				// other methods just reach the super call.
				if ("random".equals(method)) {
					LoadingDialog.DissLoading(this);
					// Code "0" with an empty message shows nothing; any other code shows the
					// server's message as a toast.
					if (jsonBody.optString("code").equals("0")) {
						String message = jsonBody.optString("message");
						if (!TextUtils.isEmpty(message)) {
							showPopupWindow(contentView, message);
						}
					} else {
						Toast.makeText(this, jsonBody.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, "亲，暂无优惠信息!", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoadingDialog.DissLoading(this);
		}
		// Runs for every reply, after the local handling, including after a parse failure.
		super.notifyDataChanged(object);
	}

	private void showPopupWindow(View anchor, String message) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.popyaoyiyao, null);
		// 设置按钮的点击事件
		TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
		tv_content.setText(message);
		Button but_sure = (Button) contentView.findViewById(R.id.but_sure);
		// Both buttons close the shared popup field rather than a local, which is why the field
		// must be assigned below before either can be tapped.
		but_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				roadListpopupWindow.dismiss();
			}
		});
		Button bt_exit = (Button) contentView.findViewById(R.id.but_close);
		bt_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				roadListpopupWindow.dismiss();
			}
		});
		// The popup is built once and reused by later shakes; only its content view is replaced on
		// each call. The fully transparent background lets outside touches dismiss it.
		if (roadListpopupWindow == null) {
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(contentView);
		roadListpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		roadListpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		roadListpopupWindow.setAnimationStyle(R.style.AnimationPreview);
		roadListpopupWindow.setFocusable(true);
		roadListpopupWindow.update();
		// Full width and height with focus, so it covers the screen and takes key input until
		// dismissed; iv_shake provides the window token.
		roadListpopupWindow.showAtLocation(iv_shake, Gravity.CENTER_VERTICAL, 0, 0);
	}

	Animation shake;

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no sensor events arrive while the activity
		// is paused.
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		float x = values[0];
		float y = values[1];
		float z = values[2];
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Accelerometer values are in m/s² and include gravity of about 9.8, so a phone at
			// rest stays under 15; a reading such as (3, 16, 9) passes because y is 16.
			if ((x >= 15 || x <= -15 || y >= 15 || y <= -15 || z >= 15 || z <= -15)) {
				// 去重
				if (Utils.isFastDoubleClick())
					return;
				// 提交后台摇一摇
				LoadingDialog.ShowLoading(this);
				// 手机震动
				vibrator.vibrate(500);
				// 从sp中拿出登录用信息进行请求
				ArrayList<Object> key = new ArrayList<Object>();
				// The request sends one parameter, "user", holding the Users record stored in
				// shared preferences under the class's simple name.
				key.add("user");
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
				client.getConnect(key, valuse, getActivityKey(), "random","roll/index/index");
			}
		}
	}
}
