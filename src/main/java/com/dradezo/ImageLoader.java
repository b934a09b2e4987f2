package com.dradezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from their URL off the main thread, keeps them for the next call and sets them on
 * the ImageView on the main thread.
 */
public class ImageLoader {
	/**
	 * Static and keyed by URL alone, so it is shared by every loader whatever its scale. It is
	 * synchronized because background tasks put while the main thread gets.
	 */
	private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private int scale;

	/** scale: the images are decoded at 1/scale of their size. */
	public ImageLoader(Context ctx, int scale) {
		this.scale = scale;
	}

	/** show: makes the view visible once the image is on it. */
	public void DisplayImage(final String url, final ImageView imageView, final boolean show) {
		Bitmap bmp = cache.get(url);
		if (bmp != null) {
			setImage(imageView, bmp, show);
			return;
		}
		// A failed load caches nothing and leaves the view as it was, so the next call tries
		// again. Two calls for the same URL before the first load ends both download it.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// For example, scale 2 decodes at half the width and height.
					opts.inSampleSize = scale;
					Bitmap loaded = BitmapFactory.decodeStream(in, null, opts);
					in.close();
					if (loaded != null)
						cache.put(url, loaded);
					return loaded;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap loaded) {
				if (loaded != null)
					setImage(imageView, loaded, show);
			}
		}.execute();
	}

	private void setImage(ImageView imageView, Bitmap bmp, boolean show) {
		imageView.setImageBitmap(bmp);
		if (show)
			imageView.setVisibility(ImageView.VISIBLE);
	}
}
