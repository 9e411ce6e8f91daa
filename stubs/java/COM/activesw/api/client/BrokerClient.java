// Stand-in for the message broker and its client: an in-process broker, addressed by localhost:port and broker name,
// that keeps one queue per client id. A client takes events from the head of its queue and holds them until it
// acknowledges them; on disconnect the held events go back to the head. publish stands in for the broker routing
// an event to the queues of a client group.
package COM.activesw.api.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BrokerClient
{
	static final int DEFAULT_PORT = 6849;

	// the client states of each broker by "host:port/broker name", then by client id
	private static final Map<String, Map<String, ClientState>> brokers = new HashMap<String, Map<String, ClientState>>();
	private static long lastEventId = 0;

	static class ClientState
	{
		final String clientGroup;
		final LinkedList<BrokerEvent> queue = new LinkedList<BrokerEvent>();
		final List<BrokerEvent> held = new ArrayList<BrokerEvent>();
		long lastSequenceNumber = 0;

		ClientState(String clientGroup)
		{
			this.clientGroup = clientGroup;
		}
	}

	private final String host;
	private final int port;
	private final String brokerName;
	private final String clientId;
	private final ClientState state;
	private boolean connected = true;

	private BrokerClient(String brokerHost, String brokerName, String clientId, ClientState state)
	{
		int colon = brokerHost.lastIndexOf(':');
		this.host = hostName(brokerHost);
		this.port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(brokerHost.substring(colon + 1));
		this.brokerName = brokerName;
		this.clientId = clientId;
		this.state = state;
	}

	// the host of "host:port", or of a host alone
	private static String hostName(String brokerHost)
	{
		int colon = brokerHost.lastIndexOf(':');
		return colon < 0 ? brokerHost : brokerHost.substring(0, colon);
	}

	private static Map<String, ClientState> broker(String brokerHost, String brokerName)
	{
		String address = (brokerHost.indexOf(':') < 0 ? brokerHost + ":" + DEFAULT_PORT : brokerHost) + "/" + brokerName;
		return brokers.computeIfAbsent(address, a -> new HashMap<String, ClientState>());
	}

	public static synchronized BrokerClient newOrReconnect(String brokerHost, String brokerName, String clientId,
			String clientGroup, String appName, BrokerConnectionDescriptor desc)
		throws BrokerException
	{
		// the in-process broker is reached on this machine only
		if (brokerHost == null || !hostName(brokerHost).equals("localhost"))
			throw new BrokerException("Cannot reach a broker at " + brokerHost);
		ClientState state = broker(brokerHost, brokerName).computeIfAbsent(clientId, id -> new ClientState(clientGroup));
		return new BrokerClient(brokerHost, brokerName, clientId, state);
	}

	// puts a copy of the event on the queue of each client of the group
	public static synchronized void publish(String brokerHost, String brokerName, String clientGroup, BrokerEvent event)
		throws BrokerException
	{
		long eventId = ++lastEventId;
		Date now = new Date();
		boolean delivered = false;
		for (ClientState state : broker(brokerHost, brokerName).values()) {
			if (state.clientGroup.equals(clientGroup)) {
				state.queue.add(event.queued(eventId, ++state.lastSequenceNumber, now));
				delivered = true;
			}
		}
		if (!delivered)
			throw new BrokerException("No client of group " + clientGroup + " on broker " + brokerName);
		BrokerClient.class.notifyAll();
	}

	public String getTerritoryName()
	{
		// the in-process broker belongs to no territory
		return null;
	}

	public String getBrokerName()
	{
		return brokerName;
	}

	public String getBrokerHost()
	{
		return host;
	}

	public int getBrokerPort()
	{
		return port;
	}

	public String getClientId()
	{
		return clientId;
	}

	public boolean isConnected()
	{
		return connected;
	}

	private void checkConnected() throws BrokerException
	{
		if (!connected)
			throw new BrokerException("Client " + clientId + " is disconnected");
	}

	public int getQueueLength() throws BrokerException
	{
		synchronized (BrokerClient.class) {
			checkConnected();
			return state.queue.size();
		}
	}

	// up to max events from the head of the queue, waiting up to msecs for the first
	public BrokerEvent[] getEvents(int max, int msecs) throws BrokerException
	{
		synchronized (BrokerClient.class) {
			checkConnected();
			long end = System.currentTimeMillis() + msecs;
			while (state.queue.isEmpty()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new BrokerTimeoutException("No event for client " + clientId + " within " + msecs + " ms");
				try {
					BrokerClient.class.wait(left);
				} catch (InterruptedException ex) {
					throw new BrokerException("Interrupted while waiting for events");
				}
			}
			List<BrokerEvent> events = new ArrayList<BrokerEvent>();
			while (events.size() < max && !state.queue.isEmpty())
				events.add(state.queue.removeFirst());
			state.held.addAll(events);
			return events.toArray(new BrokerEvent[events.size()]);
		}
	}

	// a number that names no held event, such as 0, is skipped
	public void acknowledge(long[] receiptSequenceNumbers) throws BrokerException
	{
		synchronized (BrokerClient.class) {
			checkConnected();
			for (long number : receiptSequenceNumbers)
				state.held.removeIf(event -> event.getReceiptSequenceNumber() == number);
		}
	}

	public void disconnect() throws BrokerException
	{
		synchronized (BrokerClient.class) {
			checkConnected();
			state.queue.addAll(0, state.held);
			state.held.clear();
			connected = false;
		}
	}
}
