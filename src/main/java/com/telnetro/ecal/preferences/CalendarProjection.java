/*
 * Column names requested by a calendar color query, in this order.
 */
package com.telnetro.ecal.preferences;

final class CalendarProjection {
  public static String[] PROJECTION = {
      "account_name",
      "color_index",
      "color"
  };
}
