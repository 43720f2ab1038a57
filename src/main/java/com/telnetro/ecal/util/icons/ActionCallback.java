/*
 * Declares three listener methods: completion, cancellation and import start.
 */
package com.telnetro.ecal.util.icons;

public interface ActionCallback {
    public void onComplete();

    public void onCancel();

    public void onImportStarted();

}
