package com.telnetro.ecal.skuprovider;

/**
 * Cookie type for inserts started with token 1. SyncQueryHandler casts the cookie to it.
 */
public interface SyncCallback {
	/**
	 * Called when an insert started with token 1 has completed.
	 */
	public void onComplete();
}
