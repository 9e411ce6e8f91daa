// Stand-in for the integration server's pipeline document: an ordered list of key/value pairs.
package com.wm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IData implements Serializable
{
	final List<Object[]> entries = new ArrayList<Object[]>();

	public IDataCursor getCursor()
	{
		return new IDataCursor(this);
	}

	public String toString()
	{
		StringBuilder text = new StringBuilder("{");
		for (Object[] entry : entries) {
			if (text.length() > 1)
				text.append(", ");
			text.append(entry[0]).append('=').append(entry[1]);
		}
		return text.append('}').toString();
	}
}
