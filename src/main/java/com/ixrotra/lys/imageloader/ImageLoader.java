/*
 * Puts remote images into ImageViews. A bitmap already loaded is shown at once; otherwise the
 * placeholder is shown while a worker thread downloads, and a Runnable posted through the
 * main-thread handler stores and shows the result. The cache keeps every loaded bitmap for the
 * life of the loader, keyed by URL.
 */
package com.ixrotra.lys.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Charge les images distantes hors du thread UI et les garde en mémoire par URL.
 * Les deux tables ne sont lues et écrites que sur le thread UI.
 */
public class ImageLoader {

	/**
	 * Connect and read timeouts in milliseconds, 30 s each.
	 */
	private static final int TIMEOUT = 30000;

	private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	// URL attendue par chaque ImageView (la dernière demandée)
	private final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	/**
	 * Three threads, so at most three downloads run at once and later ones wait in the executor's
	 * queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler;

	public ImageLoader(Context context) {
		// The handler is built on the context's main looper, so posted Runnables run on the UI
		// thread whichever thread created the loader.
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Shows the image at url in imageView: at once when already loaded, otherwise the loader
	 * drawable until the download ends. A failed download leaves the loader. The last argument
	 * changes nothing.
	 */
	public void DisplayImage(final String url, int loader, final ImageView imageView, boolean b) {
		// The URL is recorded before the cache lookup. An older download still running for this
		// view then sees a different URL and leaves the view alone.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(loader);
		executorService.submit(new Runnable() {
			public void run() {
				// A null result is not cached, so the next call for this URL downloads again.
				final Bitmap loaded = download(url);
				if (loaded == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						// The bitmap is cached even when the view now wants another URL, so a
						// later request for this URL is served at once.
						memoryCache.put(url, loaded);
						// L'ImageView a pu être réutilisée pour une autre URL entre-temps
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	/**
	 * Returns null on any exception, including an error HTTP status that makes getInputStream
	 * throw. decodeStream also returns null for data it cannot decode. The finally blocks close
	 * the stream and disconnect in every case.
	 */
	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
