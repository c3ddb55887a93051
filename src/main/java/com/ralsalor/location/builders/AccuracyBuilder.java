/*
 * Configures a builder that carries an accuracy value alongside the request, flag and JSON
 * settings inherited from ConfigBuilder. Each inherited setter is overridden to route through a
 * matching with-method, so chained calls keep the AccuracyBuilder type, and duplicate and clone
 * both return copy's fresh builder.
 */
package com.ralsalor.location.builders;

import com.ralsalor.location.api.Request;
import com.ralsalor.location.common.ConfigBuilder;

import org.json.JSONObject;

public class AccuracyBuilder extends BaseBuilder {
  /**
   * Starts at 0.0 until setAccuracy is called; copy carries it into the new builder.
   */
  private double accuracy = 0.0;
  
  @Override
  public ConfigBuilder duplicate() {
    return copy();
  }
  
  @Override
  public Object clone() {
    return copy();
  }
  @Override
  public ConfigBuilder setRequest(Request request) {
    return withRequest(request);
  }

  @Override
  public ConfigBuilder setFlag(boolean force) {
   return withFlag(force);
  }

  @Override
  public ConfigBuilder setJson(JSONObject json) {
    return withJson(json);
  }

  public double getAccuracy() {
    return accuracy;
  }

  public AccuracyBuilder setAccuracy(double accuracy) {
    this.accuracy = accuracy;
    return this;
  }
  
  public AccuracyBuilder copy() {
    return new AccuracyBuilder().withFlag(isFlag()).withRequest(getRequest()).withJson(getJson()).setAccuracy(getAccuracy());
  }

  /**
   * Must call super.setRequest, because the setRequest override calls back here and would recurse
   * without end.
   */
  public AccuracyBuilder withRequest(Request req) {
    return (AccuracyBuilder) super.setRequest(req);
  }
  public AccuracyBuilder withJson(JSONObject json) {
    return (AccuracyBuilder) super.setJson(json);
  }
  public AccuracyBuilder withFlag(boolean flag) {
    return (AccuracyBuilder) super.setFlag(flag);
  }
  

}
