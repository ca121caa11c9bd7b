/*
 * Full-screen viewer that pages through a list of image URLs, starting at a given index. onCreate
 * reads the list under "URL" and the start index under "position", then hands them to a pager. Its
 * adapter inflates one page per URL and loads the image into a zoomable PhotoView through the
 * shared imageLoader, showing a spinner while it loads and a toast if loading fails. The close
 * button finishes the activity. A separate static helper writes a Bitmap to external storage as a
 * PNG and returns a status message.
 */
package com.caldadex.activity.main.tehuiguan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.HackyViewPager;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImageDialogActivity extends Activity
{

	/**
	 * instantiateItem returns the inflated layout itself as the page key. That is why
	 * isViewFromObject compares with equals and why destroyItem removes the same object as a view.
	 */
	private class ImagePagerAdapter extends PagerAdapter
	{

		private ArrayList<String>		images;
		private LayoutInflater	inflater;
		private Context			mContext;

		ImagePagerAdapter(ArrayList<String> images,
				Context context)
		{
			this.images = images;
			this.mContext = context;

			// The inflater comes from the enclosing activity, not from the context argument.
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position)
		{
			// Inflated with attachToRoot false, so the page is added to the pager explicitly at
			// the end of this method.
			View imageLayout = inflater.inflate(R.layout.item_pager, view,
					false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);

			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			imageView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
						}
					});

			// The spinner tracks each load: it is shown when loading starts and hidden when
			// loading completes or fails.
			CaldaDexApplication.imageLoader.displayImage(images.get(position),
					imageView, null, new SimpleImageLoadingListener()
					{

						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason)
						{
							// Maps the failure type to a toast text; a type not listed in the
							// switch leaves message null.
							String message = null;
							switch (failReason.getType())
							{
								case IO_ERROR:
									message = "Input/Output error";
									break;
								case DECODING_ERROR:
									message = "Image can't be decoded";
									break;
								case NETWORK_DENIED:
									message = "Downloads are denied";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
							}

							Toast.makeText(ImageDialogActivity.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

	}

	Button				but_close;
	ImageView			iv_dialog;

	ArrayList<String>		urls;
	ProgressBar			progressBar1;
	HackyViewPager		pager;

	private static final String	STATE_POSITION	= "STATE_POSITION";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.imagedialog);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		but_close = (Button) this.findViewById(R.id.but_close);
		iv_dialog = (ImageView) findViewById(R.id.iv_dialog);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		but_close.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						ImageDialogActivity.this.finish();

					}
				});

		// The start index falls back to 0 when the sender passed no "position".
		urls = (ArrayList<String>) bundle.getSerializable("URL");
		
		int pagerPosition = bundle.getInt("position", 0);
		

		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(urls, this));
		pager.setCurrentItem(pagerPosition);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageScrollStateChanged(int state)
					{
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2)
					{
					}

					@Override
					public void onPageSelected(int position)
					{
					}
				});
	}

	@Override
	protected void onDestroy()
	{
		iv_dialog = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the current page under STATE_POSITION; onCreate reads its start page from the
		// intent alone.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Writes bt as bitmapName.png in a fixed directory on external storage and reports the outcome
	 * as a string instead of throwing. It returns a success text, a not-found text for
	 * FileNotFoundException, or "No Sdcard" for any other exception.
	 */
	public static String saveBitmapToSdCard(String bitmapName, Bitmap bt)
	{
		String res = "";
		if (Environment.getExternalStorageState() != null)
		{
			try
			{
				File dir = new File("/sdcard/DirImages/");
				File f = new File("/sdcard/DirImages/" + bitmapName + ".png");
				if (!dir.exists())
				{
					// mkdir creates only the last directory level, not any missing parents.
					dir.mkdir();
				}
				if (!f.exists())
				{
					f.createNewFile();
				}
				// FileOutputStream truncates an existing file, so an image with the same name is
				// overwritten. The quality value of 100 has no effect on PNG, which is lossless.
				FileOutputStream fos = new FileOutputStream(f);
				bt.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				res = "保存成功!";
			} catch (FileNotFoundException e)
			{
				res = "没有找到文件";
				e.printStackTrace();
			} catch (Exception e)
			{
				res = "No Sdcard";
				e.printStackTrace();
			}
		} else
		{
			res = "无SD卡";
		}
		return res;
	}
}
