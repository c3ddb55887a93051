// Stand-in for Universal-Image-Loader under obfuscated names (com.b.a.*), handing the work to the served universal-image-loader 1.9.5.
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Stand-in for Universal-Image-Loader's ImageLoaderConfiguration.Builder under its obfuscated
 * name. Each call hands on to the served builder.
 */
public final class i {

	private final ImageLoaderConfiguration.Builder builder;

	public i(Context context) {
		builder = new ImageLoaderConfiguration.Builder(context);
	}

	/** Priority of the loading threads. */
	public i a(int threadPriority) {
		builder.threadPriority(threadPriority);
		return this;
	}

	/** Keeps one size of each image in the memory cache. */
	public i a() {
		builder.denyCacheImageMultipleSizesInMemory();
		return this;
	}

	/** Names the disk cache files. */
	public i a(FileNameGenerator generator) {
		builder.diskCacheFileNameGenerator(generator);
		return this;
	}

	/** Disk cache size in bytes. */
	public i c(int diskCacheSize) {
		builder.diskCacheSize(diskCacheSize);
		return this;
	}

	/** Order in which queued images are loaded. */
	public i b(QueueProcessingType type) {
		builder.tasksProcessingOrder(type);
		return this;
	}

	/** Logs each load. */
	public i b() {
		builder.writeDebugLogs();
		return this;
	}

	public g_2 c() {
		return new g_2(builder.build());
	}
}
