// Stand-in for an integration server session: its user speaks the server's default language.
package com.wm.app.b2b.server;

import java.util.Locale;

public class Session
{
	public Locale getLocale()
	{
		return Locale.getDefault();
	}
}
