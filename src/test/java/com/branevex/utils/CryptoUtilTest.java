package com.branevex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;

/**
 * CryptoUtil builds its backup key from the Base64 text it holds (through StringCodec); data it
 * encrypts must come back with the same key and cipher, as restore and bundled-data loading do.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

	@Test
	public void encryptedDataDecryptsWithTheSharedKey() throws Exception {
		CryptoUtil crypto = CryptoUtil.getInstance();
		byte[] plain = "[{\"name\":\"Food\"}]".getBytes("UTF-8");

		byte[] encrypted = crypto.encrypt(plain);
		assertNotNull(encrypted);

		Cipher cipher = crypto.getCipher();
		cipher.init(Cipher.DECRYPT_MODE, crypto.getKey());
		assertArrayEquals(plain, cipher.doFinal(encrypted));
	}
}
