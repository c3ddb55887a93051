// Stand-in for soundcloud android-crop with an obfuscated member name.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for soundcloud android-crop's CropImageActivity. It shows no crop frame: it cuts the
 * largest centred area of the asked aspect (the whole image when none is asked), writes it as a
 * JPEG to the output Uri and returns at once.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Bitmap source;
			InputStream in = getContentResolver().openInputStream(request.getData());
			try {
				source = BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			if (source == null || output == null) {
				throw new IOException("no image to crop");
			}
			int aspectX = request.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
			int aspectY = request.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
			int width = source.getWidth();
			int height = source.getHeight();
			if (aspectX > 0 && aspectY > 0) {
				width = Math.min(width, source.getHeight() * aspectX / aspectY);
				height = Math.min(height, width * aspectY / aspectX);
			}
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
					(source.getHeight() - height) / 2, Math.max(1, width), Math.max(1, height));
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				if (out != null) {
					out.close();
				}
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (IOException | RuntimeException e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		}
		finish();
	}
}
