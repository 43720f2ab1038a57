/*
 * Mutable label and list position for one section heading. toString returns only the label, so it
 * prints null when the label is unset. equals and hashCode use both fields, so headers with the
 * same text at different positions are not equal.
 */
package com.telnetro.ecal.widget;

final class SectionHeader {

  String label;
  int position;

  @Override
  public final String toString() {
    return label;
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((label == null) ? 0 : label.hashCode());
    result = prime * result + position;
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SectionHeader other = (SectionHeader) obj;
    if (label == null) {
      if (other.label != null)
        return false;
    }
    else if (!label.equals(other.label))
      return false;
    if (position != other.position)
      return false;
    return true;
  }

}
