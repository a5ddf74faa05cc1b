/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game), written from the
 * game's calls: a mutable image that is blitted to the phone's screen, which
 * here is MicroEmulator's display.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class ExtendedImage
{
	/** the phone's pace: at most one blit in this many milliseconds */
	private static final long BLIT_INTERVAL = 50;
	private static long lastBlit;

	final Image image;

	public ExtendedImage(Image image)
	{
		this.image = image;
	}

	/** fills the image white (0) or black (1) */
	public void clear(byte color)
	{
		Graphics g = image.getGraphics();
		g.setColor(color == 0 ? 0xFFFFFF : 0x000000);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
	}

	public void blitToScreen(int x, int y)
	{
		keepPace();
		Device device = DeviceFactory.getDevice();
		if (device == null || !(device.getDeviceDisplay() instanceof J2SEDeviceDisplay))
			return;
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) device.getDeviceDisplay();
		MutableImage screen = display.getDisplayImage();
		if (screen == null)
			return;
		Rectangle paintable = display.getDisplayPaintable();
		Graphics g = screen.getGraphics();
		g.setClip(paintable.x, paintable.y, paintable.width, paintable.height);
		g.drawImage(image, paintable.x + x, paintable.y + y, Graphics.TOP | Graphics.LEFT);
	}

	private static synchronized void keepPace()
	{
		long wait = lastBlit + BLIT_INTERVAL - System.currentTimeMillis();
		if (wait > 0)
		{
			try
			{
				Thread.sleep(wait);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		lastBlit = System.currentTimeMillis();
	}
}
