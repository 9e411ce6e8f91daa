// Stand-in for the integration server's broker coder factory: decodes what BrokerEvent.toBinData() wrote,
// the event's fields in order, into an IData with those fields.
package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

public class BrokerCoderFactory
{
	public static IBrokerCoder create(int kind)
	{
		return (bytes, record) -> {
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
				IData data = IDataFactory.create();
				IDataCursor cursor = data.getCursor();
				for (Map.Entry<?, ?> field : ((Map<?, ?>) in.readObject()).entrySet())
					cursor.insertAfter((String) field.getKey(), field.getValue());
				cursor.destroy();
				return data;
			}
		};
	}
}
