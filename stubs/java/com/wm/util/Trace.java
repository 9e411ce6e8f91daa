// Stand-in for the integration server's trace settings: its default date-stamp pattern.
package com.wm.util;

public class Trace
{
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
}
