/*
 * Shows a read-only summary of one order handed in through the intent and handles the server's
 * replies to a cancel or a time change for it. initView fills labels from the Liaisonorder extra.
 * It shows the lecturer, time and address rows only once a lecturer is set. notifyDataChanged
 * reads each reply and, for either method, closes the screen with result 200 when the code is "0".
 */
package com.caldadex.liaisonmanger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Liaisonorder;
import com.caldadex.activity.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 约课评价
 */
public class LiaisonOrdersCommentActivity extends BaseActivity {
	private int mDay;
	private int mMonth;
	private int mYear;
	Liaisonorder object = null;
	PopupWindow roadListpopupWindow;
	String meeting_id = "";
	String teacher_id;

    public LiaisonOrdersCommentActivity() {
        activity_LayoutId = R.layout.liaisonorderscomment;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();

		setTitleText("约课评价");
		// The launching intent must carry a Liaisonorder under this key; if it does not, getId on
		// the next line throws NullPointerException.
		object = (Liaisonorder) getIntent().getSerializableExtra("Liaisonorder");
		meeting_id = object.getId();

		TextView tv_id = (TextView) findViewById(R.id.tv_id);
		TextView tv_student = (TextView) findViewById(R.id.tv_student);
		TextView tv_class_type = (TextView) findViewById(R.id.tv_class_type);
		TextView tv_student_num = (TextView) findViewById(R.id.tv_student_num);
		TextView tv_school = (TextView) findViewById(R.id.tv_school);
		TextView tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		TextView tv_confirm_start = (TextView) findViewById(R.id.tv_confirm_start);
		TextView tv_address = (TextView) findViewById(R.id.tv_address);
		TextView tv_lecturer_name = (TextView) findViewById(R.id.tv_lecturer_name);

		tv_id.setText(object.getId());
		tv_student.setText(object.getStudent());
		tv_class_type.setText(object.getClass_type());
		// Appending an empty string turns the count into text; a bare int passed to setText would
		// be read as a string resource id instead.
		tv_student_num.setText(object.getStudent_num() + "");
		tv_school.setText(object.getSchool());
		tv_create_time.setText(Utils.getStrTime(object.getCreate_time()));

		// Besides empty, the literal text "null" also counts as no lecturer, so a stored "null"
		// name hides all three rows rather than showing "讲师：null(...)".
		if (!TextUtils.isEmpty(object.getLecturer_name()) && !object.getLecturer_name().equals("null")) {
			tv_lecturer_name.setVisibility(View.VISIBLE);
			tv_address.setVisibility(View.VISIBLE);
			tv_confirm_start.setVisibility(View.VISIBLE);
			tv_lecturer_name.setText("讲师：" + object.getLecturer_name() + "(" + object.getLecturer_phone() + ")");
			tv_confirm_start.setText("上课时间：" + Utils.getStrTime(object.getConfirm_start()));
			tv_address.setText("上课地址：" + object.getAddress());
		} else {
			tv_lecturer_name.setVisibility(View.GONE);
			tv_address.setVisibility(View.GONE);
			tv_confirm_start.setVisibility(View.GONE);
		}
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		// Runs first on every reply, whatever its method, so the loading dialog never outlives a
		// response.
		LoadingDialog.DissLoading(LiaisonOrdersCommentActivity.this);
		try {
			// The reply's body is itself a JSON string; if it is missing, optString gives "" and
			// the constructor throws JSONException, which is caught below.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if (body != null) {
				if ("cancelLecturerBook".equals(method)) {
					if (body.optString("code").equals("0")) {
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
						// Result code 200 tells the calling screen the order changed;
						// super.onBackPressed then closes this one with that result.
						setResult(200);
						super.onBackPressed();
					} else {
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				} else if ("updateLecturerBookTime".equals(method)) {
					if (body.optString("code").equals("0")) {
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
						setResult(200);
						super.onBackPressed();
					} else {
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base class still receives every reply, including ones that failed to parse above.
		super.notifyDataChanged(object);
	}
}
