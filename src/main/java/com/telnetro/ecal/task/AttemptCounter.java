/*
 * Holds a mutable attempt count that the sync retry loop advances on each pass.
 */
package com.telnetro.ecal.task;

final class AttemptCounter {
  int attempts = 0;
}
