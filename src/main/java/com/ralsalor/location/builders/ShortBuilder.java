/*
 * Configures location, distance, scan options, request, flag and JSON through GeoBuilder, with no
 * time setting. Its code mirrors ScanBuilder: each overridden setter delegates to a with-method
 * that calls the parent setter and casts the result to ShortBuilder, so chained calls stay on this
 * type. copy creates the new builder used by both duplicate and clone.
 */
package com.ralsalor.location.builders;

import com.ralsalor.location.api.Request;
import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.api.geo.Location;
import com.ralsalor.location.common.ConfigBuilder;
import com.ralsalor.location.common.config.builders.GeoBuilder;

import org.json.JSONObject;

public class ShortBuilder extends GeoBuilder {
  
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
  
  public ShortBuilder copy() {
    // Adding a settable field to this builder or its parents requires adding it to this chain,
    // otherwise duplicates and clones leave it unset.
    return new ShortBuilder().withLocation(getLocation()).withDouble(getDistance()).withFlag(isFlag()).withScanOptions(getScanOptions()).withRequest(getRequest()).withJson(getJson());
  }
  
  public ShortBuilder withDouble(double val) {
    return (ShortBuilder) super.setDistance(val);
  }
  
  public ShortBuilder withLocation(Location loc) {
    return (ShortBuilder) super.setLocation(loc);
  }
  /**
   * A ClassCastException arises here if the parent setRequest returns anything other than a
   * ShortBuilder.
   */
  public ShortBuilder withRequest(Request req) {
    return (ShortBuilder) super.setRequest(req);
  }
  public ShortBuilder withScanOptions(ScanOptions options) {
    return (ShortBuilder) super.setScanOptions(options);
  }
  public ShortBuilder withJson(JSONObject json) {
    return (ShortBuilder) super.setJson(json);
  }
  public ShortBuilder withFlag(boolean flag) {
    return (ShortBuilder) super.setFlag(flag);
  }
  

}
