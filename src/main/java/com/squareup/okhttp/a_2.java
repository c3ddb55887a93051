package com.squareup.okhttp;

import com.squareup.okhttp.internal.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;

/**
 * Removes up to two dead or expired connections from the pool, plus any idle
 * connections beyond the pool's idle limit, and closes them.
 */
class a_2 implements Callable<Void> {

  /**
   * The pool whose connection list this task prunes; both scans below lock on it.
   */
  final ConnectionPool a;

  a_2(ConnectionPool pool) {
    this.a = pool;
  }

  @Override
  public Void call() {
    return a();
  }

  public Void a() {
    // Sized for the two expired removals the first scan allows; idle evictions in the second scan
    // can add more.
    List<Connection> expiredConnections = new ArrayList<Connection>(2);
    int idleConnectionCount = 0;
    // Both scans run under the pool's lock, so the list and the idle count cannot change between
    // them.
    synchronized (a) {
      // Collect dead or expired connections, counting the idle ones.
      for (ListIterator<Connection> i = a.connections.listIterator(a.connections.size());
           i.hasPrevious(); ) {
        Connection connection = i.previous();
        // A dead or expired connection is removed whether or not it is idle.
        if (!connection.isAlive() || connection.isExpired(a.keepAliveDurationNs)) {
          i.remove();
          expiredConnections.add(connection);
          // When we have two expired connections, stop.
          if (expiredConnections.size() == 2) {
            break;
          }
        } else if (connection.isIdle()) {
          // Only idle connections seen before the scan ends are counted.
          idleConnectionCount++;
        }
      }

      // Evict idle connections while there are more than the pool allows.
      for (ListIterator<Connection> i = a.connections.listIterator(a.connections.size());
           i.hasPrevious() && idleConnectionCount > a.maxIdleConnections; ) {
        // Like the first scan, this walks from the tail of the list toward the head.
        Connection connection = i.previous();
        if (connection.isIdle()) {
          expiredConnections.add(connection);
          i.remove();
          --idleConnectionCount;
        }
      }
    }

    // Close the connections outside of the lock.
    for (Connection expiredConnection : expiredConnections) {
      // Closing happens after the lock is released, and failures to close are ignored.
      Util.closeQuietly(expiredConnection);
    }

    return null;
  }
}
