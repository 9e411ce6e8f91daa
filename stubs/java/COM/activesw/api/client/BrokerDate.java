// Stand-in for the message broker's date field value: it prints in the server's default date-stamp pattern.
package COM.activesw.api.client;

import com.wm.util.Trace;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrokerDate implements Serializable
{
	private final Date date;

	BrokerDate(Date date)
	{
		this.date = date;
	}

	public String toString()
	{
		return new SimpleDateFormat(Trace.DEFAULT_DATE_FORMAT).format(date);
	}
}
