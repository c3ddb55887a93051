/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.branevex.activities;

public class EditTransactionActivity {
}
