// Stand-in for the integration server's broker transport factory: transports by name, and the broker passwords
// from the server settings.
package com.wm.app.b2b.server.dispatcher.comms;

import com.wm.util.Config;

public class BrokerTransportFactory
{
	public BrokerTransport createTransport(String name, int kind)
	{
		return new BrokerTransport(name);
	}

	public String getPassword()
	{
		return Config.getProperty("watt.server.broker.keystorePassword");
	}

	public String getBrokerPassword()
	{
		return Config.getProperty("watt.server.broker.brokerPassword");
	}
}
