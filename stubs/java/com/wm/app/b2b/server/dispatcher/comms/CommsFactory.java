// Stand-in for the integration server's factory of communication factories.
package com.wm.app.b2b.server.dispatcher.comms;

public class CommsFactory
{
	public static Object getFactory(String name)
	{
		return name.equals("BROKERTRANSPORTFACTORY") ? new BrokerTransportFactory() : null;
	}
}
