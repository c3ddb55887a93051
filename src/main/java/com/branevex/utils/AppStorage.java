package com.branevex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Storage utilities for external and internal storage and assets.
 */
public final class AppStorage {
	/**
	 * Rewritten from the current media state on every getStorageDir call, so both flags reflect
	 * only the most recent call.
	 */
	boolean externalWritable = false, externalReadable = false;
	Context context;
	public static String TAG="AppStorage";

	public AppStorage(Context context)
	{
		this.context=context;
	}

	/**
	 * The path is split at the last separator: the part before it becomes the category for
	 * getStorageDir and the rest the file name. For example, "accounts/data.gz" gives category
	 * "accounts" and file "data.gz". Returns null when the directory or the file cannot be opened,
	 * and the error is logged rather than thrown.
	 */
	public final FileOutputStream openOutput(String fileName, boolean forceInternal) {
		String dirPath = "";
		String outputFileName = fileName;

		if (fileName.contains(File.separator)) {
			int lastIndex = fileName.lastIndexOf(File.separator);
			outputFileName = fileName.substring(lastIndex + 1);
			dirPath = fileName.substring(0, lastIndex);
		} else {
			dirPath = "";
			outputFileName = fileName;
		}

		File dir = getStorageDir(dirPath, forceInternal);
		if (dir != null) {
			File file = new File(dir, outputFileName);
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "error in opening file: " + fileName);
			}
		}
		return null;
	}

	/**
	 * Uses the same split as openOutput. Returns null without logging when the file is missing or
	 * cannot be opened.
	 */
	public final FileInputStream openInput(String fileName, boolean forceInternal) {
		String dirPath = "";
		String inputFileName = fileName;

		if (fileName.contains(File.separator)) {
			int lastIndex = fileName.lastIndexOf(File.separator);
			inputFileName = fileName.substring(lastIndex + 1);
			dirPath = fileName.substring(0, lastIndex);
		}

		File dir = getStorageDir(dirPath, forceInternal);
		if (dir != null) {
			File file = new File(dir, inputFileName);
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * Each name is split and resolved on its own, so a rename can move a file between categories.
	 * The result is the boolean from File.renameTo.
	 */
	public final boolean renameFile(String fileName, String newName) {
		String dirPath = "";
		String inputFileName = fileName;
		String newDirPath = "";
		String newFileName = newName;

		if (fileName.contains(File.separator)) {
			int lastIndex = fileName.lastIndexOf(File.separator);
			inputFileName = fileName.substring(lastIndex + 1);
			dirPath = fileName.substring(0, lastIndex);
		} 

		if (newName.contains(File.separator)) {
			int lastIndex = newName.lastIndexOf(File.separator);
			newFileName = newName.substring(lastIndex + 1);
			newDirPath = newName.substring(0, lastIndex);
		} 

		File dir = getStorageDir(dirPath, false);
		File file = new File(dir, inputFileName);

		File newDir = getStorageDir(newDirPath, false);
		File newFile = new File(newDir, newFileName);
		Log.e(TAG, "renaming file: " + file.getAbsoluteFile() + " --> " + newFile.getAbsoluteFile());
		return file.renameTo(newFile);
	}

	/**
	 * The result of delete is not checked, so a missing file passes without notice.
	 */
	public final void deleteFile(String fileName) {
		String dirPath = "";
		String inputFileName = fileName;

		if (fileName.contains(File.separator)) {
			int lastIndex = fileName.lastIndexOf(File.separator);
			inputFileName = fileName.substring(lastIndex + 1);
			dirPath = fileName.substring(0, lastIndex);
		}

		File dir = getStorageDir(dirPath, false);
		File file = new File(dir, inputFileName);

		Log.e(TAG, "deleting file: " + file.getAbsoluteFile());
		file.delete();
	}

	/**
	 * Reads until end of stream, then closes both streams. Null input yields null instead of an
	 * empty array.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		byte[] bytes = null;
		if (in != null) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream(10240);
			final byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			in.close();
			bytes = out.toByteArray();
		}
		return bytes;
	}

	/**
	 * Resolves the storage directory for the given category. Uses the external storage path
	 * {@code /sdcard/Android/data/<packagename>/files/} when external storage is readable,
	 * otherwise the app's private data directory. The category directory is created
	 * automatically if it does not exist.
	 * 
	 * @param category sub-directory for the category
	 * @param forceInternal if true then always use the app data directory, and not external
	 * @return the category directory, or null if it could not be created
	 */
	public final File getStorageDir(String category, boolean forceInternal) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalReadable = externalWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			externalWritable = false;
			externalReadable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			externalWritable = externalReadable = false;
		}
		File dir;
		// Internal storage is used whenever external media is not at least readable.
		if (!externalReadable || forceInternal) {
			Log.i(TAG, "external storage is not available for reading, using internal");
			File root = context.getDir("data", android.content.Context.MODE_PRIVATE);
			dir = new File(root.getAbsolutePath() + File.separator + category);
		} else {
			String androidDataRoot = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/Android/data/" + context.getPackageName() + "/files/";
			dir = new File(androidDataRoot + category);
		}
		// exists() is checked first so an existing directory is returned as is. mkdirs also
		// creates any missing parent directories.
		if (dir.exists() || dir.mkdirs()) {
			return dir;
		}
		return null;
	}

	public final String readAssetText(String name) {
		String result = null;
		final AssetManager assetManager = context.getAssets();
		try {
			// The asset stream is closed inside readStream.
			byte[] data = readStream(assetManager.open(name));
			if (data != null) {
				// Asset bytes are decoded as UTF-8. If reading fails, the method returns null.
				result = new String(data, "UTF-8");
			}
		} catch (IOException e) {
			Log.e("Could not read file : " + name, e.getMessage());
		}
		return result;
	}

	public final File getFile(String fileName) {
		return resolveFile(fileName, false);
	}

	public final File getFile(String fileName, boolean forceInternal) {
		return resolveFile(fileName, forceInternal);
	}

	/**
	 * Text of a bundled asset, as readAssetText.
	 */
	public final String readFile(String name) {
		return readAssetText(name);
	}

	/**
	 * Returns a File for a path relative to the storage directory chosen by
	 * {@link #getStorageDir(String, boolean)}. The directory part of the path is used as the
	 * category directory.
	 * 
	 * @param fileName relative path of the file, e.g. {@code accounts/data.gz}
	 * @param forceInternal if true then always use the app data directory, and not external
	 * @return a File object with absolute path, or null if the directory could not be created
	 */
	public final File resolveFile(String fileName, boolean forceInternal) {
		String dirPath = "";
		String outputFileName = fileName;

		if (fileName.contains(File.separator)) {
			int lastIndex = fileName.lastIndexOf(File.separator);
			outputFileName = fileName.substring(lastIndex + 1);
			dirPath = fileName.substring(0, lastIndex);
		} else {
			dirPath = "";
			outputFileName = fileName;
		}

		File dir = getStorageDir(dirPath, forceInternal);
		if (dir != null) {
			return new File(dir, outputFileName);
		}
		return null;
	}

	/**
	 * The caller owns the returned stream and must close it. Returns null when the asset cannot be
	 * opened.
	 */
	public final InputStream openAsset(String name) {
		InputStream in = null;
		final AssetManager assetManager = context.getAssets();
		try {
			in = assetManager.open(name);
		} catch (IOException e) {
			Log.e("Could not read file : " + name, e.getMessage());
		}
		return in;
	}
}
