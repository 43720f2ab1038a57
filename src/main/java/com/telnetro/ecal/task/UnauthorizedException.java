/*
 * Marks a 401 response while listing task lists, so the retry loop refreshes the stored token and
 * tries again.
 */
package com.telnetro.ecal.task;

final class UnauthorizedException extends SyncException {
  UnauthorizedException() {

  }

  UnauthorizedException(Throwable cause) {
    super(cause);
  }
}
