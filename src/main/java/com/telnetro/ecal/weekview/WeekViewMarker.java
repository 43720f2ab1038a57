package com.telnetro.ecal.weekview;

/**
 * Empty interface that only marks a type; it declares no methods.
 */
public interface WeekViewMarker 
{
	
}
