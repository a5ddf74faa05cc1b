/*
 * Stand-in for the Siemens phone API (com.siemens.mp.ui), written from the
 * game's calls: loads a PNG without scaling it to the screen.
 */
package com.siemens.mp.ui;

import java.io.IOException;

public class Image
{
	/** the PNG at that path; IOException when it is missing */
	public static javax.microedition.lcdui.Image createImageWithoutScaling(String path) throws IOException
	{
		return javax.microedition.lcdui.Image.createImage(path);
	}
}
