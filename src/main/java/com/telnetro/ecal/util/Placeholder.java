/*
 * Declares no fields, methods or constructors, only the implicit default one.
 */
package com.telnetro.ecal.util;

public final class Placeholder {
}
