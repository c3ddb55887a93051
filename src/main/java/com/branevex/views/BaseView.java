/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.branevex.views;

public abstract class BaseView {
	
}
