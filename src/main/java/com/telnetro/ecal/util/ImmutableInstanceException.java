package com.telnetro.ecal.util;

/**
 * Thrown when trying to mutate an instance that has been marked as immutable.
 */
public final class ImmutableInstanceException extends TracedRuntimeException {

    /**
     * @param message message to add to the exception
     */
    public ImmutableInstanceException(String message) {
        super(message);
    }
}
