/*
 * Checks the title menu's commands on one MIDlet started for the whole class: options, the high
 * score table and its reset, the guide and Back. The record stores "opt_rms" and "scores" are read
 * back, and the Read methods are run to prove that the stored bytes restore the in-memory state.
 * JUnit fixes no method order, so each test asserts only what its own commands produce.
 */
package RalriRel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu's jobs, on the MIDlet running headless. */
public class MenuTest
{
	private static ctSperm midlet;
	/**
	 * This is captured before any test runs, since later tests change gameState.
	 */
	private static int stateAtStart;

	@BeforeClass
	public static void startGame()
	{
		midlet = Phone.start();
		stateAtStart = midlet.gameState;
	}

	@Test
	public void startReachesTheTitleOnA101x80Screen()
	{
		assertEquals(ctSperm.GS_TITLE, stateAtStart);
		// the game loop paints the title, where the bubbles rise
		int bubbleY = midlet.gameCanvas.bubble[0].getYPosition();
		// A moving bubble shows that the game loop is painting the title.
		Phone.waitFor("the bubbles", () -> midlet.gameCanvas.bubble[0].getYPosition() != bubbleY);
		assertEquals(101, midlet.gameCanvas.getWidth());
		assertEquals(80, midlet.gameCanvas.getHeight());
		assertTrue(Phone.commands(midlet.gameCanvas).containsAll(Arrays.asList(ctSperm.Cmd_Start, ctSperm.Cmd_Options,
			ctSperm.Cmd_Highscore, ctSperm.Cmd_Delete_Highscore, ctSperm.Cmd_Guide, ctSperm.Cmd_Exit)));
	}

	@Test
	public void optionsAreStoredAndReadBack() throws Exception
	{
		Phone.pick(midlet, ctSperm.Cmd_Options);
		List options = ctSperm.optionList;
		Phone.waitForScreen(midlet, options);
		// The list has three options; only the second is selected.
		options.setSelectedFlags(new boolean[] {false, true, false});
		Phone.pick(midlet, ctSperm.Cmd_Back);

		Phone.waitForScreen(midlet, midlet.gameCanvas);
		// Each option flag is stored as one byte, 1 for set.
		assertArrayEquals(new byte[] {0, 1, 0}, Phone.record("opt_rms"));
		// The flags are flipped in memory first, so the asserts below pass only if ReadOptions
		// restores them from the store.
		midlet.optFlags[0] = true;
		midlet.optFlags[1] = false;
		midlet.ReadOptions();
		assertEquals(false, midlet.optFlags[0]);
		assertEquals(true, midlet.optFlags[1]);
		assertEquals(false, midlet.optFlags[2]);
	}

	@Test
	public void highscoreShowsTheTable()
	{
		Phone.pick(midlet, ctSperm.Cmd_Highscore);
		assertEquals(ctSperm.GS_SCORE, midlet.gameState);
		// the table scrolls in: its first row reaches its place at y 26
		Phone.waitFor("the table", () -> (Integer) Phone.get(midlet.gameCanvas, "deadTime") < 50);
		assertEquals(ctSperm.GS_SCORE, midlet.gameCanvas.drawItem);
	}

	@Test
	public void deletingTheHighscoreResetsAndStoresIt() throws Exception
	{
		midlet.hsNames[0] = "Hero ";
		midlet.hsScores[0] = 99999;
		// The reset table starts with A at 25000 and B at 22500 and ends with 2500 in tenth place.
		Phone.pick(midlet, ctSperm.Cmd_Delete_Highscore);

		assertEquals("A", midlet.hsNames[0]);
		assertEquals(25000, midlet.hsScores[0]);
		assertEquals(2500, midlet.hsScores[9]);
		// 22 bytes cover two 11-byte entries; trim drops the trailing space.
		assertEquals("A    25000 B    22500", new String(Phone.record("scores"), 0, 22).trim());
		assertEquals(ctSperm.GS_SCORE, midlet.gameState);
		// The score is zeroed so that only reading the store can bring 25000 back.
		midlet.hsScores[0] = 0;
		midlet.ReadScores();
		assertEquals(25000, midlet.hsScores[0]);
	}

	@Test
	public void guideShowsAndBackReturnsToTheGame()
	{
		// Back from the guide returns to whatever state the guide was opened from.
		int before = midlet.gameState;
		Phone.pick(midlet, ctSperm.Cmd_Guide);
		assertEquals(ctSperm.GS_GUIDE, midlet.gameState);
		Phone.waitForScreen(midlet, midlet.gameCanvas.guide.guideForm);

		Phone.pick(midlet, ctSperm.Cmd_BackfromGuide);
		assertEquals(before, midlet.gameState);
		Phone.waitForScreen(midlet, midlet.gameCanvas);
	}
}
