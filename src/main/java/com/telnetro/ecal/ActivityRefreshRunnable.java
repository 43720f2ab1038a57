/*
 * Runnable whose only action is to call hidePopup on the EcalActivity it was built with.
 */
package com.telnetro.ecal;

final class ActivityRefreshRunnable implements Runnable {

    private final EcalActivity activity;

    ActivityRefreshRunnable(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hidePopup();
    }
}
