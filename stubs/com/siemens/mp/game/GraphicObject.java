/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game), written from the
 * game's calls: an object that a GraphicObjectManager paints.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GraphicObject
{
	private boolean visible = true;

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean getVisible()
	{
		return visible;
	}

	/** paints the object with its origin at x, y of the graphics */
	abstract void paint(Graphics g, int x, int y, int width, int height);

	/**
	 * Turns 1 bit a pixel data (most significant bit first, width/8 bytes a row)
	 * into an image: a set mask bit draws the pixel, a set pixel bit is black.
	 */
	static Image decode(byte[] pixels, int pixelOffset, byte[] mask, int maskOffset, int width, int height)
	{
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++)
		{
			int bit = 0x80 >> (i & 7);
			if (bitSet(mask, maskOffset + (i >> 3), bit))
				argb[i] = bitSet(pixels, pixelOffset + (i >> 3), bit) ? 0xFF000000 : 0xFFFFFFFF;
		}
		return Image.createRGBImage(argb, width, height, true);
	}

	private static boolean bitSet(byte[] data, int index, int bit)
	{
		return data != null && index < data.length && (data[index] & bit) != 0;
	}
}
