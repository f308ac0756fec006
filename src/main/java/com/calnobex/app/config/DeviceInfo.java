package com.calnobex.app.config;

/**
 * The screen metrics, stored by the start screen.
 */
public class DeviceInfo {
	public static int Device_Dpi = 0;
	public static int Device_Density = 0;
	public static int Device_X_Pixel = 0;
	public static int Device_Y_Pixel = 0;
}
