// Stand-in for the integration server's service invoker: it answers the two server services the package calls
// from the server settings and its namespace, and runs any other service as a static method of the Java class
// named by the interface (wm.loggingUtility start runs wm.loggingUtility.start(IData)).
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.Config;

import java.lang.reflect.InvocationTargetException;

public class Service
{
	static final String[] BROKER_SETTINGS = {"brokerHost", "brokerName", "CLIENTPREFIX", "clientAuth", "isEncrypted",
		"truststore", "truststoreType", "certfile", "certfileType", "brokerUser"};

	public static boolean isClusterAware()
	{
		return Boolean.parseBoolean(Config.getProperty("watt.server.cluster.aware"));
	}

	public static Session getSession()
	{
		return InvokeState.getCurrentSession();
	}

	public static IData doInvoke(String ifc, String svc, Session session, IData pipeline)
		throws Exception
	{
		IDataCursor cursor = pipeline.getCursor();
		if (ifc.equals("wm.server.ns") && svc.equals("nodeExists")) {
			boolean exists = Namespace.current().getNode(NSName.create(IDataUtil.getString(cursor, "service"))) != null;
			cursor.last();
			cursor.insertAfter("status", String.valueOf(exists));
		} else if (ifc.equals("wm.server.dispatcher") && svc.equals("getBrokerSettings")) {
			cursor.last();
			for (String key : BROKER_SETTINGS)
				cursor.insertAfter(key, Config.getProperty("watt.server.broker." + key));
		} else {
			try {
				Class.forName(ifc).getMethod(svc, IData.class).invoke(null, pipeline);
			} catch (InvocationTargetException ex) {
				throw (Exception) ex.getCause();
			}
		}
		cursor.destroy();
		return pipeline;
	}
}
