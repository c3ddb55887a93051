// Stand-in for android.net.http.AndroidHttpClient (org.apache.http.legacy), not served.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for android.net.http.AndroidHttpClient, which left the public SDK in API 23 (it was in
 * org.apache.http.legacy, which no package registry serves): only its gzip helper, over the served
 * Apache httpclient.
 */
public final class AndroidHttpClient {

	private AndroidHttpClient() {
	}

	/** The entity's content, un-gzipped when its Content-Encoding says gzip. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream content = entity.getContent();
		if (content == null) {
			return null;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding != null && encoding.getValue() != null && encoding.getValue().contains("gzip")) {
			return new GZIPInputStream(content);
		}
		return content;
	}
}
