/*
 * Single-method callback reporting a selected pair of section and index.
 */
package com.telnetro.ecal;

public interface OnScrollPositionListener {

    void onIndexPairSelected(int section, int index);
}
