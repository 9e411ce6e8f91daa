// Stand-in for the integration server's pipeline cursor: a position in an IData, before the first pair when new.
package com.wm.data;

public class IDataCursor
{
	private final IData data;
	private int position = -1;

	IDataCursor(IData data)
	{
		this.data = data;
	}

	public boolean first(String key)
	{
		for (int i = 0; i < data.entries.size(); i++) {
			if (data.entries.get(i)[0].equals(key)) {
				position = i;
				return true;
			}
		}
		return false;
	}

	public boolean next()
	{
		return ++position < data.entries.size();
	}

	public String getKey()
	{
		return (String) data.entries.get(position)[0];
	}

	public Object getValue()
	{
		return position >= 0 && position < data.entries.size() ? data.entries.get(position)[1] : null;
	}

	public boolean last()
	{
		position = data.entries.size() - 1;
		return position >= 0;
	}

	public void insertAfter(String key, Object value)
	{
		data.entries.add(++position, new Object[] {key, value});
	}

	public void destroy()
	{
	}
}
