/*
 * Declares SubCategory as an empty class with no fields or behavior.
 */
package com.branevex.db.model;

public class SubCategory {}
