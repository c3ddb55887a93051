// Stand-in for Gson under obfuscated names (com.google.a.*).
package com.google.a;

/**
 * Stand-in for a Gson class under an obfuscated name. The code only creates one and drops it, so
 * it holds nothing.
 */
public final class w {
}
