package com.telnetro.ecal;

/**
 * Sends a message from the watch to the connected nodes, off the UI thread.
 */
final class MessageSendRunnable implements Runnable {
    final MainActivity activity;
    final String path;
    final byte[] data;

    MessageSendRunnable(final MainActivity activity, final String path, final byte[] data) {
        this.activity = activity;
        this.path = path;
        this.data = data;
    }

    @Override
    public final void run() {
        activity.sendEventsMessage(path, data);
    }
}
