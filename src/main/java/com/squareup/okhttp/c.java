/*
 * Adapts HttpResponseCache to the OkResponseCache interface by forwarding each of its five
 * methods, with the same arguments, to the cache in field a and returning that cache's result.
 * Lookups, stores, updates after a conditional hit and the two tracking calls therefore behave as
 * the wrapped cache does, and a ProtocolException from put or update propagates to the caller.
 */
package com.squareup.okhttp;

import com.squareup.okhttp.internal.http.OkResponseCache;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

class c implements OkResponseCache {
  final HttpResponseCache a;

  c(HttpResponseCache cache) {
    this.a = cache;
  }

  @Override public CacheResponse get(URI uri, String requestMethod,
      Map<String, List<String>> requestHeaders) {
    return a.get(uri, requestMethod, requestHeaders);
  }

  @Override public CacheRequest put(URI uri, URLConnection urlConnection) throws ProtocolException {
    return a.put(uri, urlConnection);
  }

  @Override public void update(CacheResponse conditionalCacheHit, HttpURLConnection connection)
      throws ProtocolException {
    a.update(conditionalCacheHit, connection);
  }

  @Override public void trackConditionalCacheHit() {
    a.trackConditionalCacheHit();
  }

  @Override public void trackResponse(ResponseSource source) {
    a.trackResponse(source);
  }
}
