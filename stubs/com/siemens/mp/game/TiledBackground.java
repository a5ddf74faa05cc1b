/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game), written from the
 * game's calls: a map of 8x8 tiles that repeats sideways. A map entry 0 is
 * transparent, 1 white, 2 black, n >= 3 the tile n-3. The map is the caller's
 * array and is read when painting.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledBackground extends GraphicObject
{
	private static final int TILE = 8;
	private static final Image WHITE = filled(0xFFFFFFFF);
	private static final Image BLACK = filled(0xFF000000);

	private final byte[] tilePixels;
	private final byte[] tileMask;
	private final byte[] map;
	private final int widthInTiles;
	private final int heightInTiles;
	private final Image[] tiles;
	private int posX;
	private int posY;

	public TiledBackground(byte[] tilePixels, byte[] tileMask, byte[] map, int widthInTiles, int heightInTiles)
	{
		this.tilePixels = tilePixels;
		this.tileMask = tileMask;
		this.map = map;
		this.widthInTiles = widthInTiles;
		this.heightInTiles = heightInTiles;
		tiles = new Image[tilePixels == null ? 0 : tilePixels.length / TILE];
	}

	private static Image filled(int argb)
	{
		int[] tile = new int[TILE * TILE];
		for (int i = 0; i < tile.length; i++)
			tile[i] = argb;
		return Image.createRGBImage(tile, TILE, TILE, false);
	}

	/** the pixel position of the view in the map */
	public void setPositionInMap(int x, int y)
	{
		posX = x;
		posY = y;
	}

	private Image tile(int entry)
	{
		if (entry == 1)
			return WHITE;
		if (entry == 2)
			return BLACK;
		int index = entry - 3;
		if (index < 0 || index >= tiles.length)
			return null;
		if (tiles[index] == null)
			tiles[index] = decode(tilePixels, index * TILE, tileMask, index * TILE, TILE, TILE);
		return tiles[index];
	}

	void paint(Graphics g, int originX, int originY, int areaWidth, int areaHeight)
	{
		int firstColumn = Math.floorDiv(posX, TILE);
		int firstRow = Math.floorDiv(posY, TILE);
		for (int row = Math.max(firstRow, 0); row < heightInTiles; row++)
		{
			int screenY = originY + row * TILE - posY;
			if (screenY >= areaHeight)
				break;
			for (int column = firstColumn; ; column++)
			{
				int screenX = originX + column * TILE - posX;
				if (screenX >= areaWidth)
					break;
				Image tile = tile(map[row * widthInTiles + Math.floorMod(column, widthInTiles)] & 0xFF);
				if (tile != null)
					g.drawImage(tile, screenX, screenY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
