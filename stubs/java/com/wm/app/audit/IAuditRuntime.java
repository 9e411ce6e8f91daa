// Stand-in for the integration server's audit runtime.
package com.wm.app.audit;

import com.wm.data.IData;

public interface IAuditRuntime
{
	String generateContextId();

	void pushContext(String contextId);

	void publishAudit(IData[] records) throws AuditException;
}
