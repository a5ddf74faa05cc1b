/*
 * Reads the nine level files through Level.run and checks that their values stay in range. The
 * speed checks also require each level to be at least as fast on average as the one before. One
 * test runs the load on its own thread and keeps reading the spawn tables while it parses. Another
 * places the end map at every start column and compares it with bgMap tile by tile.
 */
package RalriRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level files, read by Level.run through the phone's resource: scheme. */
public class LevelTest
{
	private static Level load(int number)
	{
		Level level = new Level();
		level.actualLvl = number;
		// run is called on the test thread, so the file is fully read before the asserts;
		// loadedLvl equal to the number shows that the file was read.
		level.run();
		assertEquals("lvl" + number + ".dat loaded", number, level.loadedLvl);
		return level;
	}

	private static void assertInRange(String what, int value, int min, int max)
	{
		assertTrue(what + " = " + value + " outside " + min + ".." + max, value >= min && value <= max);
	}

	@Test
	public void everyLevelLoadsWithValuesInsideTheRules()
	{
		// This holds the previous level's mean of sSpeed + vSpeed + speed per sequence; it uses
		// integer division and starts at 0 for level 1.
		int lastSpeed = 0;
		for (int n = 1; n <= 9; n++)
		{
			Level level = load(n);
			int seqCount = Phone.get(level, "seqCount");
			String name = "lvl" + n + ".dat ";
			assertInRange(name + "seqCount", seqCount, 3, 10);
			assertInRange(name + "looknFeel", level.looknFeel, 0, 3);
			assertInRange(name + "looknFeelSec", level.looknFeelSec, 0, 3);
			// Only the last sequence may have speed 0; the one before it must still move.
			assertTrue(name + "speed before the end", level.speed[seqCount - 2] > 0);
			assertEquals(name + "speed at the end", 0, level.speed[seqCount - 1]);
			int speedSum = 0;
			for (int s = 0; s < seqCount; s++)
			{
				assertTrue(name + "length", level.length[s] > 0);
				assertInRange(name + "sSpeed", level.sSpeed[s], 1, 255);
				assertInRange(name + "vSpeed", level.vSpeed[s], 1, 255);
				assertInRange(name + "sTumb", level.sTumb[s], 0, 8);
				assertInRange(name + "vTumb", level.vTumb[s], 0, 8);
				assertInRange(name + "sYVarity", level.sYVarity[s], 0, 6);
				assertInRange(name + "vYVarity", level.vYVarity[s], 0, 6);
				speedSum += level.sSpeed[s] + level.vSpeed[s] + level.speed[s];
			}
			// Both spawn tables have 32 entries, and each must hold a type from 1 to 5 once
			// loaded.
			for (int t = 0; t < 32; t++)
			{
				assertInRange(name + "sTypes", level.sTypes[t], 1, 5);
				assertInRange(name + "vTypes", level.vTypes[t], 1, 5);
			}
			// the end map ends the level: its last tile row is filled
			assertTrue(name + "end map", level.endMap[level.endMap.length - 1] != 0);
			assertTrue(name + "harder than the level before", speedSum / seqCount >= lastSpeed);
			lastSpeed = speedSum / seqCount;
		}
	}

	@Test
	public void whileALevelLoadsTheSpawnTypesHoldOnlyTypes() throws Exception
	{
		// the title spawns swimmers from sTypes and vTypes while the level thread parses
		Level level = new Level();
		level.actualLvl = 5;
		Thread loading = new Thread(level);
		loading.start();
		// The tables are read with no pause while the thread parses, so the reads race with the
		// writes; 0 is allowed here for an entry not yet filled.
		while (loading.isAlive())
		{
			for (int t = 0; t < 32; t++)
			{
				assertInRange("sTypes[" + t + "]", level.sTypes[t], 0, 5);
				assertInRange("vTypes[" + t + "]", level.vTypes[t], 0, 5);
			}
		}
		assertEquals(5, level.loadedLvl);
	}

	@Test
	public void theEndMapIsDrawnRowByRowFromEachStartColumn()
	{
		Level level = load(1);
		for (int column = 0; column < level.bgWidth; column++)
		{
			// the end map starts 32 pixels and its own width behind the screen's left edge
			level.DrawEnd((column * 8 + 32 + level.endWidth * 8) << 4);
			// Tile j of row i must land in bgMap at column (column + j) mod bgWidth, so the end
			// map wraps across the right edge.
			for (int i = 0; i < Level.bgHeight; i++)
				for (int j = 0; j < level.endWidth; j++)
					assertEquals("column " + column + ", row " + i, level.endMap[j + i * level.endWidth],
						level.bgMap[i * level.bgWidth + (column + j) % level.bgWidth]);
		}
	}
}
