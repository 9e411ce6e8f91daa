// Stand-in for the message broker client's failure on a sequence number out of order.
package COM.activesw.api.client;

public class BrokerInvalidSequenceNumberException extends BrokerException
{
	public BrokerInvalidSequenceNumberException(String message)
	{
		super(message);
	}
}
