package com.telnetro.ecal.weekview;

/**
 * Empty interface; implementers take on no methods at all.
 */
public interface WeekViewReserved
{
}
