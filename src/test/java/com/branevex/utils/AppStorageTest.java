package com.branevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * With external storage mounted, a file asked for with forceInternal stays in the app's private
 * data directory.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {

	@Test
	public void forcedInternalFileStaysInThePrivateDataDirectory() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		File privateDir = new File(context.getDir("data", Context.MODE_PRIVATE), "backup");
		AppStorage storage = new AppStorage(context);

		storage.openOutput("backup/data.gz", true).close();

		assertEquals(new File(privateDir, "data.gz"), storage.getFile("backup/data.gz", true));
		assertTrue(new File(privateDir, "data.gz").exists());
	}
}
