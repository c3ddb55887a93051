// Stand-in for Universal-Image-Loader under obfuscated names (com.b.a.*), handing the work to the served universal-image-loader 1.9.5.
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for Universal-Image-Loader's ImageLoader under its obfuscated name. The served
 * ImageLoader singleton loads and shows the images.
 */
public final class f_2 {

	private static final f_2 INSTANCE = new f_2();

	private f_2() {
	}

	public static f_2 a() {
		return INSTANCE;
	}

	/** Initializes the loader; later calls are ignored by the served loader. */
	public void a(g_2 config) {
		ImageLoader.getInstance().init(config.configuration);
	}

	/** Loads the image at uri into imageView, with the given options. */
	public void a(String uri, ImageView imageView, d_2 options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options.options);
	}
}
