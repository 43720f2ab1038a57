/*
 * Immutable pair of start and end integers that marks one range.
 */
package com.telnetro.ecal.widget;

final class Span {
  final int start;
  final int end;

  Span(int start, int end) {
    this.start = start;
    this.end = end;
  }
}
