// Stand-in for the integration server's audit failure.
package com.wm.app.audit;

public class AuditException extends Exception
{
	public AuditException(String message)
	{
		super(message);
	}
}
