package com.ralsalor.location.common;

import com.ralsalor.location.api.Request;

import org.json.JSONObject;

/**
 * Base of the config builders: the request, the JSON payload and the flag. Each setter returns
 * this builder; duplicate returns an independent copy.
 */
public abstract class ConfigBuilder implements Cloneable {
  private Request request;
  private JSONObject json;
  private boolean flag;

  public abstract ConfigBuilder duplicate();

  public Request getRequest() {
    return request;
  }

  public ConfigBuilder setRequest(Request request) {
    this.request = request;
    return this;
  }

  public JSONObject getJson() {
    return json;
  }

  public ConfigBuilder setJson(JSONObject json) {
    this.json = json;
    return this;
  }

  public boolean isFlag() {
    return flag;
  }

  public ConfigBuilder setFlag(boolean flag) {
    this.flag = flag;
    return this;
  }
}
