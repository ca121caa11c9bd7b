/*
 * Full-screen pager of zoomable images. initView builds an ImagePagerAdapter over a fixed array of
 * image addresses, connects a CirclePageIndicator to the HackyViewPager and slides in the top bar
 * and the bottom page slider. Each page inflates item_pager_image, loads its picture into a
 * PhotoView through the application's shared image loader and shows a spinner until loading ends
 * or fails. showButtons and hideButtons slide the top bar from above and the slider from below,
 * changing visibility at the start or end of each animation so the bars stay visible while they
 * move. On save, the current page index is stored under STATE_POSITION.
 */
package com.caldadex.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;

import uk.co.senab.photoview.PhotoView;

/**
 * 
 *         ViewPager showing zoomable images from url, using PhotoView
 *         and HackyViewPager.
 * */
public class ImagePagerZoomActivity extends BaseActivity {

	private static final String IMAGES = "images";
	
	private static final String IMAGE_POSITION = "image_index";
	
	/**
	 * Bundle key for the current page index written in onSaveInstanceState.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	

	HackyViewPager pager;
	RelativeLayout mPageSlider;
	RelativeLayout mTopBarSwitcher;
	PageIndicator mIndicator;
	private boolean mButtonsVisible;
	TextView mPageNumberView;
	String [] urls;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each page shows its own loading spinner, so the activity-wide progress view is dismissed
		// right after creation.
		cancelFullProgressView();
	}
	public ImagePagerZoomActivity () {
		activity_LayoutId = R.layout.ac_iamge;
	}
	@Override
	protected void initView() {
		super.initView();

		Bundle bundle = getIntent().getExtras();
		
		String[] urls = new String[]{	
				"http://img.159.com/desk/user/2012/4/20/Jiker201235151819500.jpg",
				"http://pic1.nipic.com/2008-09-09/200899191625708_2.jpg",
				"http://pic1a.nipic.com/2008-08-05/200885142046178_2.jpg",
				"http://www.bz55.com/uploads1/allimg/120319/1_120319112858_3.jpg",
				"http://pic4.nipic.com/20091113/3724032_151227004368_2.jpg",
				};
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(urls, this));
		pager.setCurrentItem(0);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator draws one dot per page of the pager's adapter and follows page changes.
		mIndicator.setViewPager(pager);

		Button top_right_btn = (Button) findViewById(R.id.top_right_btn);

		top_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		
		mPageNumberView = (TextView) findViewById(R.id.pageNumber);
		mPageSlider = (RelativeLayout) findViewById(R.id.pageSlider);
		mTopBarSwitcher = (RelativeLayout) findViewById(R.id.switcher);
		// All three views start invisible; the animation listeners in showButtons make them
		// visible.
		mPageNumberView.setVisibility(View.INVISIBLE);
		mPageSlider.setVisibility(View.INVISIBLE);
		mTopBarSwitcher.setVisibility(View.INVISIBLE);
		mPageNumberView.setText("图片详情");
		// If this runs before layout, getHeight returns 0 and the slide-in covers no distance.
		showButtons();
	}

    void showButtons() {
        // Starts one bar height above its place and slides down to rest; for example, a 48 px bar
        // moves from -48 to 0 over 500 ms.
        Animation anim = new TranslateAnimation(0, 0, -mTopBarSwitcher.getHeight(), 0);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // Made visible as the slide starts, so the bar is seen while it moves.
                mTopBarSwitcher.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        mTopBarSwitcher.startAnimation(anim);

        // The slider rises from one slider height below its place to 0 over 200 ms.
        Animation anim1 = new TranslateAnimation(0, 0, mPageSlider.getHeight(), 0);
        anim1.setDuration(200);
        anim1.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                mPageSlider.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The page number appears only after the slider has arrived.
                mPageNumberView.setVisibility(View.VISIBLE);
            }
        });
        mPageSlider.startAnimation(anim1);
    }

    void hideButtons() {
        // Mirrors showButtons: the bar slides up by its own height and the slider slides down by
        // its own height.
        Animation anim = new TranslateAnimation(0, 0, 0, -mTopBarSwitcher.getHeight());
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            	// A TranslateAnimation does not move the view itself, so without hiding it at the
            	// end the bar would snap back into place.
            	mTopBarSwitcher.setVisibility(View.INVISIBLE);
            }
        });
        mTopBarSwitcher.startAnimation(anim);

        Animation anim1 = new TranslateAnimation(0, 0, 0, mPageSlider.getHeight());
        anim1.setDuration(200);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            	// The page number hides as soon as the slider starts to leave.
            	mPageNumberView.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mPageSlider.setVisibility(View.INVISIBLE);
            }
        });
        mPageSlider.startAnimation(anim1);
    }

	/**
	 * ImagePage Adapter
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private String[] images;
		private Context mContext;
		/**
		 * Keeps the image addresses and context, and takes the inflater from the enclosing
		 * activity.
		 */
		ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			this.mContext = context;
			inflater = getLayoutInflater();
		}

		/**
		 * Removes the page view that instantiateItem added to the pager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// One page per image address.
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// attachToRoot is false because the layout is added to the pager explicitly below; the
			// returned layout is the page key that isViewFromObject compares.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);

			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			
			// Uses the application-wide loader and display options, so pages share its cache and
			// settings.
			CaldaDexApplication.imageLoader.displayImage(images[position],
					imageView, CaldaDexApplication.options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Maps each failure type to a short message for the toast; on failure the
						// spinner hides just as it does on success.
						switch (failReason.getType()) {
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
						Toast.makeText(ImagePagerZoomActivity.this, message,
								Toast.LENGTH_SHORT).show();
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});

			((ViewPager) view).addView(imageLayout, 0);			
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the inflated layout itself, so identity equality matches a page to
			// its view.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the page currently shown under STATE_POSITION.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
}
