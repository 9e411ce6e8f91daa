// Stand-in for the message broker client's failure.
package COM.activesw.api.client;

public class BrokerException extends Exception
{
	public BrokerException(String message)
	{
		super(message);
	}
}
