/*
 * Holds one lazily created, process-wide ImageLoader holder; init must run with a Context before
 * getImgLoader returns anything but null, and later init or setImgLoader calls replace the loader.
 */
package com.ixrotra.lys.imageloader;

import android.content.Context;

public class ImageLoaderSingleton {
	private static ImageLoaderSingleton INSTANCE = null;
	private ImageLoader imgLoader;
	
	private ImageLoaderSingleton() {}
	
	public static ImageLoaderSingleton getInstance() {
		if (INSTANCE==null) {
			INSTANCE = new ImageLoaderSingleton();
		}
		return INSTANCE;
	}
	
	public void init(Context a_context) {
		setImgLoader(new ImageLoader(a_context));
	}

	public ImageLoader getImgLoader() {return imgLoader;}
	public void setImgLoader(ImageLoader a_imgLoader) {this.imgLoader = a_imgLoader;}
}
