// Stand-in for the message broker's address: host:port/broker name.
package COM.activesw.api.client;

public class BrokerURL
{
	private final String broker;
	private final String host;
	private final String port;

	public BrokerURL(String broker, String host, String port)
	{
		this.broker = broker;
		this.host = host;
		this.port = port;
	}

	// what BrokerClient.newOrReconnect takes to reach the same broker again
	public String getBrokerHost()
	{
		return host + ":" + port;
	}

	public String getBroker()
	{
		return broker;
	}

	public String toString()
	{
		return getBrokerHost() + "/" + broker;
	}
}
