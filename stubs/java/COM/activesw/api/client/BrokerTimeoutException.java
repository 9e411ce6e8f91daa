// Stand-in for the message broker client's failure when nothing came in time.
package COM.activesw.api.client;

public class BrokerTimeoutException extends BrokerException
{
	public BrokerTimeoutException(String message)
	{
		super(message);
	}
}
