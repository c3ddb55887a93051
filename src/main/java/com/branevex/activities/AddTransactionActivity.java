/*
 * Declares an empty public class with no superclass, fields or methods.
 */
package com.branevex.activities;

public class AddTransactionActivity  {

}
