package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit: crash reporting is a vendor service that cannot be had here.
 */
public abstract class Kit {
}
