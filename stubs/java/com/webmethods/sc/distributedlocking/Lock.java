// Stand-in for a held distributed lock.
package com.webmethods.sc.distributedlocking;

public class Lock
{
	final String name;

	Lock(String name)
	{
		this.name = name;
	}
}
