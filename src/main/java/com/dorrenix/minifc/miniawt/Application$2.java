/*
 * Declares an empty final class with no fields or methods.
 */
package com.dorrenix.minifc.miniawt;

public final class Application$2 {}
