/*
 * Runs a screen whose first button takes a camera photo, crops it to a 320x320 square with the
 * system crop activity, then saves the crop and shows it. Each step returns through
 * onActivityResult under its request code. A camera result (7) starts the crop, an album pick (6)
 * resolves the picked image to a file path and starts the crop, and a crop result (8) saves and
 * displays the bitmap. The source image reaches the crop step through the shared static
 * CaldaDexApplication.photographpath. loadData sends one server request whose reply arrives in
 * notifyDataChanged.
 */
package com.caldadex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.utils.BitmapHelper;
import com.caldadex.activity.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private static final int CAMERA_REQUEST_CODE = 7;
	private static final int IMAGE_REQUEST_CODE = 6;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int RESULT_REQUEST_CODE = 8;
	ImageView imageView;
	
	/**
	 * Working directory on external storage for the camera shot and the cropped copy; onDestroy
	 * hands it to FileUtil.DeleteFile.
	 */
	private final String caldadex=Environment.getExternalStorageDirectory()+"/xzhuang/mobile/";
	
	

	/**
	 * Last cropped bitmap, kept so onDestroy can recycle it.
	 */
	Bitmap photo = null;
	private Uri uri = null;
	public MainActivity() {
		// Set in the constructor, which runs before any lifecycle call such as onCreate.
		activity_LayoutId = R.layout.activity_main;
	     
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("测试界面");
		Button btn1=(Button)findViewById(R.id.button1);
		Button btn2=(Button)findViewById(R.id.button2);

		Button btn3=(Button)findViewById(R.id.button3);
		imageView=(ImageView)findViewById(R.id.imageView1);

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPhotoByCamere();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingDialog.ShowLoading(MainActivity.this);
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,ImagePagerZoomActivity.class));
				
			}
		});
	}

	@Override
	protected void loadData() {
		ArrayList<Object> key = new ArrayList<Object> ();
		key.add("num");
		ArrayList<Object> valuse = new ArrayList<Object> ();
		valuse.add(6);
		// Sends one parameter, num = 6, to the saleList method at small/index/activity. The
		// activity key lets dispatch route the reply back here, and the reply arrives in
		// notifyDataChanged.
		client.getConnect(key, valuse, getActivityKey(), "saleList", "small/index/activity");
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

 
	}
	@Override
	public void notifyDataChanged(JSONObject mapJson) {

		super.notifyDataChanged(mapJson);
		System.out.println(mapJson.toString());
		JSONObject body;
		try {
			// Only successful replies reach this method, with the server's text under body. If
			// that text does not parse as JSON, including a missing body, which optString turns
			// into "", the method returns without notice.
			body = new JSONObject(mapJson.optString("body"));
		} catch (JSONException e) {
			return;
		}
		String code = body.optString("code");
		// Only code "0" counts as success. Any other code, including a missing one, shows the
		// server's message instead.
		if (code.equals("0")) {
			JSONObject result = body.optJSONObject("result");

			
		}else{
			Toast.makeText(MainActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
		}

	}
 
	/**
	 * 从相册获取
	 */
	private void getPhotoFromAlum() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
 
	/**
	 * 拍照获取
	 */
	private void getPhotoByCamere() {
		// 启动拍照,并保存到临时文件
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File file = new File(caldadex);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Fixed file name, so every new shot overwrites the previous one; the crop step later
			// reads this same shared path.
			CaldaDexApplication.photographpath = caldadex +"xzhuang_pic"+ ".jpg";
			// Tells the camera to write the full image to that file. Without mounted storage no
			// output path is set, and photographpath keeps whatever value it had before.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CaldaDexApplication.photographpath)));
		}
		// Started either way, but onActivityResult only goes on to the crop when storage is
		// mounted.
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}
 
	/**
	 * Asks for a 1:1 crop scaled to 320x320 and for the bitmap itself to be returned rather than a
	 * file. The result comes back as request code 8.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
 
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Replaces any earlier file at a fixed path. The image is shown only when BitmapHelper reports
	 * that the write succeeded.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap comes back in the extras under "data" (return-data).
			photo = extras.getParcelable("data");
			CaldaDexApplication.sheariamgepath = caldadex +"xzhuang_pic_yasuo"+ ".jpg";
			File file = new File(CaldaDexApplication.sheariamgepath);
			if (file.exists()){
				file.delete();
			}
			boolean resultsave = BitmapHelper.writeBitmap2File(MainActivity.this, photo, new File(CaldaDexApplication.sheariamgepath), "示例商城");
			if (!resultsave) {
				Toast.makeText(MainActivity.this, "未保存成功!", 1000).show();
			} else {
				imageView.setImageBitmap(photo);
				Toast.makeText(MainActivity.this,"原图片路径：" + CaldaDexApplication.photographpath +"\n\n压缩图片路径："+ CaldaDexApplication.sheariamgepath, Toast.LENGTH_LONG).show();
				System.out.println(CaldaDexApplication.photographpath);
				
			}
		}
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, album or crop step ends the chain here, so nothing is cropped or
		// saved.
		if (resultCode == RESULT_CANCELED)
			return;
		// Makes sure the working directory exists before any branch writes into it.
		File file = new File(caldadex);
		if (!file.exists()) {
			file.mkdirs();
		}
		String sdcardState = Environment.getExternalStorageState();
		switch (requestCode) {
		// 如果是直接从相册获取
		case IMAGE_REQUEST_CODE:
			if (data != null) {
				uri = data.getData();
				getBitmap(uri, IMAGE_REQUEST_CODE);
				
			}
			break;
		// 如果是调用相机拍照时
		case CAMERA_REQUEST_CODE:
			// Uses the path set in getPhotoByCamere rather than the result intent, because
			// EXTRA_OUTPUT already put the shot in that file.
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				File tempFile = new File(CaldaDexApplication.photographpath);
				startPhotoZoom(Uri.fromFile(tempFile));
			}
			break;
		// 取得裁剪后的图片
		case RESULT_REQUEST_CODE:
			if (data != null) {
				if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
					getImageToView(data);
				}
			}
			break;
			
		}

	}

	// 从相册获取的裁剪
	private void getBitmap(Uri uri, int requestCode) {
		String picPath = getRealPathFromURI(uri);
		if (picPath == null) {

			picPath = uri.getPath();
		}
		if (picPath != null) {

			// Reuses the shared path, so the crop reads the album file itself, not a copy.
			CaldaDexApplication.photographpath = picPath;
			File tempFile = new File(CaldaDexApplication.photographpath);
			startPhotoZoom(Uri.fromFile(tempFile));
			
		}
	}

	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the DATA column from the first row of the query, which is the file path of the
		// picked image.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (null != cursor) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		
		// Frees the bitmap's pixel memory. Nulling the field keeps a second call from recycling it
		// again.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo= null;
		}
		File filein = new File(caldadex);
		if (filein.exists()) {
			FileUtil.DeleteFile(caldadex);
		}
		super.onDestroy();
	}
	
}
