// Stand-in for the integration server's invoke state: the user the current thread runs as, and its session.
package com.wm.app.b2b.server;

public class InvokeState
{
	private static final ThreadLocal<User> currentUser = new ThreadLocal<User>();

	public static void setCurrentUser(User user)
	{
		currentUser.set(user);
	}

	public static Session getCurrentSession()
	{
		return new Session();
	}
}
