/*
 * Drives MainActivity under Robolectric through one flow. A server reply handed to its handler
 * becomes a toast. A camera shot, a crop and the compressed result are then fed back as activity
 * results, and the test checks the shown image, the saved file and the pager launch. setUp resets
 * the stub server and marks external storage as mounted.
 */
package com.caldadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aPhotoIsTakenCroppedCompressedAndShownAndTheSampleRequestsReplyIsRead() throws Exception {
		Intent byName = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				"com.caldadex.activity.MainActivity");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, byName).setup().get();
		// A reply is a Message whose obj is a JSON envelope: method names the request and body
		// holds the server's JSON as a string; here code "1" with a message must surface as that
		// toast.
		Message reply = Message.obtain(null, 0, new JSONObject().put("method", "saleList")
				.put("body", new JSONObject().put("code", "1").put("message", "活动已结束").toString()));
		main.getRoyaHandler().sendMessage(reply);
		// Idling the main looper runs the posted message before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.button1).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 2000x1600 JPEG to the path the activity put in EXTRA_OUTPUT and returns
		// RESULT_OK with no data, so the activity must read the photo from that path.
		FileOutputStream out = new FileOutputStream(shot.getPath());
		Bitmap.createBitmap(2000, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(shot, crop.intent.getData());
		// The crop must name the same file and ask for a 320-pixel output width; the 320x320
		// bitmap returned in the data extra is what must be shown.
		assertEquals(320, crop.intent.getIntExtra("outputX", 0));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));

		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());
		assertEquals(320, shown.getHeight());
		// The compressed image goes to sheariamgepath, and the toast ends with that same path.
		assertTrue(new File(CaldaDexApplication.sheariamgepath).length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("压缩图片路径：" + CaldaDexApplication.sheariamgepath));

		main.findViewById(R.id.button3).performClick();
		assertEquals(ImagePagerZoomActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
