/*
 * Drives one ctSperm MIDlet, started once for the whole class in the headless emulator, through
 * menu commands, key presses and direct writes to the game canvas's fields. Every test begins with
 * newGame. newGame waits out the level load, picks Start and blocks until level 1 runs, so each
 * test begins from a fresh game even though the MIDlet and its state carry over from earlier
 * tests. The outcome is checked in the canvas fields and in the "position" and "scores" record
 * stores.
 */
package RalriRel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.siemens.mp.game.Sprite;

/** Playing: the jobs from Neues Spiel to the name entry, on the MIDlet running headless. */
public class GameTest
{
	private static ctSperm midlet;
	private static GameCanvas game;

	@BeforeClass
	public static void startGame()
	{
		midlet = Phone.start();
		game = midlet.gameCanvas;
	}

	/** Neues Spiel, until level 1 plays */
	private static void newGame()
	{
		// Start is picked only after the level's loading flag has cleared.
		Phone.waitFor("the level to load", () -> !game.level.loading);
		Phone.pick(midlet, ctSperm.Cmd_Start);
		waitForPlay(1);
		assertEquals(1, game.level.difficulty);
	}

	private static void waitForPlay(int level)
	{
		// All four must hold: MIDlet state and canvas drawItem both at GS_RUNNING, and actualLvl
		// and loadedLvl both at the level, so the wait does not end while a new level number is
		// still loading.
		Phone.waitFor("level " + level + " to play", () -> midlet.gameState == ctSperm.GS_RUNNING
			&& game.drawItem == ctSperm.GS_RUNNING && game.level.actualLvl == level && game.level.loadedLvl == level);
	}

	/** a key press on the phone, to the screen shown */
	private static void press(Canvas canvas, int gameAction)
	{
		// The game action is turned into this device's key code, so the test does not depend on
		// the key layout.
		int key = canvas.getKeyCode(gameAction);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
	}

	/** what the game ends a level with, once its boss is gone */
	private static void finishLevel()
	{
		game.blendTo(ctSperm.GS_LVL_CHANGE);
	}

	private static byte[] position(int level, int score, int difficulty)
	{
		// Level, then the score as four big-endian bytes, then difficulty. For example,
		// position(2, 1000, 1) is {2, 0, 0, 3, (byte) 0xE8, 1}, since 1000 is 0x000003E8.
		return new byte[] {(byte) level, (byte) (score >>> 24), (byte) (score >>> 16), (byte) (score >>> 8), (byte) score, (byte) difficulty};
	}

	@Test
	public void newGameLoadsLevel1AndPlays() throws Exception
	{
		newGame();
		assertEquals(0, game.score);
		assertTrue(Phone.commands(game).contains(ctSperm.Cmd_BackDoNothing));
		assertArrayEquals(position(1, 0, 1), Phone.record("position"));
	}

	@Test
	public void firingSpendsACondom()
	{
		newGame();
		// A shot must raise cFired by exactly one and lower the score by 50, both seen in the same
		// poll.
		int fired = game.cFired;
		int score = game.score;
		press(game, Canvas.FIRE);
		Phone.waitFor("the shot", () -> game.cFired == fired + 1 && game.score == score - 50);
	}

	@Test
	public void aCondomCatchesTheSpermInItsPath()
	{
		newGame();
		// Phone.get hands back the game's own arrays, so the writes below change the running game.
		int[] sPosX = Phone.get(game, "sPosX");
		int[] sPosY = Phone.get(game, "sPosY");
		int[] sDirX = Phone.get(game, "sDirX");
		int[] sType = Phone.get(game, "sType");
		int[] vPosX = Phone.get(game, "vPosX");
		int[] vDirX = Phone.get(game, "vDirX");
		Sprite[] sperm = Phone.get(game, "sperm");
		// swimmers spawned before the level had loaded have no type (0) until they spawn again
		Phone.waitFor("a sperm of a type", () -> sType[0] + sType[1] + sType[2] + sType[3] + sType[4] + sType[5] > 0);
		// The wait above guarantees a typed entry among indexes 0 to 5, so this scan stops inside
		// them.
		int typed = 0;
		while (sType[typed] == 0)
			typed++;
		int one = typed;
		int pipeY = game.pipe.getYPosition();
		int caught = game.sCatched;
		// the others wait off screen, one sperm swims still in front of the pipe
		Phone.betweenFrames(midlet, () -> {
			// Every virus and sperm is parked at x -2000 with no speed, far off the left edge.
			for (int i = 0; i < vPosX.length; i++)
			{
				vDirX[i] = 0;
				vPosX[i] = -2000;
			}
			for (int i = 0; i < sPosX.length; i++)
			{
				sDirX[i] = 0;
				sPosX[i] = -2000;
			}
			// The chosen sperm moves at minus the background speed, and tumbling is off, so its
			// course stays straight at the height set below.
			sDirX[one] = -game.level.bgSpeed;
			((Tumbler[]) Phone.get(game, "sTumbler"))[one].tumbling = false;
			// Positions are shifted left by 4, so they carry sixteenths of a pixel: y is 2 pixels
			// above the pipe and x is 40 pixels.
			sPosY[one] = (pipeY - 2) << 4;
			sPosX[one] = 40 << 4;
		});
		int score = game.score;
		assertTrue(sperm[one].getVisible());

		press(game, Canvas.FIRE);
		Phone.waitFor("the catch", () -> game.sCatched == caught + 1);
		// The shot alone costs 50, so any score above score - 50 shows that the catch added
		// points.
		assertTrue(game.score > score - 50);
	}

	@Test
	public void aFinishedLevelMovesToTheNextWithItsBonus() throws Exception
	{
		newGame();
		game.score = 1000;
		finishLevel();
		// These counts are written after blendTo, yet the asserted bonus uses them (3 caught of 4
		// gives 75 %), so the rate is read later, during the level change.
		game.sCatched = 3;
		game.sNotCatched = 1;
		waitForPlay(2);
		// level bonus 2 x 1000, catch rate 75 % x 10
		assertEquals(1000 + 2000 + 750, game.score);
		// The stored score is 1000, the score before level 2's bonus, while game.score already
		// holds 3750.
		assertArrayEquals(position(2, 1000, 1), Phone.record("position"));
	}

	@Test
	public void afterLevel9TheGameGoesOnAtLevel1OneDifficultyHigher() throws Exception
	{
		newGame();
		// Level 8 is finished at once, so the next change leads to level 9 without playing levels
		// 2 to 8.
		game.level.actualLvl = 8;
		finishLevel();
		waitForPlay(9);
		int score = game.score;
		finishLevel();
		waitForPlay(1);
		assertEquals(2, game.level.difficulty);
		// At difficulty 2, sSeqSpeed is 16 above the first sequence's sperm speed from the level
		// file.
		assertEquals(game.level.sSpeed[0] + 16, game.level.sSeqSpeed);
		assertArrayEquals(position(1, score, 2), Phone.record("position"));
	}

	@Test
	public void continuingResumesTheStoredLevelAndScore()
	{
		newGame();
		// The stored position is replaced by level 3, score 4200, difficulty 1 before the table is
		// opened and left.
		midlet.WritePosition(3, 4200, (byte) 1);
		Phone.pick(midlet, ctSperm.Cmd_Highscore);
		// Going back from the table resumes from the stored position, and the level bonus is added
		// again on resume.
		Phone.pick(midlet, ctSperm.Cmd_BackDoNothing);
		waitForPlay(3);
		// the stored score and the level bonus of 3 x 1000
		assertEquals(4200 + 3000, game.score);
	}

	@Test
	public void aHighScoreAtGameOverIsEnteredWithTheKeysAndStored() throws Exception
	{
		newGame();
		game.score = 30000;
		game.blendTo(ctSperm.GS_LOST);	// what the game does once a virus got through
		NameChooser chooser = midlet.nameChooser;
		Phone.waitForScreen(midlet, chooser);
		assertEquals(ctSperm.GS_ENTER_NAME, midlet.gameState);

		// The chooser's flying-letter sprite is polled after each key, so the next key is pressed
		// only after the letter has landed.
		Sprite shot = Phone.get(chooser, "shot");
		int[] keys = {Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN,
			Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE};	// A, B, C, then Del
		for (int key : keys)
		{
			// Text and focus are joined into one string, so the wait ends when any of them
			// changes.
			String before = chooser.string + Phone.get(chooser, "focusX") + Phone.get(chooser, "focusY");
			press(chooser, key);
			Phone.waitFor("the key", () -> !before.equals(chooser.string + Phone.get(chooser, "focusX") + Phone.get(chooser, "focusY")));
			Phone.waitFor("the letter to fly", () -> !shot.getVisible());
		}
		// Del took off the C typed before it.
		assertEquals("AB", chooser.string);
		press(chooser, Canvas.RIGHT);
		// End is not waited on here; the wait for GS_SCORE below covers it.
		press(chooser, Canvas.FIRE);	// End

		Phone.waitFor("the table", () -> midlet.gameState == ctSperm.GS_SCORE);
		assertEquals("AB", midlet.hsNames[0]);
		assertEquals(30000, midlet.hsScores[0]);
		// The entry that was first, 25000, moved down to second place.
		assertEquals(25000, midlet.hsScores[1]);
		// Each entry is 11 bytes: a name padded to 5, a 5-digit score, then a space. The first 21
		// bytes therefore hold both entries without the last space.
		assertEquals("AB   30000 A    25000", new String(Phone.record("scores"), 0, 21));
		Phone.waitForScreen(midlet, game);
	}
}
