/*
 * Stand-in for the Siemens phone's resource: URL scheme, which MicroEmulator
 * looks up as org.microemu.cldc.resource.Connection. It serves the named file
 * from the classpath (backslashes read as slashes).
 */
package org.microemu.cldc.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, InputConnection
{
	private String path;

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		path = "/" + name.substring(name.indexOf(':') + 1).replace('\\', '/');
		if (Connection.class.getResource(path) == null)
			throw new ConnectionNotFoundException(name);
		return this;
	}

	public InputStream openInputStream() throws IOException
	{
		return Connection.class.getResourceAsStream(path);
	}

	public DataInputStream openDataInputStream() throws IOException
	{
		return new DataInputStream(openInputStream());
	}

	public void close()
	{
	}
}
