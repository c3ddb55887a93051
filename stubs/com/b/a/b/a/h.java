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
