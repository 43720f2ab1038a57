/*
 * Plain value object for one widget event row: its text, timing, color, attendee status and the
 * View visibility of the title, time and location lines. The visibilities start as GONE, so a line
 * stays hidden until a builder sets it to VISIBLE. equals and hashCode both cover every field, so
 * two rows are equal only when every displayed value and visibility match.
 */
package com.telnetro.ecal.widget;

import android.view.View;

final class EventInfo {
  long id;
  String title;
  String where;
  String when;
  boolean allDay;
  int color;
  int selfAttendeeStatus;
  long startTime;
  long endTime;
  int visibWhen = View.GONE;
  int visibWhere = View.GONE;
  int visibTitle = View.GONE;

  public EventInfo() {
  }

  /**
   * Lists the display fields and prints color in hex, so opaque black (-16777216) shows as
   * 0xff000000. allDay, startTime and endTime are left out.
   */
  @Override
  public final String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("EventInfo [visibTitle=");
    builder.append(visibTitle);
    builder.append(", title=");
    builder.append(title);
    builder.append(", visibWhen=");
    builder.append(visibWhen);
    builder.append(", id=");
    builder.append(id);
    builder.append(", when=");
    builder.append(when);
    builder.append(", visibWhere=");
    builder.append(visibWhere);
    builder.append(", where=");
    builder.append(where);
    builder.append(", color=");
    builder.append(String.format("0x%x", color));
    builder.append(", selfAttendeeStatus=");
    builder.append(selfAttendeeStatus);
    builder.append("]");
    return builder.toString();
  }

  /**
   * Mixes all twelve fields with the usual 31 multiplier. Longs fold their high and low halves
   * together with xor, allDay adds 1231 or 1237 as Boolean.hashCode does, and a null string counts
   * as 0, which keeps it consistent with equals.
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (allDay ? 1231 : 1237);
    result = prime * result + (int) (id ^ (id >>> 32));
    result = prime * result + (int) (endTime ^ (endTime >>> 32));
    result = prime * result + (int) (startTime ^ (startTime >>> 32));
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    result = prime * result + visibTitle;
    result = prime * result + visibWhen;
    result = prime * result + visibWhere;
    result = prime * result + ((when == null) ? 0 : when.hashCode());
    result = prime * result + ((where == null) ? 0 : where.hashCode());
    result = prime * result + color;
    result = prime * result + selfAttendeeStatus;
    return result;
  }

  /**
   * Compares the same twelve fields that hashCode uses. Two null strings count as equal, and a
   * null against a non-null string counts as different. The getClass test rejects every other
   * type.
   */
  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final EventInfo other = (EventInfo) obj;
    if (id != other.id) {
      return false;
    }
    if (allDay != other.allDay) {
      return false;
    }
    if (endTime != other.endTime) {
      return false;
    }
    if (startTime != other.startTime) {
      return false;
    }
    if (title == null) {
      if (other.title != null) {
        return false;
      }
    }
    else if (!title.equals(other.title)) {
      return false;
    }
    if (visibTitle != other.visibTitle) {
      return false;
    }
    if (visibWhen != other.visibWhen) {
      return false;
    }
    if (visibWhere != other.visibWhere) {
      return false;
    }
    if (when == null) {
      if (other.when != null) {
        return false;
      }
    }
    else if (!when.equals(other.when)) {
      return false;
    }
    if (where == null) {
      if (other.where != null) {
        return false;
      }
    }
    else if (!where.equals(other.where)) {
      return false;
    }
    if (color != other.color) {
      return false;
    }
    if (selfAttendeeStatus != other.selfAttendeeStatus) {
      return false;
    }
    return true;
  }
}
