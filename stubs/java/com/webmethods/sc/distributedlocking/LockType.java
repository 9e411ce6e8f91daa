// Stand-in for the kinds of distributed lock.
package com.webmethods.sc.distributedlocking;

public enum LockType
{
	EXCLUSIVE
}
