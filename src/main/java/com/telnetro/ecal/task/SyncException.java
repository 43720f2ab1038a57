/*
 * Checked exception that sync steps throw to abandon syncing an account, optionally wrapping a
 * cause.
 */
package com.telnetro.ecal.task;

class SyncException extends Exception {
  SyncException() {

  }

  SyncException(Throwable cause) {
    super(cause);
  }
}
