package com.telnetro.ecal.util;

/**
 * Asked when the long-press timeout elapses, to accept or reject the press.
 */
public interface TouchPredicate {

    /**
     * Called when a long press completes at the given position.
     * 
     * @param currentX The X coordinate of the touch.
     * @param currentY The Y coordinate of the touch.
     * @return true to fire the long press.
     */
    boolean isStillOnTarget(int currentX, int currentY);

}
