package com.branevex.utils;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Array;
import java.util.concurrent.Callable;

/**
 * Imports reference data bundled as an asset (an encrypted, gzipped JSON array, read through
 * CryptoUtil.loadObject) into its table.
 */
public final class AssetDataImporter {

	private AssetDataImporter() {
	}

	/**
	 * Creates or updates every row of the asset in one batch. Returns the number of rows written:
	 * 0 when the asset is missing or unreadable, or when writing fails.
	 */
	@SuppressWarnings("unchecked")
	public static <T> int importAsset(String tag, final Dao<T, ?> dao, Context context, String assetName, Class<T> clazz) {
		final T[] items = (T[]) CryptoUtil.loadObject(new AppStorage(context), assetName, Array.newInstance(clazz, 0).getClass());
		if (items == null) {
			Log.w(tag, "no bundled data in " + assetName);
			return 0;
		}
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (T item : items) {
						dao.createOrUpdate(item);
					}
					return null;
				}
			});
		} catch (Exception e) {
			Log.e(tag, "error importing " + assetName, e);
			return 0;
		}
		Log.i(tag, "imported " + items.length + " rows from " + assetName);
		return items.length;
	}
}
