package com.telnetro.ecal.agendaview;

/**
 * Marker interface implemented by agenda fragments.
 */
public interface AgendaCallbacks {
}
