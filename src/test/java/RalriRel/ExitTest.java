package RalriRel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit, on the MIDlet running headless; it ends the MIDlet, so it has a JVM of its own. */
public class ExitTest
{
	@Test
	public void exitEndsTheMidlet()
	{
		ctSperm midlet = Phone.start();
		Phone.pick(midlet, ctSperm.Cmd_Exit);
		// Exit only counts as done once the bridge no longer holds this MIDlet and startApp has
		// returned.
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// startApp's loop ends with it
		Phone.waitFor("startApp to return", () -> !Phone.emulator.isAlive());
		// This is read after startApp has returned, so the loop can no longer change the state.
		assertEquals(ctSperm.GS_END, midlet.gameState);
	}
}
