package com.ralsalor.location.api.geo;

/**
 * A geographic location that a geo config builder carries.
 */
public class Location {

}
