// Stand-in for the integration server's named broker transport.
package com.wm.app.b2b.server.dispatcher.comms;

public class BrokerTransport
{
	final String name;

	BrokerTransport(String name)
	{
		this.name = name;
	}
}
