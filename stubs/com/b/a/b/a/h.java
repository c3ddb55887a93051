// Stand-in for Universal-Image-Loader under obfuscated names (com.b.a.*), handing the work to the served universal-image-loader 1.9.5.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Stand-in for Universal-Image-Loader's QueueProcessingType under its obfuscated name. b is LIFO:
 * the most recently requested image is loaded first.
 */
public final class h {

	public static final QueueProcessingType b = QueueProcessingType.LIFO;

	private h() {
	}
}
