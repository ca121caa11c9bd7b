/*
 * Lets the user write a trial report for a product, attach up to two cropped photos, and submit it
 * to the server. Goods and trial identifiers arrive as Intent extras in initView. listUrl feeds
 * the grid adapter and also drives submission, with the placeholder "native" standing for the
 * add-picture cell. A photo goes camera or gallery, then the crop screen, then getImageToView,
 * which saves it under caldadex and puts its path into listUrl. submitExp encodes the saved files,
 * sends them through client, and notifyDataChanged handles the "saveTrialReport" reply.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.BitmapHelper;
import com.caldadex.activity.utils.FileUtil;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteTryoutActivity extends BaseActivity {
	LinearLayout linaer_top, linear_bottom;
	EditText ed_content;
	MyGridView gv_pic;
	ImageView iv_add, imageView;
	TextView tv_goodsname;
	Animation shake;
	private static final int IMAGE_REQUEST_CODE = 6;
	private static final int CAMERA_REQUEST_CODE = 7;
	private static final int RESULT_REQUEST_CODE = 8;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Working folder for the camera output and the cropped copies; onDestroy deletes it, so files
	 * here only last for the life of this screen.
	 */
	private final String caldadex = Environment.getExternalStorageDirectory() + "/xzhuang/mobile/";// 创建路径
	Bitmap photo = null;
	/**
	 * Holds photo paths plus at most one "native" entry, which is kept last; its size is the
	 * grid's item count.
	 */
	List<String> listUrl = new ArrayList<String>();
	MyGridViewAdapter gridViewAdapter = null;

	public WriteTryoutActivity() {
		activity_LayoutId = R.layout.write_tryout;
	}

	String trial_id = "";
	String goodsid = "";
	String apply_id = "";
	String goodsname = "";

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		super.initView();
		setTitleText("提交试用报告");
		Intent intent = getIntent();
		// Each extra is read with getSerializable and cast to String, so each must have been put
		// as a String.
		trial_id = (String) intent.getExtras().getSerializable("trial_id");
		goodsid = (String) intent.getExtras().getSerializable("goodsid");
		apply_id = (String) intent.getExtras().getSerializable("apply_id");
		goodsname = (String) intent.getExtras().getSerializable("goodsname");

		shake = AnimationUtils.loadAnimation(this, R.anim.shake);// 加载动画资源文件

		gv_pic = (MyGridView) findViewById(R.id.gv_pic);
		linaer_top = (LinearLayout) findViewById(R.id.linaer_top);
		tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
		ed_content = (EditText) findViewById(R.id.ed_content);

		tv_goodsname.setText(goodsname);

		// "native" marks the "add picture" placeholder cell
		listUrl.add("native");
		gridViewAdapter = new MyGridViewAdapter();
		gv_pic.setAdapter(gridViewAdapter);

		Button btn1 = (Button) findViewById(R.id.button1);
		Button btn2 = (Button) findViewById(R.id.button2);
		final String[] title = { "拍照", "本地相册" };

		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "native" add cell stays in listUrl while fewer than two photos are held.
				if (listUrl.contains("native")) {
					new AlertDialog.Builder(WriteTryoutActivity.this).setTitle("请选择类型")
							.setItems(title, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										getPhotoByCamere();
										break;
									case 1:
										getPhotoFromAlum();
										break;
									}
									dialog.dismiss();
								}
							})
							.show();
				}
			}
		});
		// These buttons open the camera or gallery directly, without checking for the "native"
		// entry as iv_add does.
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPhotoByCamere();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPhotoFromAlum();
			}
		});
		// Only the add cell reacts to taps; photo cells are removed through their own delete icon
		// in getView.
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (listUrl.get(position).equals("native")) {
					new AlertDialog.Builder(WriteTryoutActivity.this).setTitle("请选择类型")
							.setItems(title, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										getPhotoByCamere();
										break;
									case 1:
										getPhotoFromAlum();
										break;
									}
									dialog.dismiss();
								}
							}).show();
				}
			}
		});
	}

	/**
	 * Appends str plus a newline in GB2312 to a .txt file named by saveSpase under /sdcard/, and
	 * ignores any exception.
	 */
	public void put(String str, String saveSpase) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream("/sdcard/" + saveSpase + ".txt", true);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "gb2312");
			osw.write(str);
			osw.write("\n");
			osw.flush();

			osw.close();
			fos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 提交
	 */
	public void submitExp(View view) {
		// Blank or whitespace-only text shakes the field and sends nothing.
		if (TextUtils.isEmpty(ed_content.getText().toString().trim())) {
			ed_content.startAnimation(shake);
		} else {
			JSONArray array = new JSONArray();
			// A count above 1 means at least one photo: [native] alone is 1, [p1, native] is 2,
			// [p1, p2] is 2.
			if (gridViewAdapter.getCount() > 1) {
				// The loading dialog goes up before the photos are encoded, and notifyDataChanged
				// takes it down when the reply comes.
				LoadingDialog.ShowLoading(WriteTryoutActivity.this);
				for (int i = 0; i < listUrl.size(); i++) {
					if (!listUrl.get(i).equals("native")) {
						System.out.println(listUrl.get(i));
						File file = new File(listUrl.get(i));
						// Paths whose file no longer exists are skipped, so picarr can hold fewer
						// entries than listUrl has photos.
						if (file.exists()) {
							Bitmap bm = BitmapFactory.decodeFile(listUrl.get(i));
							String txt = Utils.uppic(bm);
							array.put(txt);
						}
					}

				}
				
				// key and valuse are parallel lists: the value at each index goes with the key at
				// the same index, so their order must match.
				ArrayList<Object> key = new ArrayList<Object>();
				key.add("user");
				key.add("trial_id");
				key.add("apply_id");
				key.add("goodsid");
				key.add("title");
				key.add("content");
				key.add("picarr");
				
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
				valuse.add(trial_id);
				valuse.add(apply_id);
				valuse.add(goodsid);
				valuse.add(goodsname);
				valuse.add(ed_content.getText().toString());
				// picarr is sent as the JSON array's text, one Utils.uppic result per photo.
				valuse.add(array.toString());
				
				// The method name "saveTrialReport" is how notifyDataChanged recognises the reply
				// to this request.
				client.getConnect(key, valuse, getActivityKey(), "saveTrialReport", "trial/index/index");
			
			} else {
				Toast.makeText(this, "请上传照片!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		try {
			// The reply's "body" is a JSON string, parsed again here; a parse failure skips the
			// handling below but still reaches super.
			JSONObject json = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("saveTrialReport".equals(method)) {
				LoadingDialog.DissLoading(this);
				// Code "0" means success: the server message is shown and the screen closes; any
				// other code shows the message and keeps the draft.
				if (json.optString("code").equals("0")) {
					Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
					super.onBackPressed();
				}else{
					Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		super.notifyDataChanged(object);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void rightButton(View btn) {
		// The right title button calls the base class's left-button handler.
		super.leftButton(btn);
	}

	/**
	 * 调用相册
	 */
	private void getPhotoFromAlum() {
		// 打开相册
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResultt(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	/**
	 * 拍照获取
	 */
	private void getPhotoByCamere() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output file is only set when external storage is mounted; the CAMERA_REQUEST_CODE
		// branch of onActivityResult makes the same check before reading the file.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 启动摄像头,需要额外定义一个变量记住生成图片的filePath
			// 创建路径
			File dir = new File(caldadex);
			if (!dir.exists())
				dir.mkdirs();
			// Every capture writes to the same fixed file, and onActivityResult reads it back
			// through photographpath.
			CaldaDexApplication.photographpath = caldadex + "xzhuang_pic.jpg";
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CaldaDexApplication.photographpath)));
		}
		startActivityForResultt(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	private Uri uri = null;

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true"); // 设置剪切处理
		// Asks for a 1:1 crop scaled to 320 by 320.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320); // 设置输出图片的大小
		// The crop result is requested back as data, which getImageToView saves and shows.
		intent.putExtra("return-data", true);
		startActivityForResultt(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 显示获取到的图片
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap comes back in the extras under "data" (return-data).
			photo = extras.getParcelable("data");
			// A millisecond timestamp in the name gives each crop its own file, so a second photo
			// does not overwrite the first.
			CaldaDexApplication.sheariamgepath = caldadex + System.currentTimeMillis() + "_xzhuang_pic_yasuo.jpg";
			File file = new File(CaldaDexApplication.sheariamgepath);
			if (!file.exists()) {
				file.delete();
			}
			// The file is written before the bitmap reference is dropped; only a successful write
			// adds the path to the grid.
			boolean isSave = BitmapHelper.writeBitmap2File(this, photo, new File(CaldaDexApplication.sheariamgepath), "");
			if (photo != null && !photo.isRecycled()) {
				photo.isRecycled();
				photo = null;
			}
			if (!isSave) {
				Toast.makeText(this, "未保存成功!", 1000).show();
			} else {
				// Trace: [native] becomes [p1], and since its size is under 2 it becomes [p1,
				// native]; then [p1, native] becomes [p1, p2] with no add cell, which caps the
				// grid at two photos.
				listUrl.remove("native");
				listUrl.add(CaldaDexApplication.sheariamgepath);
				if (listUrl.size() < 2) {
					listUrl.add("native");
				}
				gridViewAdapter.notifyDataSetChanged();
				gv_pic.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 回调函数<br>
	 * 相册，相机，截图
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED goes on, and the working folder is recreated in
		// case it was removed.
		if (resultCode != Activity.RESULT_CANCELED) {
			// 创建路径
			File dir = new File(caldadex);
			if (!dir.exists())
				dir.mkdirs();
			String state = Environment.getExternalStorageState();
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					uri = data.getData();
					getBitmap(uri, requestCode);
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// The camera result carries no data, so the photo is taken from the path set
					// in getPhotoByCamere.
					File tempFile = new File(CaldaDexApplication.photographpath);
					startPhotoZoom(Uri.fromFile(tempFile));
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						getImageToView(data);
					}
				}
				break;
			}
		}
	}

	/**
	 * Resolves the gallery Uri to a file path, falling back to the Uri's own path if the media
	 * query gives nothing, then sends that file to cropping.
	 */
	private void getBitmap(Uri uri, int requestCode) {
		String realPathFromURI = getRealPathFromURI(uri);
		if (realPathFromURI == null) {
			realPathFromURI = uri.getPath();
		}
		if (realPathFromURI != null) {
			CaldaDexApplication.photographpath = realPathFromURI;
			File tempFile = new File(CaldaDexApplication.photographpath);
			startPhotoZoom(Uri.fromFile(tempFile));
		}
	}

	/**
	 * 根据uri获得本地化后地址
	 * 
	 * @param contentUri
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row, which holds the image's file path.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		if (photo != null && !photo.isRecycled()) {
			photo.isRecycled();
			photo = null;
		}
		File dir = new File(caldadex);
		// Deletes the whole working folder, including every cropped photo listed in listUrl.
		if (dir.exists())
			FileUtil.DeleteFile(caldadex);

		super.onDestroy();
	}

	/**
	 * Builds the grid from listUrl: "native" becomes a centred add icon without a delete button,
	 * and every other entry is a file decoded into a square thumbnail.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listUrl.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call, and convertView is not reused.
			View v = LayoutInflater.from(WriteTryoutActivity.this).inflate(R.layout.write_pic, null);
			ImageView iv = (ImageView) v.findViewById(R.id.ivphoto);
			ImageView iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
			if (listUrl.get(position).equals("native")) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				iv.setLayoutParams(layoutParams);

				iv.setImageResource(R.drawable.add_pic);
				iv_delete.setVisibility(View.GONE);
			} else {
				iv_delete.setVisibility(View.VISIBLE);
				iv.setImageBitmap(BitmapFactory.decodeFile(listUrl.get(position)));
				// Each side is one third of the screen width minus 20, so for a width of 1080 each
				// side is 340.
				RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(Utils.getSceenWidth() / 3 - 20, Utils.getSceenWidth() / 3 - 20);
				imgvwDimens.setMargins(5, 5, 5, 5);
				iv.setLayoutParams(imgvwDimens);
				iv.setPadding(5, 0, 5, 0);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				ImageView ivdelete = (ImageView) v.findViewById(R.id.iv_delete);
				ivdelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the first entry equal to this cell's path, then brings back the
						// add cell: [p1, p2] with p1 deleted becomes [p2, native].
						listUrl.remove(listUrl.get(position));
						if (!listUrl.contains("native")) {
							listUrl.add("native");
						}
						notifyDataSetChanged();
					}
				});
			}
			return v;
		}
	}

}
