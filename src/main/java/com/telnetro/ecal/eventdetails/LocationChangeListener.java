/*
 * Each call of a() reaches onLocationCallback on the view given to the constructor, with no work
 * or state of its own.
 */
package com.telnetro.ecal.eventdetails;

/**
 * Forwards the callback to the EventDetailsLocationView.
 */
final class LocationChangeListener implements com.b.a.m
{
    final EventDetailsLocationView locationView;

    LocationChangeListener(final EventDetailsLocationView locationView)
    {
        this.locationView = locationView;
    }

    @Override
    public final void a()
    {
        this.locationView.onLocationCallback();
    }
}
