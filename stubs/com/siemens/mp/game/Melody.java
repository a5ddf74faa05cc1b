/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game): a composed melody.
 * The phone's speaker is not rebuilt here, so play() does nothing.
 */
package com.siemens.mp.game;

public class Melody
{
	final int bpm;
	/** pairs of note and length */
	final int[][] notes;

	Melody(int bpm, int[][] notes)
	{
		this.bpm = bpm;
		this.notes = notes;
	}

	public void play()
	{
	}
}
