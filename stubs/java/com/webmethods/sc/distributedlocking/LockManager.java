// Stand-in for the distributed lock manager: an in-process one, where an exclusive lock is held by one taker at a time.
package com.webmethods.sc.distributedlocking;

import java.util.HashSet;
import java.util.Set;

public class LockManager
{
	private static final LockManager instance = new LockManager();
	private final Set<String> held = new HashSet<String>();

	public static LockManager defaultInstance()
	{
		return instance;
	}

	// waits until the lock is free; the only wait the package asks for is -1, for as long as it takes
	public synchronized Lock acquireLock(LockType type, String name, String owner, long timeout)
		throws InterruptedException
	{
		while (held.contains(name))
			wait();
		held.add(name);
		return new Lock(name);
	}

	public synchronized void releaseLock(Lock lock)
	{
		held.remove(lock.name);
		notifyAll();
	}
}
