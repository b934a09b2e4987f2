/*
 * Shows the saved intruder photos one per page in a swipeable pager, with a counter of the current
 * page and the total that follows the selected page. The adapter decodes a photo's file only when
 * the pager builds that page, and removes the view when the pager destroys it. Swiping can be
 * switched off through setPagingEnabled, which the pager checks on every touch.
 */
package com.dradezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Pages through the intruder photos, showing which one of how many is on screen.
 */
public class ImageZoomActivity extends MediaActivity {

	/** A ViewPager whose swiping can be switched off. */
	public static class Pager extends ViewPager {
		boolean pagingEnabled = true;

		public Pager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * When paging is off, both methods return false without calling the ViewPager code, so the
		 * pager neither takes touches away from its page nor scrolls.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return pagingEnabled && super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return pagingEnabled && super.onTouchEvent(ev);
		}
	}

	Pager pager;
	TextView txtNro;
	File[] photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewer);
		photos = Utils.getPhotos();
		txtNro = (TextView) findViewById(R.id.txtNro);
		pager = (Pager) findViewById(R.id.imagepager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImageZoomActivity.this);
				// A file that cannot be decoded gives null, and the nofoto picture is shown in its
				// place.
				Bitmap bmp = BitmapFactory.decodeFile(photos[position].getPath());
				if (bmp != null)
					iv.setImageBitmap(bmp);
				else
					iv.setImageResource(R.drawable.nofoto);
				// The view is its own page key: isViewFromObject compares by identity, and
				// destroyItem removes that same view.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNro(position);
			}
		});
		// Sets the counter for the first page before any swipe happens.
		showNro(0);
		RelativeLayout layAd = (RelativeLayout) findViewById(R.id.layAdmob);
		layAd.addView(new AdLoader(this).getAdView(false));
	}

	/**
	 * Turns the zero-based position into a one-based count; for example, position 2 with 5 photos
	 * shows "3 / 5".
	 */
	private void showNro(int position) {
		txtNro.setText((position + 1) + " / " + photos.length);
	}

	@Override
	public void setPagingEnabled(boolean b) {
		pager.pagingEnabled = b;
	}
}
