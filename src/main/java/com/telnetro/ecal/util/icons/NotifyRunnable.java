package com.telnetro.ecal.util.icons;

/**
 * Creates a new runnable that will call the onComplete callback.
 */
final class NotifyRunnable implements Runnable {
    final NotifyAsyncTask task;

    NotifyRunnable(NotifyAsyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Throws NullPointerException if the holder's listener was never set.
        task.holder.listener.onComplete();
    }
}
