/*
 * Android screen where a user reviews one product from an order by choosing it from a list, giving
 * a star rank, writing text and attaching up to three square photos before submitting. loadData
 * asks the server for the order's goods, and notifyDataChanged fills lists and opens a popup whose
 * choice sets goodsid and goodsname. A photo comes from the camera or gallery, passes through
 * onActivityResult into a 320x320 crop, and getImageToView saves the crop to a timestamped file
 * and adds its path to listUrl. listUrl holds photo paths plus the string "native", which marks
 * the add tile and is present only while fewer than three photos are held. submitExp decodes each
 * saved file, encodes it with Utils.uppic and posts it with the review fields, and onDestroy hands
 * the working directory to FileUtil.DeleteFile.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Goods;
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

/**
 * 写心得页面
 */
public class WriteExperienceActivity extends BaseActivity {
	EditText ed_content;
	MyGridView gv_pic;
	ImageView iv_add;
	/** 照相的requestCode */
	private static final int CAMERA_REQUEST_CODE = 7;
	/** 结果 */
	private static final int RESULT_REQUEST_CODE = 8;
	/** 请求相册 */
	private static final int IMAGE_REQUEST_CODE = 6;
	LinearLayout linaer_top, linear_bottom;
	PopupWindow roadListpopupWindow;
	ImageView imageView;
	/**
	 * Working directory on external storage for the camera shot and every cropped copy.
	 */
	private final String caldadex = Environment
			.getExternalStorageDirectory() + "/xzhuang/mobile/";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	Animation shake;

	Bitmap photo = null;
	/**
	 * Grid model: absolute paths of saved crops followed by at most one "native" add-tile marker,
	 * so its size ranges from 1 (no photos) to 3 (three photos, no marker).
	 */
	List<String> listUrl = new ArrayList<String>();
	MyGridViewAdapter gridViewAdapter = null;// gridView的适配器

	String ordernum = "", goodsid = "", goodsname = "";
	private RatingBar ratingStar;
	/**
	 * Starts at 1, so a review submitted without touching the stars is sent with rank "1".
	 */
	int rank = 1;
	TextView tv_ordernum, tv_name;
	ArrayList<Goods> lists = new ArrayList<Goods>();

	public WriteExperienceActivity() {
		activity_LayoutId = R.layout.writeexperience;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("写心得");
		Intent intent = this.getIntent();
		// The order number arrives as a Serializable extra; the screen assumes the launching
		// Intent carries extras.
		ordernum = (String) intent.getExtras().getSerializable("ordernum");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		gv_pic = (MyGridView) findViewById(R.id.gv_pic);
		linaer_top = (LinearLayout) findViewById(R.id.linaer_top);
		tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ed_content = (EditText) findViewById(R.id.ed_content);
		ratingStar = (RatingBar) findViewById(R.id.rating_star);
		ratingStar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// The float rating is truncated toward zero, so a half-star value such as
						// 3.5 is sent as 3.
						rank = (int) rating;
					}
				});

		tv_ordernum.setText(ordernum);
		// Seeds the grid with only the add tile, so the first grid cell opens the photo-type
		// dialog.
		listUrl.add("native");// 添加加号到list中
		gridViewAdapter = new MyGridViewAdapter();
		gv_pic.setAdapter(gridViewAdapter);

		Button btn1 = (Button) findViewById(R.id.button1);
		Button btn2 = (Button) findViewById(R.id.button2);

		final String[] title = { "拍照", "本地相册" };
		// 添加图片
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The "native" add tile stays in listUrl while fewer than three photos are held.
				if (listUrl.contains("native")) {// 上传图片小于三张的时候才又权限去上传图片
					new AlertDialog.Builder(WriteExperienceActivity.this)
							.setTitle("请选择类型")
							.setItems(title, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												getPhotoByCamere();
												break;
											case 1:
												getPhotoFromAlum();
												break;
											default:
												break;
											}
											dialog.dismiss();
										}
									}).show();
				}
			}
		});

		// 拍照
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPhotoByCamere();
			}
		});
		// 去相册
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPhotoFromAlum();
			}
		});
		// 修改图片弹出框
		gv_pic.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only the add tile reacts here; photo tiles are removed through their own delete
				// icon in the adapter.
				if (listUrl.get(position).equals("native")) {// 如果点的加号那么添加图片
					new AlertDialog.Builder(WriteExperienceActivity.this)
							.setTitle("请选择类型")
							.setItems(title, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												getPhotoByCamere();
												break;
											case 1:
												getPhotoFromAlum();
												break;
											default:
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
	 * 支持不同商品的 心得评价
	 * 
	 * @param v
	 */
	public void selectProduct(View v) {
		// lists is filled by the getOrderList response, so before that reply, or when the order
		// has nothing left to review, only the toast is shown.
		if (lists != null && lists.size() > 0) {
			showPopupWindow();
		} else
			Toast.makeText(this, "亲，该订单商品您已晒过!", Toast.LENGTH_LONG).show();
	}

	// 追加内容到 /sdcard/name.txt 文件中
	public void put(String s, String name) {
		try {
			// Opens the file in append mode, so each call adds one line of text in GB2312 encoding
			// after any earlier content; any failure is silently ignored.
			FileOutputStream outStream = new FileOutputStream("/sdcard/" + name
					+ ".txt", true);

			OutputStreamWriter writer = new OutputStreamWriter(outStream,
					"gb2312");

			writer.write(s);

			writer.write("\n");

			writer.flush();

			writer.close();// 记得关闭

			outStream.close();

		} catch (Exception e) {

		}
	}

	/**
	 * 提交心得
	 * 
	 * @param v
	 */
	public void submitExp(View v) {
		// Goods must be chosen from the popup first; with no name set the product label shakes and
		// nothing is sent.
		if (TextUtils.isEmpty(goodsname)) {// 如果商品名称为空 那么开始抖动
			tv_name.startAnimation(shake);
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("userid", CaldaDexApplication.getUsers()
						.getUserid());
				params.put("goods_id", goodsid);
				params.put("order_id", ordernum);
				params.put("goods_name", goodsname);
				params.put("body", ed_content.getText().toString());
				params.put("rank", rank + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray array = new JSONArray();
			// A count above 1 means at least one photo: with one crop listUrl is [path, "native"]
			// (count 2), with none it is just ["native"] (count 1).
			if (gridViewAdapter.getCount() > 1) {
				for (int i = 0; i < listUrl.size(); i++) {
					if (!listUrl.get(i).equals("native")) {
						File file = new File(listUrl.get(i));
						// Paths whose file no longer exists are skipped, so the picarr array can
						// hold fewer entries than the grid shows.
						if (file.exists()) {
							Bitmap bm = BitmapFactory.decodeFile(listUrl.get(i));// 读取本地图片
							String txt = Utils.uppic(bm);
							array.put(txt);// 加入待上传的图片数组
						}
					}
				}
				LoadingDialog.ShowLoading(this);
				ArrayList<Object> key = new ArrayList<Object>();
				key.add("user");
				key.add("params");
				key.add("picarr");
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
						Users.class.getSimpleName()));
				valuse.add(params.toString());
				valuse.add(array.toString());

				// Sends the stored user record, the review JSON and the encoded pictures as three
				// parallel key and value entries; the reply returns through notifyDataChanged with
				// method "saveComment".
				client.getConnect(key, valuse, getActivityKey(),
						"saveComment", "comment/index/index");
			} else
				Toast.makeText(this, "请上传照片!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		try {
			// The reply's "body" field is itself a JSON string and is parsed again here; a
			// malformed body lands in the catch, and the base handler still runs afterwards.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("getOrderList".equals(method)) {// 加载用户没有晒过的商品
				if (body != null && body.optString("code").equals("0")) {
					JSONArray objdata = body.optJSONArray("result");
					for (int i = 0; i < objdata.length(); i++) {
						JSONObject json = objdata.optJSONObject(i);
						Goods goods = new Goods();
						goods.setGoodsid(json.optString("goods_id"));
						goods.setGoodsname(json.optString("goods_name"));
						// Goods are appended to lists, which the product popup reads directly.
						lists.add(goods);
					}
					if (lists != null && lists.size() > 0) {
						showPopupWindow();
					} else
						Toast.makeText(this, "亲，该订单商品您已晒过!", Toast.LENGTH_LONG)
								.show();
				} else {
					Toast.makeText(this, "亲，该订单商品您已晒过!", Toast.LENGTH_LONG)
							.show();
				}
			} else if ("saveComment".equals(method)) {
				LoadingDialog.DissLoading(this);
				// Code "0" means success: the server message is shown and the screen closes; any
				// other code only shows the message and keeps the form for another try.
				if (body.optString("code").equals("0")) {
					Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					super.onBackPressed();
				} else {
					Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}

	@Override
	protected void loadData() {
		// Requests the goods of this order; the reply is handled in notifyDataChanged under
		// "getOrderList".
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("orderid");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
				Users.class.getSimpleName()));
		valuse.add(ordernum);
		client.getConnect(key, valuse, getActivityKey(), "getOrderList",
				"comment/index/index");
		super.loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void rightButton(View btn) {
		// The right title button performs the base class's left-button action.
		super.leftButton(btn);
	}

	/**
	 * popup弹出框
	 */
	private void showPopupWindow() {
		// The content view and its adapter are rebuilt on each call, while the PopupWindow object
		// itself is created once and reused.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);// （popupwindow）xzhuang_list
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public int getCount() {
				return lists.size();
			}

			@Override
			public View getView(int positon, View arg1, ViewGroup arg2) {
				View v = LayoutInflater.from(WriteExperienceActivity.this)
						.inflate(R.layout.lay_txt, null);
				TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
				tv_txt.setText(lists.get(positon).getGoodsname());
				return v;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				roadListpopupWindow.dismiss();
				// Choosing an entry closes the popup and records the goods id and name that
				// submitExp sends.
				goodsid = lists.get(position).getGoodsid();
				goodsname = lists.get(position).getGoodsname();
				tv_name.setText(goodsname);
			}
		});

		if (roadListpopupWindow == null) {
			// The half-transparent black background is set only when the window is first created.
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(view);

		roadListpopupWindow.setWidth(LayoutParams.FILL_PARENT);
		// The list takes the full width and one third of the screen height and is anchored to the
		// bottom.
		roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		roadListpopupWindow.setFocusable(true);

		roadListpopupWindow.showAtLocation(linaer_top, Gravity.BOTTOM, 0, 0);
		roadListpopupWindow.update();
	}

	/**
	 * 从相册取照片
	 */
	private void getPhotoFromAlum() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		// The picked image comes back to onActivityResult under IMAGE_REQUEST_CODE.
		startActivityForResultt(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	// 拍照
	private void getPhotoByCamere() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// An output file is set only when external storage is mounted; otherwise the capture
		// intent is started without EXTRA_OUTPUT.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fileDir = new File(caldadex);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The camera writes to one fixed file, which the crop step reads through
			// photographpath, so each new shot overwrites the last.
			CaldaDexApplication.photographpath = caldadex + "xzhuang_pic.jpg";
			intentFromCapture
					.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(CaldaDexApplication.photographpath)));
		}
		startActivityForResultt(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	/**
	 * 截取照片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks an external crop activity for a 1:1 crop scaled to 320x320 pixels; return-data
		// makes it hand the bitmap back in the result extras instead of a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResultt(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 压缩保存照片并加入图片列表
	 * 
	 * @param picdata
	 */
	private void getImageToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap comes back in the extras under "data" (return-data).
			photo = extras.getParcelable("data");
			// The millisecond timestamp gives each crop its own file name, so earlier photos are
			// not overwritten by later ones.
			CaldaDexApplication.sheariamgepath = caldadex
					+ System.currentTimeMillis() + "_xzhuang_pic_yasuo.jpg";
			File file = new File(CaldaDexApplication.sheariamgepath);
			if (!file.exists()) {
				file.delete();
			}
			boolean isSave = BitmapHelper.writeBitmap2File(this, photo,
					new File(CaldaDexApplication.sheariamgepath), "");
			if (photo != null && !photo.isRecycled()) {
				photo.isRecycled();
				photo = null;
			}
			if (!isSave) {
				Toast.makeText(this, "未保存成功!", 1000).show();
			} else {
				// Keeps the marker last and caps the grid at three photos: [p1, "native"] becomes
				// [p1, p2, "native"], and a third crop gives [p1, p2, p3], which has no marker.
				listUrl.remove("native");
				listUrl.add(CaldaDexApplication.sheariamgepath);
				if (listUrl.size() <= 2)
					listUrl.add("native");
				gridViewAdapter.notifyDataSetChanged();
				gv_pic.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result other than a cancel is handled, and the working directory is recreated in
		// case it was removed.
		if (resultCode != Activity.RESULT_CANCELED) {

			File fileDir = new File(caldadex);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			String state = Environment.getExternalStorageState();
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					// The gallery URI is kept in the field and turned into a file path before
					// cropping.
					uri = data.getData();
					getBitmap(uri, IMAGE_REQUEST_CODE);
				}
				break;
			case CAMERA_REQUEST_CODE:
				// The camera wrote to photographpath, which is handed to the crop step; the crop
				// result comes back as RESULT_REQUEST_CODE.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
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

	private Uri uri = null;

	private void getBitmap(Uri uri, int id) {
		// Tries the MediaStore DATA column first and falls back to the URI's own path; if both are
		// null, no crop is started.
		String path = getRealPathFromURI(uri);
		if (path == null)
			path = uri.getPath();
		if (path != null) {
			// The chosen path is stored in photographpath, the same field the camera flow uses,
			// before the crop is started.
			CaldaDexApplication.photographpath = path;
			File tempFile = new File(CaldaDexApplication.photographpath);
			startPhotoZoom(Uri.fromFile(tempFile));
		}
	}

	/**
	 * 通过URI获取文件物理路径
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Returns the DATA column of the query's first row, or null when the query yields no
		// cursor.
		Cursor cursor = this.managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		if (photo != null && !photo.isRecycled()) {
			photo.isRecycled();
			photo = null;
		}
		// Hands the whole working directory, including the camera shot and every crop, to
		// FileUtil.DeleteFile when the screen is destroyed.
		File fileDir = new File(caldadex);
		if (fileDir.exists()) {
			FileUtil.DeleteFile(caldadex);
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 添加晒单评论图片 适配器
	 * 
	 */
	class MyGridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell per listUrl entry, the add tile included.
			return listUrl.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new cell is inflated for every position, and photo cells decode their file again
			// each time they are drawn.
			View v = LayoutInflater.from(WriteExperienceActivity.this).inflate(
					R.layout.write_pic, null);
			ImageView iv = (ImageView) v.findViewById(R.id.ivphoto);
			ImageView iv_delete = (ImageView) v.findViewById(R.id.iv_delete);// 叉
			if (listUrl.get(position).equals("native")) {
				// The add tile is centered at its natural size and has no delete icon.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				iv.setLayoutParams(layoutParams);
				iv.setImageResource(R.drawable.add_pic);
				iv_delete.setVisibility(View.GONE);
			} else {
				iv_delete.setVisibility(View.VISIBLE);
				iv.setImageBitmap(BitmapFactory.decodeFile(listUrl.get(position)));
				RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(
						Utils.getSceenWidth() / 3 - 20, Utils.getSceenWidth() / 3 - 20);
				imgvwDimens.setMargins(5, 5, 5, 5);
				iv.setLayoutParams(imgvwDimens);
				iv.setPadding(5, 0, 5, 0);
				iv.setScaleType(ScaleType.CENTER_CROP);

				ImageView ivdelete = (ImageView) v.findViewById(R.id.iv_delete);
				ivdelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Removes the path by value, then restores the add marker if three photos
						// had filled the grid, e.g. [p1, p2, p3] minus p2 becomes [p1, p3,
						// "native"].
						listUrl.remove(listUrl.get(position));
						if (!listUrl.contains("native"))
							listUrl.add("native");
						gridViewAdapter.notifyDataSetChanged();
					}
				});
			}
			return v;
		}
	}
}
