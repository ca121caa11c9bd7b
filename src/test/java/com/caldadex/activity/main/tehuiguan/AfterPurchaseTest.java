/*
 * Runs the order flows against the stub server as seeded user 1001: paying or cancelling an unpaid
 * order, tracking a shipped one, reviewing with photos, and shaking the phone for a coupon. Each
 * test opens screens by intent, waits on the main looper until the server's reply shows, and
 * checks both the screens and the server's State data. Helpers build the detail screen for an
 * order number and status, open the review screen, write JPEG files, pick popup rows by text and
 * click views by label.
 */
package com.caldadex.activity.main.tehuiguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.ExternalPartner;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.mycenter.LogisticsInformationActivity;
import com.caldadex.activity.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** An order's details: paying, cancelling, tracking and reviewing; shaking for coupons. */
@RunWith(RobolectricTestRunner.class)
public class AfterPurchaseTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1001");
	}

	@Test
	public void theDetailsPayOrCancelAnUnpaidOrderWhichThenShowsCancelled() throws Exception {
		OrderDetailActivity detail = detail("201809150002", "待支付");
		// The unpaid order shows pay and cancel; pay starts the ExternalPartner screen.
		detail.btn_order_pay.performClick();
		assertEquals(ExternalPartner.class.getName(), started(detail).getComponent().getClassName());
		detail.btn_order_cancle.performClick();
		// Cancelling asks for a reason in a popup. Picking a row and submitting finishes the
		// screen with result code 200. A fresh detail screen then shows the cancelled status with
		// both buttons gone.
		TestSupport.waitUntil(() -> detail.roadListpopupWindow != null && detail.roadListpopupWindow.isShowing());
		pick(detail.roadListpopupWindow, "不想买了");
		detail.roadListpopupWindow.getContentView().findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(detail::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(200, shadowOf(detail).getResultCode());
		OrderDetailActivity again = detail("201809150002", "已取消");
		assertEquals(View.GONE, again.btn_order_cancle.getVisibility());
		assertEquals(View.GONE, again.btn_order_pay.getVisibility());
	}

	@Test
	public void aShippedOrderIsTrackedByTheNumberTheServerKnows() throws Exception {
		OrderDetailActivity detail = detail("201809150001", "已发货");
		detail.btn_order_wuliu.performClick();
		Intent track = started(detail);
		// The tracking screen takes the order number as its ordernum extra and shows the carrier,
		// the waybill number and three trace rows.
		assertEquals("201809150001", track.getStringExtra("ordernum"));
		LogisticsInformationActivity info = Robolectric.buildActivity(LogisticsInformationActivity.class, track).setup().get();
		TestSupport.waitUntil(() -> "顺丰速运".equals(text(info, R.id.tv_express_com)));
		assertEquals("SF1234567890", text(info, R.id.tv_express_code));
		ListView trace = (ListView) info.findViewById(R.id.xzhuang_list);
		assertEquals(3, trace.getAdapter().getCount());
		assertEquals("快件已到达北京海淀学院路营业点", text(trace.getAdapter().getView(0, null, trace), R.id.tv_context));

		// Order 201809150004 gets the no-information toast; a number with extra text before the
		// digits is unknown to the server and gets the not-found toast.
		Robolectric.buildActivity(LogisticsInformationActivity.class, new Intent().putExtra("ordernum", "201809150004")).setup();
		TestSupport.waitUntil(() -> "暂无物流信息！".equals(ShadowToast.getTextOfLatestToast()));
		Robolectric.buildActivity(LogisticsInformationActivity.class, new Intent().putExtra("ordernum", "订单号：201809150001")).setup();
		TestSupport.waitUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// an order with no tracking entries yet may come without the array
		JSONArray orders = State.data().getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			orders.getJSONObject(i).put("express_info", JSONObject.NULL);
		}
		// With express_info set to JSON null, the same order must still give the no-information
		// toast.
		Robolectric.buildActivity(LogisticsInformationActivity.class, new Intent().putExtra("ordernum", "201809150004")).setup();
		TestSupport.waitUntil(() -> "暂无物流信息！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aReviewWithStarsTextAndPhotosShowsInMyReviewsAndTheGoodsExperiences() throws Exception {
		// The photo steps need external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		OrderDetailActivity detail = detail("201809150001", "已发货");
		detail.btn_order_xinde.performClick();
		WriteExperienceActivity write = review(started(detail), 2);
		// With no goods chosen, a submit shakes the name field; with goods chosen but no photo, it
		// toasts instead.
		click(write, "提交");
		assertNotNull(write.tv_name.getAnimation());
		pick(write.roadListpopupWindow, "保湿补水面霜");
		click(write, "提交");
		assertEquals("请上传照片!", ShadowToast.getTextOfLatestToast());

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		photo(picked);
		for (int i = 0; i < 3; i++) {
			write.iv_add.performClick();
			// Three photos are added, alternating sources: item 0 of the chooser asks the camera
			// when i is even, item 1 picks a stored image when i is odd. Both then go through a
			// crop whose 320x320 bitmap becomes the photo.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i % 2);
			IntentForResult asked = shadowOf(write).getNextStartedActivityForResult();
			if (i % 2 == 0) {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
				// For the camera, the JPEG is written to the EXTRA_OUTPUT path before the result
				// arrives; for picking, the file's Uri comes back as the result data.
				photo(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
				shadowOf(write).receiveResult(asked.intent, Activity.RESULT_OK, null);
			} else {
				assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
				shadowOf(write).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			}
			IntentForResult crop = shadowOf(write).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			shadowOf(write).receiveResult(crop.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		}
		// Once three photos are added, tapping add opens no chooser dialog.
		ShadowAlertDialog.reset();
		write.iv_add.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, write.gv_pic.getAdapter().getCount());
		// listUrl holds the saved photo files; the first decodes to the 320x320 crop, not the
		// 640x480 source.
		Bitmap saved = BitmapFactory.decodeFile(write.listUrl.get(0));
		assertEquals("320x320", saved.getWidth() + "x" + saved.getHeight());
		((RatingBar) write.findViewById(R.id.rating_star)).setRating(4);
		write.ed_content.setText("很滋润，冬天也不干");
		click(write, "提交");
		TestSupport.waitUntil(write::isFinishing);
		assertEquals("心得发表成功", ShadowToast.getTextOfLatestToast());
		// The server stores the rating as the string rank and keeps all three pictures.
		JSONObject review = State.data().getJSONArray("comments").getJSONObject(0);
		assertEquals("4", review.getString("rank"));
		assertEquals(3, review.getJSONArray("pics").length());

		ExperienceMyListActivity mine = Robolectric.buildActivity(ExperienceMyListActivity.class).setup().get();
		TestSupport.waitUntil(() -> rows(mine).getCount() == 1);
		View row = rows(mine).getView(0, null, (ListView) mine.findViewById(R.id.xzhuang_list));
		assertEquals("保湿补水面霜", text(row, R.id.tv_name));
		assertEquals("很滋润，冬天也不干", text(row, R.id.tv_content));
		// My reviews shows the new entry with its goods name, text and three images, and the list
		// for goods 101 shows it too.
		assertEquals(3, ((LinearLayout) row.findViewById(R.id.linear_images)).getChildCount());
		ExperienceListActivity goods = Robolectric.buildActivity(ExperienceListActivity.class,
				new Intent().putExtra("goods", "101")).setup().get();
		TestSupport.waitUntil(() -> rows(goods).getCount() == 1);

		// Reopening the review for the same order lists one goods now, since the reviewed one has
		// dropped out.
		review(new Intent().putExtra("ordernum", "201809150001"), 1);
	}

	@Test
	public void shakingThePhoneWinsACouponShownWithTheCouponsWonAFewTimesADay() throws Exception {
		// An accelerometer is added to the sensor manager so the shake screen has one to listen
		// to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		// With a single prize in the pool, any win is this coupon.
		State.data().put("prizes", new JSONArray().put(new JSONObject().put("name", "满30减5元").put("amount", "5")
				.put("min_amount", "30").put("days", "30").put("weight", "1")));
		ShakeILikeActivity shake = Robolectric.buildActivity(ShakeILikeActivity.class).setup().get();
		openTheGuard();
		// A reading of 3, 2, 9.8 does not count as a shake, so no shakes array is written. 22, 4,
		// 9.8 does count and shows the win popup.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3, 2, 9.8f }).build());
		TestSupport.settle();
		assertTrue(State.data().optJSONArray("shakes") == null);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 22, 4, 9.8f }).build());
		TestSupport.waitUntil(() -> shake.roadListpopupWindow != null && shake.roadListpopupWindow.isShowing());
		assertEquals("恭喜您摇中了满30减5元优惠券！", text(shake.roadListpopupWindow.getContentView(), R.id.tv_content));

		// The top-right button opens the won-coupons list, which must reach two rows, the first
		// showing order YY10015.
		shake.findViewById(R.id.btn_top_right).performClick();
		ShakeILikeCouponsActivity won = Robolectric.buildActivity(ShakeILikeCouponsActivity.class, started(shake)).setup().get();
		TestSupport.waitUntil(() -> rows(won).getCount() == 2);
		assertEquals("订单编号：YY10015", text(rows(won).getView(0, null, (ListView) won.findViewById(R.id.xzhuang_list)),
				R.id.tv_couponsnum));

		// Setting the roll's per_day to 0 leaves no chances for the day, so the next strong shake
		// only toasts.
		State.data().getJSONObject("roll").put("per_day", "0");
		openTheGuard();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, -18, 9.8f }).build());
		TestSupport.waitUntil(() -> "今天的摇奖机会已用完，明天再来吧!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens Utils' one-second double-click guard, which a shake must pass, whenever it last closed. */
	private static void openTheGuard() throws Exception {
		// lastClickTime is private and static, so reflection sets it to 0; the next check then
		// finds more than a second since the last click.
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	private static OrderDetailActivity detail(String number, String status) throws Exception {
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("ordereid", number)).setup().get();
		// The detail screen is ready once its status line reads the given status after its prefix.
		TestSupport.waitUntil(() -> ("订单状态：" + status).equals(text(detail, R.id.tv_status)));
		return detail;
	}

	/** Opens the review screen for the order; its goods popup lists the goods not reviewed yet. */
	private static WriteExperienceActivity review(Intent intent, int goods) throws Exception {
		WriteExperienceActivity write = Robolectric.buildActivity(WriteExperienceActivity.class, intent).setup().get();
		TestSupport.waitUntil(() -> write.roadListpopupWindow != null && write.roadListpopupWindow.isShowing());
		ListView list = (ListView) write.roadListpopupWindow.getContentView().findViewById(R.id.xzhuang_list);
		assertEquals(goods, list.getAdapter().getCount());
		return write;
	}

	private static void photo(File file) throws Exception {
		// mkdirs lets the JPEG be written even when the target folder does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static void pick(PopupWindow popup, String text) {
		ListView list = (ListView) popup.getContentView().findViewById(R.id.xzhuang_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows are built straight from the adapter and matched on tv_txt; no match fails the
			// test.
			if (text.equals(text(row, R.id.tv_txt))) {
				list.performItemClick(row, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static Intent started(Activity activity) throws Exception {
		// peek waits without consuming the intent; get then takes it off the queue.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static ListAdapter rows(Activity activity) {
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.xzhuang_list)).getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, String text) {
		// Only touchable views are searched, matched on their exact text; the first match is
		// clicked.
		for (View v : activity.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
