/*
 * Builds short melodies for game events, one per id from MELO_SPECIAL (0) to MELO_SPECIAL_BIG
 * (11), on top of the inherited composer. CreateMelody picks a case by id, sets the tempo, appends
 * notes one after another, and only then calls getMelody, so the note order in each case is the
 * playback order. An id outside 0..11, or any exception thrown while composing, makes it return
 * null.
 */
package RalriRel;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

/**
 * Notes and tempo go into the inherited composer's own state, so each case must finish its setBPM
 * and appendNote calls before getMelody reads them.
 */
public class SoundManager extends MelodyComposer
{
	/* melody constants */ 
	static final public int MELO_COUNT 				= 12;
	
	public static final int MELO_SPECIAL				= 0;
	
	// melodies for catching
	public static final int MELO_S_CATCHED				= 1;
	public static final int MELO_V_CATCHED				= 2;
	
	// special melodies
	public static final int MELO_SPECIAL_TRIG			= 3;
	public static final int MELO_SPECIAL_ROCKET			= 4;
	public static final int MELO_SPECIAL_OVER			= 5;
	
	// single shot melody
	public static final int MELO_SHOT					= 6;
	
	// double shot melodies
	public static final int MELO_SHOT_DOUBLE			= 7;
	
	// triple shot melodies
	public static final int MELO_SHOT_TRIPLE			= 8;
	
	// quadruple shot melodies
	public static final int MELO_SHOT_QUADRO			= 9;
	
	// quintuple shot melodies
	public static final int MELO_SHOT_FIVE				= 10;
	
	// special melodie
	public static final int MELO_SPECIAL_BIG			= 11;
	
	
	/**
	 * Returns a Melody for one of the MELO_ ids, or null when nothing is built; callers have to
	 * check for null before playing it.
	 */
	public Melody CreateMelody(int nr)
	{
		// theme is set only after getMelody returns, so a throw part way through a case leaves it
		// null.
		Melody theme = null;

		// Exceptions from setBPM, appendNote or getMelody are caught here, so a failed melody
		// never reaches the caller as an exception.
		try
		{
			// The cases are not in id order; the switch matches by value, so moving a case changes
			// nothing, but every id needs its own case or it returns null.
			switch (nr)
			{
				case MELO_S_CATCHED:
				    setBPM(360);
				    appendNote(12, 5);
				    appendNote(0, 5);

				    theme = getMelody();
				break;

				// SPECIAL_TRIG and SPECIAL_OVER both use tempo 200 and end with 58, 61; TRIG plays
				// 0, 12, 24, 36 first and OVER plays the same four values in reverse order.
				case MELO_SPECIAL_TRIG:
					setBPM(200);
					appendNote(0, 4);
					appendNote(12, 4);
					appendNote(24, 4);
					appendNote(36, 4);
					appendNote(58, 4);
					appendNote(61, 3);
					theme = getMelody();
				break;

				case MELO_SPECIAL_ROCKET:
				    setBPM(360);
				    appendNote(36, 5);
				    appendNote(24, 5);
				    appendNote(12, 5);
				    appendNote(0, 5);
				    appendNote(61, 2);
					
					theme = getMelody();
				break;

				case MELO_SPECIAL_OVER:
					setBPM(200);
					appendNote(36, 4);
					appendNote(24, 4);
					appendNote(12, 4);
					appendNote(0, 4);
					appendNote(58, 4);
					appendNote(61, 3);
					theme = getMelody();
				break;

				// The plain shot has three notes spaced 12 apart and nothing after them.
				case MELO_SHOT:
				    setBPM(360);
				    appendNote(0, 5);
				    appendNote(12, 5);
				    appendNote(24, 5);
					theme = getMelody();
				break;

				// The multi-shot cases share one pattern: three notes 12 apart starting at 16, 19,
				// 23 or 24, then 58 and 61. The length of the final 61 is 2, 3, 4 or 5 as the shot
				// count goes from double to quintuple.
				case MELO_SHOT_DOUBLE:
				    setBPM(360);
				    appendNote(16, 5);
				    appendNote(28, 5);
				    appendNote(40, 5);
				    appendNote(58, 4);
				    appendNote(61, 2);
					theme = getMelody();
				break;

				case MELO_SHOT_TRIPLE:
				    setBPM(360);
				    appendNote(19, 5);
				    appendNote(31, 5);
				    appendNote(43, 5);
				    appendNote(58, 4);
				    appendNote(61, 3);
					theme = getMelody();
				break;

				case MELO_SHOT_QUADRO:
				    setBPM(360);
				    appendNote(23, 5);
				    appendNote(35, 5);
				    appendNote(47, 5);
				    appendNote(58, 4);
				    appendNote(61, 4);
					theme = getMelody();
				break;

				case MELO_SHOT_FIVE:
				    setBPM(360);
				    appendNote(24, 5);
				    appendNote(36, 5);
				    appendNote(48, 5);
				    appendNote(58, 4);
				    appendNote(61, 5);
					theme = getMelody();
				break;
			
				// At 17 notes this is the longest melody; from the fourth note on, each other note
				// is 58.
				case MELO_SPECIAL:
				    setBPM(360);
				    appendNote(12, 2);
				    appendNote(58, 2);
				    appendNote(12, 3);
				    appendNote(58, 4);
				    appendNote(12, 3);
				    appendNote(58, 2);
				    appendNote(29, 3);
				    appendNote(58, 4);
				    appendNote(33, 3);
				    appendNote(58, 2);
				    appendNote(29, 3);
				    appendNote(58, 4);
				    appendNote(33, 3);
				    appendNote(58, 2);
				    appendNote(29, 3);
				    appendNote(58, 4);
				    appendNote(12, 1);
					theme = getMelody();
				break;
				
				case MELO_SPECIAL_BIG:
					   setBPM(360);
					   appendNote(0, 4);
					   appendNote(12, 5);
					   appendNote(24, 5);
					   appendNote(36, 5);
					   appendNote(48, 5);

					theme = getMelody();
				break;
			
				// The catch melody for V has six notes; the catch melody for S (MELO_S_CATCHED)
				// has only two.
				case MELO_V_CATCHED:
				    setBPM(360);
				    appendNote(24, 5);
				    appendNote(58, 5);
				    appendNote(24, 5);
				    appendNote(58, 5);
				    appendNote(12, 4);
				    appendNote(0, 4);

				    theme = getMelody();
				break;
			}
		}
		catch (Exception ex)
		{
		}
		
		// Returns null for an id with no case as well as for a failed build.
		return theme;
	}
}
