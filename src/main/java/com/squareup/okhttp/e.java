package com.squareup.okhttp;

import com.squareup.okhttp.internal.DiskLruCache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream for an entry's body. Closing it the first time marks the
 * entry as done, counts a successful write and commits the editor.
 */
class e extends FilterOutputStream {
  final HttpResponseCache.a_2 c;
  final HttpResponseCache a;
  final DiskLruCache.Editor b;

  e(HttpResponseCache.a_2 entry, OutputStream out,
      HttpResponseCache cache, DiskLruCache.Editor editor) {
    super(out);
    this.c = entry;
    this.a = cache;
    this.b = editor;
  }

  /**
   * Only the first close commits: c.d is checked and set under the cache's lock, so later calls
   * return without closing or committing again.
   */
  @Override public void close() throws IOException {
    synchronized (c.this$0) {
      if (c.d) {
        return;
      }
      c.d = true;
      c.this$0.writeSuccessCount++;
    }
    super.close();
    b.commit();
  }

  @Override public void write(byte[] buffer, int offset, int length) throws IOException {
    // Writes the whole range to the wrapped stream in one call, instead of FilterOutputStream's
    // byte-by-byte default.
    out.write(buffer, offset, length);
  }
}
