package com.telnetro.ecal.weekview;

/**
 * Single callback that receives the new zoom value on each change.
 */
public interface ZoomListener 
{
		public abstract void onZoom(float newZoom);
}
