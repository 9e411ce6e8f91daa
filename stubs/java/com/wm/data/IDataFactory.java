// Stand-in for the integration server's pipeline factory.
package com.wm.data;

public class IDataFactory
{
	public static IData create()
	{
		return new IData();
	}
}
