// Stand-in for Universal-Image-Loader under obfuscated names (com.b.a.*), handing the work to the served universal-image-loader 1.9.5.
package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stand-in for Universal-Image-Loader's DisplayImageOptions.Builder under its obfuscated name. Each
 * call hands on to the served builder.
 */
public final class e_2 {

	private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

	/** Drawable shown while the image loads. */
	public e_2 a(int drawableId) {
		builder.showImageOnLoading(drawableId);
		return this;
	}

	/** Drawable shown for an empty or null URI. */
	public e_2 b(int drawableId) {
		builder.showImageForEmptyUri(drawableId);
		return this;
	}

	/** Drawable shown when loading fails. */
	public e_2 c(int drawableId) {
		builder.showImageOnFail(drawableId);
		return this;
	}

	public e_2 a(boolean cacheInMemory) {
		builder.cacheInMemory(cacheInMemory);
		return this;
	}

	public e_2 b(boolean cacheOnDisk) {
		builder.cacheOnDisk(cacheOnDisk);
		return this;
	}

	/** Rotates the image by its EXIF orientation. */
	public e_2 c(boolean considerExifParams) {
		builder.considerExifParams(considerExifParams);
		return this;
	}

	public e_2 a(Bitmap.Config config) {
		builder.bitmapConfig(config);
		return this;
	}

	public d_2 a() {
		return new d_2(builder.build());
	}
}
