/*
 * Starts MicroEmulator's Headless main on a daemon thread with a 101x80 Siemens device, then hands
 * back the MIDlet once its title menu is built. Tests drive the MIDlet by calling commandAction,
 * by waiting on conditions and by running edits on the display's serial queue. waitFor polls a
 * condition every 20 ms for up to 60 seconds and fails the test on timeout. The remaining helpers
 * read record 1 of a record store, a Displayable's commands and any declared field, using
 * reflection where the member is not visible.
 */
package RalriRel;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet headless in MicroEmulator, as the README's command runs it in a window. */
class Phone
{
	/** the emulator's thread, which runs startApp */
	static Thread emulator;

	static ctSperm start()
	{
		// With the system class loader, the ctSperm that the emulator loads is the same class the
		// tests use, so the instanceof check and cast below work.
		emulator = new Thread(() -> Headless.main(new String[] {
			"--usesystemclassloader", "--device", "siemens-101x80/device.xml", "RalriRel.ctSperm"}));
		// As a daemon, this thread, which never returns, does not keep the JVM alive after the
		// tests.
		emulator.setDaemon(true);
		emulator.start();	// startApp never returns
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof ctSperm);
		ctSperm midlet = (ctSperm) MIDletBridge.getCurrentMIDlet();
		// The title menu counts as built once the canvas carries the Exit command.
		waitFor("the title menu", () -> commands(midlet.gameCanvas).contains(ctSperm.Cmd_Exit));
		return midlet;
	}

	static Vector commands(Displayable displayable)
	{
		try
		{
			// getCommands is not public, so it is reached by reflection.
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			return (Vector) getCommands.invoke(displayable);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** picks a menu command on the screen shown, as a soft key does */
	static void pick(ctSperm midlet, Command command)
	{
		// commandAction is called directly on the calling thread rather than through the
		// emulator's event thread.
		midlet.commandAction(command, current(midlet));
	}

	static Displayable current(ctSperm midlet)
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	/** the display changes on the emulator's event thread */
	static void waitForScreen(ctSperm midlet, Displayable screen)
	{
		waitFor(screen.toString(), () -> current(midlet) == screen);
	}

	/** runs between two frames, on the thread that paints them */
	static void betweenFrames(ctSperm midlet, Runnable change)
	{
		boolean[] done = {false};
		// callSerially queues the change on the display's event thread, and the test thread waits
		// until it has run.
		Display.getDisplay(midlet).callSerially(() -> {
			change.run();
			done[0] = true;
		});
		waitFor("the change", () -> done[0]);
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		// One deadline covers the whole wait; fail throws an AssertionError that ends the test.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	static byte[] record(String store) throws Exception
	{
		// With false, a store that does not exist throws rather than being created. Record 1 is
		// the first record added.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try
		{
			return rs.getRecord(1);
		}
		finally
		{
			// The store is closed in finally, even when getRecord throws.
			rs.closeRecordStore();
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object object, String name)
	{
		try
		{
			return (T) field(object, name).get(object);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static void set(Object object, String name, Object value)
	{
		try
		{
			field(object, name).set(object, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(Object object, String name) throws NoSuchFieldException
	{
		// getDeclaredField looks only at the object's own class, not its superclasses, so the
		// field must be declared there.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
