// Stand-in for the integration server's audit log manager: its runtime appends each record to logs/audit.log of the
// server home, one line a record, a tab between its fields, the document bytes decoded to the document's fields.
package com.wm.app.b2b.server;

import com.wm.app.audit.AuditException;
import com.wm.app.audit.IAuditRuntime;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataBinCoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class AuditLogManager
{
	public static int getSchemaVersion(String recordType)
	{
		return 1;
	}

	public static IAuditRuntime getAuditRuntime() throws AuditException
	{
		File logs = new File("logs");
		if (!logs.isDirectory() && !logs.mkdirs())
			throw new AuditException("Cannot create the audit log folder " + logs.getAbsolutePath());
		return new FileAuditRuntime(new File(logs, "audit.log"));
	}

	static class FileAuditRuntime implements IAuditRuntime
	{
		private final File log;
		private final Deque<String> contexts = new ArrayDeque<String>();

		FileAuditRuntime(File log)
		{
			this.log = log;
		}

		public String generateContextId()
		{
			return UUID.randomUUID().toString();
		}

		public synchronized void pushContext(String contextId)
		{
			contexts.push(contextId);
		}

		public synchronized void publishAudit(IData[] records) throws AuditException
		{
			try (FileWriter out = new FileWriter(log, true)) {
				for (IData record : records) {
					StringBuilder line = new StringBuilder("ContextID=" + contexts.peek());
					IDataCursor cursor = record.getCursor();
					while (cursor.next()) {
						Object value = cursor.getValue();
						if (value instanceof byte[])
							value = new IDataBinCoder().decodeFromBytes((byte[]) value);
						line.append('\t').append(cursor.getKey()).append('=').append(value);
					}
					out.write(line.append('\n').toString());
				}
			} catch (IOException | ClassNotFoundException ex) {
				throw new AuditException(ex.getMessage());
			}
		}
	}
}
