// Example host: does the integration server's part for the package and no more. Run with the server home as
// working directory, it runs the startup service wm.loggingUtility start, then reads lines from standard input:
//   <service> [name=value ...]                            calls that service of wm.loggingUtility, prints its output
//   publish <clientGroup> <eventType> [field=value ...]   puts an event with those string fields on that group's queue
// End of input stops the package; the process ends when its workers have.
package host;

import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerEvent;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ExampleServer
{
	public static void main(String[] args) throws Exception
	{
		Service.doInvoke("wm.loggingUtility", "start", null, IDataFactory.create());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			boolean publish = words[0].equals("publish");
			int first = publish ? 3 : 1;
			if (words[0].isEmpty() || words.length < first)
				continue;
			IData pipeline = IDataFactory.create();
			BrokerEvent event = publish ? new BrokerEvent(words[2]) : null;
			IDataCursor cursor = pipeline.getCursor();
			for (int i = first; i < words.length; i++) {
				String[] pair = words[i].split("=", 2);
				String value = pair.length > 1 ? pair[1] : "";
				if (publish)
					event.setStringField(pair[0], value);
				else
					cursor.insertAfter(pair[0], value);
			}
			try {
				if (publish) {
					BrokerClient.publish(Config.getProperty("watt.server.broker.brokerHost"),
						Config.getProperty("watt.server.broker.brokerName"), words[1], event);
					System.out.println("published " + words[2] + " to " + words[1]);
				} else {
					System.out.println(Service.doInvoke("wm.loggingUtility", words[0], null, pipeline));
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
		Service.doInvoke("wm.loggingUtility", "stop", null, IDataFactory.create());
	}
}
