package com.telnetro.ecal.preferences;

/**
 * Closes the feedback form once it has been sent.
 */
final class FeedbackFinishRunnable implements Runnable {

    private final FeedbackActivity activity;

    FeedbackFinishRunnable(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
