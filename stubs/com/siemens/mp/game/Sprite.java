/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game), written from the
 * game's calls: an animated sprite with frames, a position and a collision
 * rectangle.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends GraphicObject
{
	private final int width;
	private final int height;
	private final Image[] frames;
	private byte[] pixels;
	private int pixelOffset;
	private byte[] mask;
	private int maskOffset;
	private int frame;
	private int x;
	private int y;
	private int collX;
	private int collY;
	private int collWidth;
	private int collHeight;

	/** 1 bit a pixel data, the frames one after another */
	public Sprite(byte[] pixels, int pixelOffset, int width, int height, byte[] mask, int maskOffset, int numFrames)
	{
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		this.pixelOffset = pixelOffset;
		this.mask = mask;
		this.maskOffset = maskOffset;
		frames = new Image[numFrames];
		setCollisionRectangle(0, 0, width, height);
	}

	/** frames stacked in the images; dark mask pixels are drawn, in the pixel image's black or white */
	public Sprite(Image pixels, Image mask, int numFrames)
	{
		width = pixels.getWidth();
		height = pixels.getHeight() / numFrames;
		frames = new Image[numFrames];
		int[] colour = new int[width * height];
		int[] drawn = new int[width * height];
		for (int f = 0; f < numFrames; f++)
		{
			pixels.getRGB(colour, 0, width, 0, f * height, width, height);
			mask.getRGB(drawn, 0, width, 0, f * height, width, height);
			for (int i = 0; i < drawn.length; i++)
				drawn[i] = isDark(drawn[i]) ? (isDark(colour[i]) ? 0xFF000000 : 0xFFFFFFFF) : 0;
			frames[f] = Image.createRGBImage(drawn, width, height, true);
		}
		setCollisionRectangle(0, 0, width, height);
	}

	private static boolean isDark(int argb)
	{
		int grey = ((argb >> 16) & 0xFF) + ((argb >> 8) & 0xFF) + (argb & 0xFF);
		return (argb >>> 24) >= 0x80 && grey < 3 * 0x80;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getXPosition()
	{
		return x;
	}

	public int getYPosition()
	{
		return y;
	}

	public void setFrame(int frame)
	{
		this.frame = frame;
	}

	public int getFrame()
	{
		return frame;
	}

	public void setCollisionRectangle(int x, int y, int width, int height)
	{
		collX = x;
		collY = y;
		collWidth = width;
		collHeight = height;
	}

	public boolean isCollidingWith(Sprite other)
	{
		return getVisible() && other.getVisible()
			&& x + collX < other.x + other.collX + other.collWidth
			&& other.x + other.collX < x + collX + collWidth
			&& y + collY < other.y + other.collY + other.collHeight
			&& other.y + other.collY < y + collY + collHeight;
	}

	public boolean isCollidingWithPos(int posX, int posY)
	{
		return getVisible()
			&& posX >= x + collX && posX < x + collX + collWidth
			&& posY >= y + collY && posY < y + collY + collHeight;
	}

	void paint(Graphics g, int originX, int originY, int areaWidth, int areaHeight)
	{
		if (frame < 0 || frame >= frames.length)
			return;
		if (frames[frame] == null)
		{
			int frameBytes = width * height / 8;
			frames[frame] = decode(pixels, pixelOffset + frame * frameBytes, mask, maskOffset + frame * frameBytes, width, height);
		}
		g.drawImage(frames[frame], originX + x, originY + y, Graphics.TOP | Graphics.LEFT);
	}
}
