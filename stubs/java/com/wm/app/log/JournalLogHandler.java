// Stand-in for the integration server's journal handler: a product with a filter has only the entries of the
// facilities listed in it written, one line each to standard output.
package com.wm.app.log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JournalLogHandler
{
	private final Map<String, int[]> facilities = new HashMap<String, int[]>();

	public synchronized void addFilterProductId(String productId, int[] facilityIds)
	{
		facilities.put(productId, facilityIds.clone());
	}

	synchronized void write(String productId, int facility, int number, int severity, String text)
	{
		int[] filter = facilities.get(productId);
		if (filter == null || Arrays.stream(filter).anyMatch(id -> id == facility))
			System.out.println("[" + productId + "." + facility + "." + number + "] (" + severity + ") " + text);
	}
}
