// Stand-in for a message broker event: a type name and named fields. The broker gives the queued event an event id,
// a receipt sequence number and the date field _env.enqueueTime.
package COM.activesw.api.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.LinkedHashMap;

public class BrokerEvent
{
	static final short FIELD_TYPE_STRING = 66;
	static final short FIELD_TYPE_DATE = 69;

	private final String typeName;
	private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();
	private long eventId;
	private long receiptSequenceNumber;

	public BrokerEvent(String typeName)
	{
		this.typeName = typeName;
	}

	public void setStringField(String name, String value)
	{
		fields.put(name, value);
	}

	// the copy of this event that the broker puts on one client's queue
	BrokerEvent queued(long eventId, long receiptSequenceNumber, Date enqueueTime)
	{
		BrokerEvent event = new BrokerEvent(typeName);
		event.fields.putAll(fields);
		event.fields.put("_env.enqueueTime", new BrokerDate(enqueueTime));
		event.eventId = eventId;
		event.receiptSequenceNumber = receiptSequenceNumber;
		return event;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public long getEventId()
	{
		return eventId;
	}

	public long getReceiptSequenceNumber()
	{
		return receiptSequenceNumber;
	}

	public boolean isFieldSet(String name) throws BrokerException
	{
		return fields.containsKey(name);
	}

	private Object getField(String name) throws BrokerException
	{
		if (!fields.containsKey(name))
			throw new BrokerException("Field " + name + " is not set in event " + typeName);
		return fields.get(name);
	}

	public short getFieldType(String name) throws BrokerException
	{
		return getField(name) instanceof String ? FIELD_TYPE_STRING : FIELD_TYPE_DATE;
	}

	public String getUCStringField(String name) throws BrokerException
	{
		return (String) getField(name);
	}

	public BrokerDate getDateField(String name) throws BrokerException
	{
		return (BrokerDate) getField(name);
	}

	// the fields in order, for the server's broker coder to decode
	public byte[] toBinData()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(fields);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return bytes.toByteArray();
	}

	public String toString()
	{
		return typeName + " #" + eventId + " " + fields;
	}
}
