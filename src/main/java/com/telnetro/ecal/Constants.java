/*
 * An empty final class that declares no fields or methods.
 */
package com.telnetro.ecal;

public final class Constants {
}
