// Stand-in for the integration server's settings: read from config/server.cnf of the server home at each call.
package com.wm.util;

import com.wm.app.b2b.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Config
{
	public static String getProperty(String key)
	{
		return getProperty(null, key);
	}

	public static String getProperty(String defaultValue, String key)
	{
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(new File(Server.getConfDir(), "server.cnf"))) {
			settings.load(in);
		} catch (IOException ex) {
			// a server without its settings file runs on the defaults
		}
		return settings.getProperty(key, defaultValue);
	}
}
