/*
 * Stand-in for the lazy image loader library (com.ftwj.lazy.image) that the app was built with
 * and that is not available here: it downloads each picture on a background thread, keeps it
 * in memory and sets it on its ImageView on the UI thread.
 */
package com.ftwj.lazy.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	// the address each view waits for: a view reused for another picture drops the older one
	private Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ExecutorService worker = Executors.newSingleThreadExecutor();

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (worker.isShutdown()) {
			worker = Executors.newSingleThreadExecutor();
		}
		worker.execute(new Runnable() {
			public void run() {
				final Bitmap downloaded = download(url);
				if (downloaded == null) {
					return;
				}
				cache.put(url, downloaded);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(downloaded);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void clearCache() {
		cache.clear();
	}

	public void stopThread() {
		worker.shutdownNow();
	}
}
