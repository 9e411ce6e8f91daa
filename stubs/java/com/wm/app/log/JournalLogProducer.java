// Stand-in for the integration server's journal producer: fills the {0} arguments into the message and hands the
// entry to the handler under the producer's product id.
package com.wm.app.log;

import java.text.MessageFormat;

public class JournalLogProducer
{
	private final JournalLogHandler handler;
	private String productId;

	public JournalLogProducer(JournalLogHandler handler)
	{
		this.handler = handler;
	}

	public void setDefaultBundle(String bundleName)
	{
		// the messages come with each entry, so no bundle is read
	}

	public void setDefaultProductId(String productId)
	{
		this.productId = productId;
	}

	public void logEntry(int facility, int number, int severity, String message)
	{
		handler.write(productId, facility, number, severity, message);
	}

	public void logEntry(int facility, int number, int severity, String message, String[] args)
	{
		handler.write(productId, facility, number, severity, MessageFormat.format(message, (Object[]) args));
	}
}
