/*
 * Declares a public interface with no members.
 */
package com.branevex.fragments;

public interface EmptyMarker
{
}
