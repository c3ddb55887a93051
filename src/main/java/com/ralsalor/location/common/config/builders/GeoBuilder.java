package com.ralsalor.location.common.config.builders;

import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.api.geo.Location;
import com.ralsalor.location.common.ConfigBuilder;

/**
 * Config builder with a location, a distance and the scan options.
 */
public abstract class GeoBuilder extends ConfigBuilder {
  private Location location;
  private double distance;
  private ScanOptions scanOptions;

  public Location getLocation() {
    return location;
  }

  public GeoBuilder setLocation(Location location) {
    this.location = location;
    return this;
  }

  public double getDistance() {
    return distance;
  }

  public GeoBuilder setDistance(double distance) {
    this.distance = distance;
    return this;
  }

  public ScanOptions getScanOptions() {
    return scanOptions;
  }

  public GeoBuilder setScanOptions(ScanOptions scanOptions) {
    this.scanOptions = scanOptions;
    return this;
  }
}
