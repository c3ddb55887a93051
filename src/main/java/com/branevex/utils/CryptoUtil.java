/*
 * Holds one lazily created DES Cipher and Key, built by deserializing a Key object from an encoded
 * string constant. It uses them to encrypt byte arrays and to read encrypted, gzip-compressed JSON
 * assets into objects with Gson. encrypt and loadObject both call init on the one shared Cipher
 * before use, since each call sets its mode. If setup fails, the key and cipher stay null, and
 * both methods log the error and return null.
 */
package com.branevex.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public final class CryptoUtil {

	static CryptoUtil instance = null;
	Key key; Cipher cipher;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized CryptoUtil getInstance(){
		if(instance == null)	
			instance = new CryptoUtil();
        return instance;
	}
	
	private CryptoUtil(){
        try {
            ObjectInputStream kin = new ObjectInputStream(new ByteArrayInputStream(StringCodec.decode("rO0ABXNyAB9qYXZheC5jcnlwdG8uc3BlYy5TZWNyZXRLZXlTcGVjW0cLZuIwYU0CAAJMAAlhbGdvcml0aG10ABJMamF2YS9sYW5nL1N0cmluZztbAANrZXl0AAJbQnhwdAADREVTdXIAAltCrPMX+AYIVOACAAB4cAAAAAiY+HNUrua2oQ==")));
            key = (Key)kin.readObject();
            kin.close();
            cipher = Cipher.getInstance("DES");
        } catch (Exception e) {
            Log.e("CryptoUtil", "error initializing CryptoUtil", e);
        }
    }

	/**
	 * Streams the input through a CipherOutputStream into a byte buffer. The buffer is read only
	 * after close in the finally block, because closing the cipher stream writes the final padded
	 * block. Returns null when the cipher stream could not be created.
	 */
	public final byte[] encrypt(byte[] inStream) {
		ByteArrayInputStream inputStream = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		CipherOutputStream cos = null;
		try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cos = new CipherOutputStream(outputStream, cipher);
            inputStream = new ByteArrayInputStream(inStream);
            copyStream(inputStream, cos);
            cos.flush();
        } catch (Exception e) {
			Log.e("CryptoUtil", "error in encrypt", e);
        } finally {
			try {
				if(cos != null)
					cos.close();
				if(inputStream != null)
					inputStream.close();
			} catch(Exception ignored) {}
		}

        return cos!=null ? outputStream.toByteArray() : null;
	}

	private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while((len = input.read(buffer)) != -1)
        output.write(buffer, 0, len);
    }

	public final Cipher getCipher() {
		return cipher;
	}

	public final Key getKey() {
		return key;
	}

    private static final TypeAdapter<Boolean> booleanAdapter = new BooleanTypeAdapter();

    /**
     * Opens the asset, decrypts it and then gunzips it, so the file must have been compressed
     * before it was encrypted. The text is parsed with Gson, using DateDeserializer for Date
     * fields. Any failure is logged and null is returned.
     */
    public static <T> T loadObject(AppStorage appStorage, String jsonDataFileName, Class<T> clazz) {
        T data = null;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        final Gson gson = builder.create();
        InputStream is = null;
        try {
            is = appStorage.openAsset(jsonDataFileName);
            Key key = CryptoUtil.getInstance().getKey();
            Cipher cipher = CryptoUtil.getInstance().getCipher();
            cipher.init(Cipher.DECRYPT_MODE, key);

            CipherInputStream cis = new CipherInputStream(is, cipher);

            GZIPInputStream gis = new GZIPInputStream(cis);
            is = gis;
            byte bytes[] = AppStorage.readStream(gis);
            if (bytes != null)
                data = gson.fromJson(new String(bytes), clazz);
        } catch (Exception e) {
            Log.e("CryptoUtil", "error in loadObject", e);
        } finally {
            // Closing the outermost stream here also closes the cipher and asset streams beneath
            // it.
            try {
                if (is != null)
                    is.close();
            } catch (IOException ignored) {}
        }
        return data;
    }
}
