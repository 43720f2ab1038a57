/*
 * Second step of a first-time update. It reloads the factory for the captured time zone and only
 * then finishes the broadcast result, so the broadcast stays open until the reload returns.
 */
package com.telnetro.ecal.widget;

final class PostResultRunnable implements Runnable {

	final PendingUpdateRunnable parent;
	final String text;

	PostResultRunnable(PendingUpdateRunnable parent, String text) {
		this.parent = parent;
		this.text = text;
	}

	@Override
	public final void run() {
		parent.factory.reload(text);
		parent.result.finish();
	}
}
