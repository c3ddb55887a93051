/*
 * Declares an empty class with no fields or methods.
 */
package com.branevex.db;

public class FlatContactDao {

}
