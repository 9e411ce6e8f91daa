// Stand-in for the integration server: it runs with its home as working directory, its settings in config/.
package com.wm.app.b2b.server;

import java.io.File;

public class Server
{
	public static File getConfDir()
	{
		return new File("config");
	}
}
