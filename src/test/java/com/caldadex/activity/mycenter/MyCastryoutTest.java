/*
 * Tests the trial list and the trial report screen against the stub server. The first test, as
 * user 1001, switches the list to its second filter and opens the report screen from the single
 * approved row. It then adds two photos through the pick-then-crop exchange that addPhoto fakes,
 * submits, and checks the stored report field by field. The second test, as user 1004, checks
 * submit's order of checks: empty content shakes, a missing photo shows a toast before any loading
 * dialog, and the server refuses a second report. rows, row and text are package-visible so other
 * tests in this package reuse them.
 */
package com.caldadex.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.main.tehuiguan.WriteTryoutActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class MyCastryoutTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The photo flow runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void anApprovedTrialGetsItsReportWithAPhoto() throws Exception {
		TestSupport.loginAs("1001");
		MyCastryoutActivity mine = Robolectric.buildActivity(MyCastryoutActivity.class).setup().get();
		View filter = mine.findViewById(R.id.btn_top_right);
		// The filter button becomes enabled only after the first load, so waiting on it ensures
		// the list has data; the default filter shows no rows.
		TestSupport.waitUntil(filter::isEnabled);
		assertEquals(0, rows(mine).getCount());
		filter.performClick();
		ListView choose = (ListView) mine.findViewById(R.id.xzhuang_list_choose);
		// Position 1 of the filter list is the approved filter, and the button takes its label.
		choose.performItemClick(choose.getAdapter().getView(1, null, choose), 1, 0);
		assertEquals("审核通过", ((TextView) filter).getText().toString());
		TestSupport.waitUntil(() -> rows(mine).getCount() == 1);
		View row = row(mine, 0);
		assertEquals("滋润护手霜", text(row, R.id.tv_goodsname));
		assertEquals("审核通过", text(row, R.id.tv_status));
		// Only this approved row's report panel is checked, and it must be visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.linear_baogao).getVisibility());
		row.findViewById(R.id.but_baogao).performClick();

		// The report screen is built from the intent the report button started, so the trial and
		// goods extras carry over.
		WriteTryoutActivity write = Robolectric
				.buildActivity(WriteTryoutActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("滋润护手霜", ((TextView) write.findViewById(R.id.tv_goodsname)).getText().toString());
		((EditText) write.findViewById(R.id.ed_content)).setText("涂完手很软。");
		addPhoto(write);
		addPhoto(write);
		GridView grid = (GridView) write.findViewById(R.id.gv_pic);
		assertEquals(2, grid.getAdapter().getCount());
		View photo = grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivphoto);
		// The grid shows the 8-pixel bitmap returned by the crop step, not the 16-pixel picked
		// file, proving the crop result is what gets used.
		assertEquals(8, ((BitmapDrawable) ((ImageView) photo).getDrawable()).getBitmap().getWidth());
		// The dialog record is cleared first, so a null afterwards means this tap opened no
		// dialog: with two photos present, add offers nothing.
		ShadowAlertDialog.reset();
		write.findViewById(R.id.iv_add).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		write.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(write::isFinishing);
		assertEquals("报告提交成功", ShadowToast.getTextOfLatestToast());
		JSONArray reports = State.data().getJSONArray("trial_reports");
		// The new report is appended, so it is the last entry.
		JSONObject report = reports.getJSONObject(reports.length() - 1);
		// Fields are joined with "|" so one assertion checks trial 2, apply 1, the user name, the
		// goods, the text and a count of 2 images.
		assertEquals("2|1|student|滋润护手霜|涂完手很软。|2", report.getString("trial_id") + "|"
				+ report.getString("apply_id") + "|" + report.getString("uname") + "|" + report.getString("goodsname")
				+ "|" + report.getString("content") + "|" + report.getJSONArray("imagelist").length());
	}

	@Test
	public void aReportNeedsTextAndAPhotoAndIsWrittenOnce() throws Exception {
		TestSupport.loginAs("1004");
		// The intent carries the same extras the list would pass, without going through the list.
		WriteTryoutActivity write = Robolectric.buildActivity(WriteTryoutActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriteTryoutActivity.class).putExtra("trial_id", "2")
						.putExtra("apply_id", "3").putExtra("goodsid", "110").putExtra("goodsname", "滋润护手霜"))
				.setup().get();
		View content = write.findViewById(R.id.ed_content);
		View submit = write.findViewById(R.id.btn_submit);
		submit.performClick();
		// Empty content is caught first, with a shake and no request.
		assertNotNull(content.getAnimation());

		((EditText) content).setText("很好用");
		submit.performClick();
		assertEquals("请上传照片!", ShadowToast.getTextOfLatestToast());
		Dialog loading = ShadowDialog.getLatestDialog();
		// The photo check runs before any loading dialog opens, so either no dialog exists or it
		// is not showing.
		assertTrue(loading == null || !loading.isShowing());

		addPhoto(write);
		submit.performClick();
		// The store already holds one report for this trial, so the server refuses the duplicate;
		// the screen stays open and the count stays at 1.
		TestSupport.waitUntil(() -> "您已提交过该试用报告".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());
		assertEquals(1, State.data().getJSONArray("trial_reports").length());
	}

	/** Picks a photo from the gallery (a small image file) and crops it, as those screens answer. */
	private static void addPhoto(WriteTryoutActivity write) throws Exception {
		// Each call rewrites the same 16x16 PNG in the cache directory.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", picture);
		// button2 starts an ACTION_PICK for a result; answering it with the file's Uri makes the
		// screen start a crop. That crop is answered with an 8x8 bitmap under "data".
		write.findViewById(R.id.button2).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(write).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(write).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Package-visible so MyComplaintTest can read its list the same way.
	 */
	static ListAdapter rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.xzhuang_list);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View row(Activity activity, int position) {
		return rows(activity).getView(position, null, (ListView) activity.findViewById(R.id.xzhuang_list));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
