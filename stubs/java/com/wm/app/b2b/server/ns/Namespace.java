// Stand-in for the integration server's namespace: its nodes are the publishable document types of EventTypeRegistry.
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.EventTypeRegistry;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;

public class Namespace
{
	public static Namespace current()
	{
		return new Namespace();
	}

	public NSRecord getNode(NSName name)
	{
		return EventTypeRegistry.current().isDocumentType(name) ? new NSRecord() : null;
	}
}
