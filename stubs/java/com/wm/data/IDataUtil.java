// Stand-in for the integration server's pipeline helpers.
package com.wm.data;

public class IDataUtil
{
	public static String getString(IDataCursor cursor, String key)
	{
		return cursor.first(key) ? (String) cursor.getValue() : null;
	}
}
