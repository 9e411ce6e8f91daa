// Stand-in for the integration server's interned name.
package com.wm.util;

public class Name
{
	private final String name;

	private Name(String name)
	{
		this.name = name;
	}

	public static Name create(String name)
	{
		return new Name(name);
	}

	public String toString()
	{
		return name;
	}
}
