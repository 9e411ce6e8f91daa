// Stand-in for the integration server's registry of publishable document types: read from config/eventTypes.cnf
// of the server home, one line a broker event type, '=', and its document type.
package com.wm.lang.ns;

import com.wm.app.b2b.server.Server;
import com.wm.util.Name;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class EventTypeRegistry
{
	private final Map<String, String> documentTypes = new HashMap<String, String>();

	public static EventTypeRegistry current()
	{
		EventTypeRegistry registry = new EventTypeRegistry();
		try {
			for (String line : Files.readAllLines(new File(Server.getConfDir(), "eventTypes.cnf").toPath())) {
				int split = line.indexOf('=');
				if (!line.startsWith("#") && split > 0)
					registry.documentTypes.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
			}
		} catch (IOException ex) {
			// a server without the file has no publishable document types
		}
		return registry;
	}

	public NSName resolve(Name eventType)
	{
		String documentType = documentTypes.get(eventType.toString());
		return documentType == null ? null : NSName.create(documentType);
	}

	public boolean isDocumentType(NSName name)
	{
		return documentTypes.containsValue(name.getFullName());
	}
}
