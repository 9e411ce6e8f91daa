// Stand-in for the integration server's API: the folders of the server home.
package com.wm.app.b2b.server;

import java.io.File;

public class ServerAPI
{
	public static File getServerConfigDir()
	{
		return Server.getConfDir();
	}

	public static File getPackageConfigDir(String packageName)
	{
		return new File("packages" + File.separator + packageName, "config");
	}
}
