package com.squareup.okhttp;

import com.squareup.okhttp.internal.DiskLruCache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream for an entry's body that also closes the snapshot used to
 * read that entry.
 */
final class d extends FilterInputStream {

  /** The snapshot closed together with this input stream. */
  final DiskLruCache.Snapshot a;

  d(InputStream in, DiskLruCache.Snapshot snapshot) {
    super(in);
    this.a = snapshot;
  }

  /**
   * Closes the snapshot first and then the wrapped stream, so one close releases both.
   */
  @Override public void close() throws IOException {
    a.close();
    super.close();
  }
}
