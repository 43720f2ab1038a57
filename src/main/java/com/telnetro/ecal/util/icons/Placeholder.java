/*
 * Declares an empty final class with no fields or methods.
 */
package com.telnetro.ecal.util.icons;

public final class Placeholder {}
