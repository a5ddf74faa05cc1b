/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game): the phone's
 * backlight, which is not rebuilt here; switching it does nothing.
 */
package com.siemens.mp.game;

public class Light
{
	public static void setLightOn()
	{
	}

	public static void setLightOff()
	{
	}
}
