package com.telnetro.ecal;

import java.io.IOException;

import standins.GoogleTasksServer;

/**
 * Registers the stand-ins of stubs/ that Robolectric does not give: the start and every test call
 * {@link #register()} before the app's code runs.
 */
public final class StandIns {

    private StandIns() {
    }

    public static void register() {
        try {
            GoogleTasksServer.register();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
