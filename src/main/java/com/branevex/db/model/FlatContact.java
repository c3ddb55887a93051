/*
 * Declares no fields or methods, so it carries no data.
 */
package com.branevex.db.model;

public class FlatContact {
}
