/*
 * Runnable whose run calls notifySyncDone on its monitor, serving as that monitor's doneRunnable.
 */
package com.telnetro.ecal.util.icons;

final class SyncDoneRunnable implements Runnable {
    final SyncStatusMonitor monitor;

    SyncDoneRunnable(SyncStatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.notifySyncDone();
    }
}
