/*
 * Builds a timed geographic configuration of location, distance, scan options, time, request, flag
 * and JSON, held by TimedGeoBuilder and its parents. Each inherited setter is overridden to
 * delegate to a with-method that calls the parent setter and casts the result, so chains stay
 * typed as FullBuilder. copy rebuilds a new instance field by field, and both duplicate and clone
 * return that copy.
 */
package com.ralsalor.location.builders;

import com.ralsalor.location.api.Request;
import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.api.geo.Location;
import com.ralsalor.location.common.ConfigBuilder;
import com.ralsalor.location.common.config.builders.GeoBuilder;
import com.ralsalor.location.common.config.builders.TimedGeoBuilder;

import org.json.JSONObject;

public class FullBuilder extends TimedGeoBuilder {
  @Override
  public ConfigBuilder duplicate() {
    return copy();
  }

  @Override
  public TimedGeoBuilder setTime(long time) {
    return withTime(time);
  }

  @Override
  public GeoBuilder setScanOptions(ScanOptions scanOptions) {
    return withScanOptions(scanOptions);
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
  
  public FullBuilder copy() {
    // Time is included here, unlike the copies in ScanBuilder and ShortBuilder, because this class
    // extends TimedGeoBuilder.
    return new FullBuilder().withLocation(getLocation()).withDouble(getDistance()).withFlag(isFlag()).withScanOptions(getScanOptions()).withRequest(getRequest()).withTime(getTime()).withJson(getJson());
  }
  
  /**
   * Calls super.setDistance directly; going through this.setDistance would dispatch to the
   * override above and loop back here without end.
   */
  public FullBuilder withDouble(double val) {
    return (FullBuilder) super.setDistance(val);
  }
  
  public FullBuilder withLocation(Location loc) {
    return (FullBuilder) super.setLocation(loc);
  }
  public FullBuilder withRequest(Request req) {
    return (FullBuilder) super.setRequest(req);
  }
  public FullBuilder withScanOptions(ScanOptions options) {
    return (FullBuilder) super.setScanOptions(options);
  }
  public FullBuilder withTime(long time) {
    return (FullBuilder) super.setTime(time);
  }
  public FullBuilder withJson(JSONObject json) {
    return (FullBuilder) super.setJson(json);
  }
  public FullBuilder withFlag(boolean flag) {
    return (FullBuilder) super.setFlag(flag);
  }
  
}
