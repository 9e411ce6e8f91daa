// Stand-in for the integration server's ACL manager: the browse, read, write and execute ACL group of each name,
// kept in memory until saveAclMap writes them.
package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ACLManager
{
	private static final Properties aclMap = new Properties();

	public static String getBrowseAclGroup(String name) { return aclMap.getProperty(name + ".browse"); }
	public static void setBrowseAclGroup(String name, String group) { aclMap.setProperty(name + ".browse", group); }
	public static String getReadAclGroup(String name) { return aclMap.getProperty(name + ".read"); }
	public static void setReadAclGroup(String name, String group) { aclMap.setProperty(name + ".read", group); }
	public static String getWriteAclGroup(String name) { return aclMap.getProperty(name + ".write"); }
	public static void setWriteAclGroup(String name, String group) { aclMap.setProperty(name + ".write", group); }
	public static String getAclGroup(String name) { return aclMap.getProperty(name + ".execute"); }
	public static void setAclGroup(String name, String group) { aclMap.setProperty(name + ".execute", group); }

	public static void saveAclMap(File file) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(file)) {
			aclMap.store(out, "ACL map");
		}
	}
}
