/*
 * Callbacks passed to the host's startMoveSelection and startAddSelection calls.
 */
package com.telnetro.ecal;

public interface SelectionListener {
    void onSelectionStarted();
    void onSelectionCleared();
}
