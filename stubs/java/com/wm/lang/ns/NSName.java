// Stand-in for the integration server's namespace name.
package com.wm.lang.ns;

public class NSName
{
	private final String fullName;

	private NSName(String fullName)
	{
		this.fullName = fullName;
	}

	public static NSName create(String fullName)
	{
		return new NSName(fullName);
	}

	public String getFullName()
	{
		return fullName;
	}
}
