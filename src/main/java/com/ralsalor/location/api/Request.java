package com.ralsalor.location.api;

/**
 * A location request that a config builder carries along with its settings.
 */
public class Request {

}
