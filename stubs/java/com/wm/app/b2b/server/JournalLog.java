// Stand-in for the integration server's journal (server log): one handler, and producers that write through it.
package com.wm.app.b2b.server;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;

public class JournalLog
{
	private static final JournalLogHandler handler = new JournalLogHandler();

	public static JournalLogProducer newProducer()
	{
		return new JournalLogProducer(handler);
	}

	public static JournalLogHandler getHandler()
	{
		return handler;
	}
}
