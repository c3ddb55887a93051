/*
 * Holds the same timed geographic settings as FullBuilder (location, distance, scan options, time,
 * request, flag and JSON) through TimedGeoBuilder. Every overridden setter forwards to a
 * with-method of the same subject, which invokes the parent setter and casts the result so callers
 * can keep chaining LocationBuilder methods. copy is the single copying path, and duplicate and
 * clone both use it.
 */
package com.ralsalor.location.builders;

import com.ralsalor.location.api.Request;
import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.api.geo.Location;
import com.ralsalor.location.common.ConfigBuilder;
import com.ralsalor.location.common.config.builders.GeoBuilder;
import com.ralsalor.location.common.config.builders.TimedGeoBuilder;

import org.json.JSONObject;

public class LocationBuilder extends TimedGeoBuilder {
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
  
  public LocationBuilder copy() {
    // Sets every field this class exposes; a setting added to a parent builder must be added to
    // this chain too, or copies will lose it.
    return new LocationBuilder().withLocation(getLocation()).withDouble(getDistance()).withFlag(isFlag()).withScanOptions(getScanOptions()).withRequest(getRequest()).withTime(getTime()).withJson(getJson());
  }
  
  public LocationBuilder withDouble(double val) {
    return (LocationBuilder) super.setDistance(val);
  }
  
  public LocationBuilder withLocation(Location loc) {
    return (LocationBuilder) super.setLocation(loc);
  }
  public LocationBuilder withRequest(Request req) {
    return (LocationBuilder) super.setRequest(req);
  }
  public LocationBuilder withScanOptions(ScanOptions options) {
    return (LocationBuilder) super.setScanOptions(options);
  }
  public LocationBuilder withTime(long time) {
    // The cast succeeds only when the parent setTime returns a LocationBuilder, such as this same
    // instance; any other return raises ClassCastException here.
    return (LocationBuilder) super.setTime(time);
  }
  public LocationBuilder withJson(JSONObject json) {
    return (LocationBuilder) super.setJson(json);
  }
  public LocationBuilder withFlag(boolean flag) {
    return (LocationBuilder) super.setFlag(flag);
  }
  
}
