/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game): the phone's
 * vibration motor, which is not rebuilt here; vibrating does nothing.
 */
package com.siemens.mp.game;

public class Vibrator
{
	public static void triggerVibrator(int duration)
	{
	}
}
