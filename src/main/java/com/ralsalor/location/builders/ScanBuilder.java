/*
 * Builds an untimed geographic configuration through GeoBuilder: location, distance, scan options,
 * request, flag and JSON. Inherited setters are overridden to forward to with-methods that call
 * the parent setter and cast back to ScanBuilder, keeping chains typed. duplicate and clone both
 * return copy, which creates a new builder and replays every getter into it.
 */
package com.ralsalor.location.builders;

import com.ralsalor.location.api.Request;
import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.api.geo.Location;
import com.ralsalor.location.common.ConfigBuilder;
import com.ralsalor.location.common.config.builders.GeoBuilder;

import org.json.JSONObject;

public class ScanBuilder extends GeoBuilder {
  @Override
  public ConfigBuilder duplicate() {
    return copy();
  }
  @Override
  public ConfigBuilder setRequest(Request request) {
    return withRequest(request);
  }

  @Override
  public GeoBuilder setLocation(Location location) {
    return withLocation(location);
  }

  @Override
  public GeoBuilder setScanOptions(ScanOptions options) {
    return withScanOptions(options);
  }

  @Override
  public ConfigBuilder setFlag(boolean force) {
    return withFlag(force);
  }

  @Override
  public GeoBuilder setDistance(double distance) {
    return withDouble(distance);
  }

  @Override
  public ConfigBuilder setJson(JSONObject json) {
    return withJson(json);
  }

  @Override
  public Object clone() {
    return copy();
  }
  
  public ScanBuilder copy() {
    // Copies six settings; unlike LocationBuilder's copy it sets no time, as this class does not
    // extend TimedGeoBuilder.
    return new ScanBuilder().withLocation(getLocation()).withDouble(getDistance()).withFlag(isFlag()).withScanOptions(getScanOptions()).withRequest(getRequest()).withJson(getJson());
  }

  /**
   * Calls super.setDistance rather than setDistance, because setDistance is overridden to call
   * this method and would recurse without end.
   */
  public ScanBuilder withDouble(double val) {
    return (ScanBuilder) super.setDistance(val);
  }
  
  public ScanBuilder withLocation(Location loc) {
    return (ScanBuilder) super.setLocation(loc);
  }
  public ScanBuilder withRequest(Request req) {
    return (ScanBuilder) super.setRequest(req);
  }
  public ScanBuilder withScanOptions(ScanOptions options) {
    return (ScanBuilder) super.setScanOptions(options);
  }
  public ScanBuilder withJson(JSONObject json) {
    return (ScanBuilder) super.setJson(json);
  }
  public ScanBuilder withFlag(boolean flag) {
    return (ScanBuilder) super.setFlag(flag);
  }
  
}
