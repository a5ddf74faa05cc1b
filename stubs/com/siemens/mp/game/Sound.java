/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game): the phone's
 * speaker, which is not rebuilt here; a tone does nothing.
 */
package com.siemens.mp.game;

public class Sound
{
	public static void playTone(int frequency, int duration)
	{
	}
}
