package com.ralsalor.location.common.config.builders;

/**
 * Geo config builder with a time.
 */
public abstract class TimedGeoBuilder extends GeoBuilder {
  private long time;

  public long getTime() {
    return time;
  }

  public TimedGeoBuilder setTime(long time) {
    this.time = time;
    return this;
  }
}
