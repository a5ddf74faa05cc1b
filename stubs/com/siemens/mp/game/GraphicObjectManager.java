/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game), written from the
 * game's calls: paints its visible objects in the order they were added.
 */
package com.siemens.mp.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GraphicObjectManager
{
	private final Vector objects = new Vector();

	public void addObject(GraphicObject object)
	{
		objects.addElement(object);
	}

	/** an object that isn't there is ignored */
	public void deleteObject(GraphicObject object)
	{
		objects.removeElement(object);
	}

	public void paint(ExtendedImage image, int x, int y)
	{
		Graphics g = image.image.getGraphics();
		for (int i = 0; i < objects.size(); i++)
		{
			GraphicObject object = (GraphicObject) objects.elementAt(i);
			if (object.getVisible())
				object.paint(g, x, y, image.image.getWidth(), image.image.getHeight());
		}
	}
}
