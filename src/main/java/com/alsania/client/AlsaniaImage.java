/*
 * Fetches a bitmap off the UI thread and memoizes it in a static table keyed by the url string
 * exactly as given, then sets it on the view in onPostExecute. getImage reads the same table
 * synchronously, so a caller can show an already loaded image without starting a task.
 */
package com.alsania.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Loads an image into a process-wide cache keyed by the given url, then shows it on the image
 * view when one is given. A host-relative url (starting with '/') is read from ALSANIA_SERVER. A
 * failed load gives a null result and caches nothing.
 */
public class AlsaniaImage extends AsyncTask<Void, Void, Bitmap> {

	/**
	 * Hashtable synchronizes each call, so tasks on several threads can share it. Two tasks for
	 * the same uncached url both download, and the later put wins.
	 */
	private static Hashtable<String, Bitmap> imagesCache = new Hashtable<String, Bitmap>();

	private String url;
	private ImageView imageView;

	public AlsaniaImage(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
	}

	/**
	 * Returns the cached image, or null when it is not loaded yet.
	 */
	public static Bitmap getImage(String url) {
		return imagesCache.get(url);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = imagesCache.get(url);
		if (bitmap == null) {
			// For example "/media/a.png" gets the server prefix, while the cache key stays the
			// relative "/media/a.png".
			String fullUrl = url.startsWith("/") ? AlsaniaConnection.ALSANIA_SERVER + url : url;
			try {
				InputStream in = new URL(fullUrl).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Hashtable refuses null values, and skipping them also means a failed url is tried
			// again by the next task.
			if (bitmap != null) {
				imagesCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The view is optional, so a task can be started only to warm the cache.
		if (imageView != null && result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
