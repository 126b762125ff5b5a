package com.nokia.mid.ui;

/**
 * Stands in for the Nokia UI API's DeviceControl: the backlight is the device's, so this does
 * nothing.
 */
public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
