// Stand-in for an integration server user.
package com.wm.app.b2b.server;

public class User
{
	final String name;

	public User(String name)
	{
		this.name = name;
	}
}
