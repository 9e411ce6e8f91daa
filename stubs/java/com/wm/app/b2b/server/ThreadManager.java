// Stand-in for the integration server's thread pool: each target runs on a new thread.
package com.wm.app.b2b.server;

public class ThreadManager
{
	public static void runTarget(Runnable target)
	{
		new Thread(target).start();
	}
}
