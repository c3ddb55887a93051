package com.jalvovik.model;

/**
 * Marker interface for model classes
 */
public interface Model {
}
