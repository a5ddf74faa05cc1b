/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game), written from the
 * game's calls: composes a melody from notes.
 */
package com.siemens.mp.game;

import java.util.Vector;

public class MelodyComposer
{
	private int bpm;
	private final Vector notes = new Vector();

	public void setBPM(int bpm)
	{
		this.bpm = bpm;
	}

	public void appendNote(int note, int length)
	{
		notes.addElement(new int[] {note, length});
	}

	public Melody getMelody()
	{
		int[][] composed = new int[notes.size()][];
		notes.copyInto(composed);
		return new Melody(bpm, composed);
	}
}
