package com.ralsalor.location.common;

/**
 * A location taken at a given time. Locations are equal when their timestamps are equal.
 */
public class TimestampedLocation {

  private final long timestamp;

  public TimestampedLocation(long timestamp) {
    this.timestamp = timestamp;
  }

  protected TimestampedLocation() {
    this(0);
  }

  @Override
  public int hashCode() {
    return (int) (timestamp ^ (timestamp >>> 32));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    return timestamp == ((TimestampedLocation) obj).timestamp;
  }
}
