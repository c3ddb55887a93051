// Stand-in for Universal-Image-Loader under obfuscated names (com.b.a.*), handing the work to the served universal-image-loader 1.9.5.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stand-in for Universal-Image-Loader's DisplayImageOptions under its obfuscated name: holds the
 * options built by {@link e_2} for the served image loader.
 */
public final class d_2 {

	final DisplayImageOptions options;

	d_2(DisplayImageOptions options) {
		this.options = options;
	}
}
