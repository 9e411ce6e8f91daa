package wm;

import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerConnectionDescriptor;
import COM.activesw.api.client.BrokerEvent;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerInvalidSequenceNumberException;
import COM.activesw.api.client.BrokerTimeoutException;
import COM.activesw.api.client.BrokerURL;
import COM.activesw.api.client.enums.KeystoreType;
import COM.activesw.api.client.enums.TruststoreType;

import com.webmethods.sc.distributedlocking.Lock;
import com.webmethods.sc.distributedlocking.LockManager;
import com.webmethods.sc.distributedlocking.LockType;
import com.wm.app.audit.AuditException;
import com.wm.app.audit.IAuditRuntime;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.AuditLogManager;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.JournalLog;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.ThreadManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.dispatcher.comms.BrokerTransport;
import com.wm.app.b2b.server.dispatcher.comms.BrokerTransportFactory;
import com.wm.app.b2b.server.dispatcher.comms.CommsFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;
import com.wm.broker.coder.BrokerCoderFactory;
import com.wm.broker.coder.IBrokerCoder;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.EventTypeRegistry;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Config;
import com.wm.util.Name;
import com.wm.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public final class loggingUtility
{

	static final loggingUtility _instance = new loggingUtility();

	static loggingUtility _newInstance()
	{
		return new loggingUtility();
	}

	static loggingUtility _cast(Object o)
	{
		return (loggingUtility)o;
	}

	// Status variables if the queue is being cleared, stopped, suspended or started
    // The package must be stopped and restarted for these flags to reset to false    
	static volatile boolean stopPending = false;
	static volatile boolean suspendPending = false;
	static volatile boolean isSuspended = false;
	static volatile boolean isRunning = false;
	
	// Number of client threads started and not yet finished; isRunning is cleared when the last one ends
	static AtomicInteger runningClients = new AtomicInteger();
	
	// Instances of the client to log events
	static ProcessThread logOnPublishClient = null;
	static ProcessThread logOnAckClient = null;
	
	// Maximum number of events to grab from a Broker client at once
	static int brokerBatchSize = 10;
	
	// Property used to decide whether or not to write debug log entries
	static boolean debug = false;
	
	// Need another object for synchronizing the pause and resume threads
	static SyncElement synchElement = new SyncElement();
	
	// Holds the fully qualified field name of the custom document ID field assigned to the Broker event
	static String customDocIDField = null;
	
	// global AuditRuntime
	static IAuditRuntime runtime = null;
	
	// global JournalLogProducer 
	static JournalLogProducer logPrd = null;

	// Maximum document ID length
	static final int MAX_DOCUMENT_ID_LENGTH = 128;
	
	
	//  Shared state ordering option
	static final String SHARED_EVENT_ORDERING = "SharedEventOrdering";	

	//  Broker Timeout
	static final String BROKER_TIMEOUT = "BrokerTimeout";
	
	// Clustering info
	static boolean isCluster = false;
	static LockManager lockMgr;

	static final String ONE_WAY_SSL = "none";
	static final String SSL = "ssl";
	static final String BASIC = "basic";
	
	
	/**
	 * The startup service associated with the Logging Utility package.
	 * The service sets the package ACLs, initializes the JournalLog producer and the audit runtime
	 * and creates instances of the Broker client.
	 * 
	 * @throws ServiceException
	 */
	public final static void start (IData pipeline)
		throws ServiceException
	{
		final String[][] aclList =
		{
			{"wm.loggingUtility", "Administrators"},
			{"pub.loggingUtility", "Developers"}
		};
		
		final String[][] aclRdWr =
		{
			{"wm.loggingUtility", "WmPrivate"},
			{"pub.loggingUtility", "WmPrivate"}
		};
		
		final String[][] aclExe =
		{
			{"wm.loggingUtility", "Administrators"},
			{"pub.loggingUtility", "Internal"}
		};
		
		boolean dirty = false;
		
		// fetch each object (package) listed in the first element of a row,
		// get its ACL and compare with the group listed in the second element.
        int aclMapLength = aclExe.length;
		for (int i = 0; i < aclMapLength; i++) {
			// first check the LIST perms
			String oldListAcl = ACLManager.getBrowseAclGroup(aclList[i][0]);
			
			// do nothing if ACL already what we want
			if (!(oldListAcl != null && oldListAcl.equals(aclList[i][1])))
			{	
				//aclList[i][0] is the package or object name
				//aclList[i][1] is the group name
				ACLManager.setBrowseAclGroup(aclList[i][0], aclList[i][1]);
				dirty = true;
			}
			
			String oldReadAcl = ACLManager.getReadAclGroup(aclRdWr[i][0]);
			if (!(oldReadAcl != null && oldReadAcl.equals(aclRdWr[i][1])))
			{	
				//aclRdWr[i][0] is the package or object name
				//aclRdWr[i][1] is the group name
				ACLManager.setReadAclGroup(aclRdWr[i][0], aclRdWr[i][1]);
				dirty = true;
			}
			
			String oldWriteAcl = ACLManager.getWriteAclGroup(aclRdWr[i][0]);
			if (!(oldWriteAcl != null && oldWriteAcl.equals(aclRdWr[i][1])))
			{	
				//aclRdWr[i][0] is the package or object name
				//aclRdWr[i][1] is the group name
				ACLManager.setWriteAclGroup(aclRdWr[i][0], aclRdWr[i][1]);
				dirty = true;
			}
			
			// next check the EXEC perms
			String oldExecuteAcl = ACLManager.getAclGroup(aclExe[i][0]);
			if (!(oldExecuteAcl != null && oldExecuteAcl.equals(aclExe[i][1])))
			{	
				//aclExe[i][0] is the package or object name
				//aclExe[i][1] is the group name
				ACLManager.setAclGroup(aclExe[i][0], aclExe[i][1]);
				dirty = true;
			}
		}
		
		// persist new ACL via standard service
		if (dirty) {
			// The map is written only when at least one ACL changed. A failed save aborts start
			// before any client is spawned.
			File aclMapFile = new File(Server.getConfDir(), "aclmap_sm.cnf");
			
			try {
				ACLManager.saveAclMap (aclMapFile);
				
				} catch (IOException ioe) {
					throw new ServiceException(ioe.getMessage());
				}
		}
		
		// initialize JournalLog handle and Log Producer
		if (logPrd == null)
			logPrd = JournalLog.newProducer();
		// The producer is created once and reused on later starts.
		logPrd.setDefaultBundle("wm.resources.LoggingUtilityBundle");
		logPrd.setDefaultProductId("LGU");
		InvokeState.setCurrentUser(new User("Administrator"));
		
		// get audit runtime and cache it
		try {
			// Without an audit runtime, start returns before any worker thread is created.
			runtime = AuditLogManager.getAuditRuntime();
		}
		catch (AuditException ae) {
			logPrd.logEntry(1,
					 2,
					 0,
					 "Error getting audit runtime: {0}",
					 new String[] {ae.getMessage()});
			isRunning = false;
			return;
		}
		if(debug) 
			logPrd.logEntry(900,
						 4,
						 4,
						 "Retrieved audit runtime reference");
		
		// push fake context on stack (doesn't really matter what it is since this
		// will be used ONLY for document audits)
		String currentctx = runtime.generateContextId();
		// A single context is pushed once and shared by every audit published from this package.
		runtime.pushContext(currentctx);
		
		// Check if server is running in a cluster
		isCluster = Service.isClusterAware();
		lockMgr = LockManager.defaultInstance();
		
		if (debug) {
			logPrd.logEntry(900,
					 5,
					 4,
					 "Pushed dummy audit context onto stack");
		}
		
		// Spawn clients
		if (!isRunning) {
			// Flags are reset here only when no clients are running, so calling start again while
			// running leaves the running threads alone.
			stopPending = false;
			suspendPending = false;
			isSuspended = false;	
			
			// A client that could not be created (brokerClientId is set last) is not started.
			logOnPublishClient = new ProcessThread("LogOnPublish");
			if (logOnPublishClient.brokerClientId != null) {
				runningClients.incrementAndGet();
				ThreadManager.runTarget(logOnPublishClient);
			}

			logOnAckClient = new ProcessThread("LogOnAck");
			if (logOnAckClient.brokerClientId != null) {
				runningClients.incrementAndGet();
				ThreadManager.runTarget(logOnAckClient);
			}
		}
	}

	
	/**
	 * Returns a status on what is currently happening to the package (stopped, suspend pending, suspended, 
	 * running or stop pending).
	 * 
	 * @throws ServiceException
	 */		
	public final static void status (IData pipeline)
		throws ServiceException
	{	
		// Get resource bundle
		IDataCursor myCursor = pipeline.getCursor();	
		Session session = InvokeState.getCurrentSession();
		Locale userLocale = session.getLocale();
		ResourceBundle res = ResourceBundle.getBundle("wm.resources.LoggingUtilityBundle", userLocale);	

		String Status = null;
		
		// Precedence: stopped, then stop pending, then suspended, then suspend pending, then
		// running.
		if (isRunning == false)
			Status = (String) res.getObject("Display.Stopped");
		else if (stopPending)
			Status = (String) res.getObject("Display.StopPending");
		else if (isSuspended)
			Status = (String) res.getObject("Display.Suspended");
		else if (suspendPending)
			Status = (String) res.getObject("Display.SuspendPending");
		else
			Status = (String) res.getObject("Display.Running");
		
		myCursor.last();
		myCursor.insertAfter("Status", Status);
		myCursor.destroy();
	}
	
	
	/**
	 * Indicates to the Logging Utility the batch size of each retrieval from Broker
	 * 
	 * @param Value - the updated batch size
	 * 
	 * @throws ServiceException
	 */		
	public final static void setBatchSizeParameter (IData pipeline)
		throws ServiceException
	{
		int valueInt;
		String valueInput = null;
		IDataCursor myCursor = pipeline.getCursor();	

		// Input validation for the Logging Utility parameter 
		myCursor.first("Value");
		valueInput = (String) myCursor.getValue();
		myCursor.destroy();
		
		// Throws NumberFormatException for a null or non-numeric value before anything is written.
		valueInt = Integer.valueOf(valueInput);
	
		// Values below 1 are rejected, so a batch always asks for at least one event.
		if (valueInt < 1) {
			// Get the language the server speaks
			Session session = InvokeState.getCurrentSession();
			Locale userLocale = session.getLocale();
			ResourceBundle res = ResourceBundle.getBundle("wm.resources.LoggingUtilityBundle", userLocale);
			throw new ServiceException((String) res.getObject("2.10"));
		}
		
		// Location of Logging Utility configuration file
		File packageConfigDir = ServerAPI.getPackageConfigDir("WmLogUtil");
		
		// Load configuration file and declare/define output		
		FileInputStream propFileInput = null;
		try {
			propFileInput = new FileInputStream(packageConfigDir.getPath() + File.separator + "LoggingUtility.cnf");
		} catch (FileNotFoundException ex) {
			throw new ServiceException(ex.getMessage());
		}
	
		Properties prop = new Properties();
		
		try {
			prop.load(propFileInput);
		} catch (IOException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		try {
			propFileInput.close();
		}
		catch (IOException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		// Set the new batch size
		prop.setProperty("BatchSize", valueInput); 
		
		// Output the configuration file		
		FileOutputStream propFileOutput = null;
		try {
			propFileOutput = new FileOutputStream(packageConfigDir.getPath() + File.separator + "LoggingUtility.cnf");
		} catch (FileNotFoundException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		try {
			prop.store(propFileOutput, "Logging Utility Configuration");
		} catch (IOException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		try {
			propFileOutput.close();
		}
		catch (IOException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		// Set the new integration server parameter
		brokerBatchSize = valueInt;
	}
	
	/**
	 * Returns the shared event ordering strategy for IS to Broker
	 * 
	 * @return Value - the current ordering strategy
	 * 
	 * @throws ServiceException
	 */	
	public final static void getSharedEventOrdering (IData pipeline)
		throws ServiceException
	{
		IDataCursor myCursor = pipeline.getCursor();	

		// Location of Logging Utility configuration file
		File packageConfigDir = ServerAPI.getPackageConfigDir("WmLogUtil");
		
		// Load configuration file and declare/define output		
		FileInputStream propFileInput = null;
		
		Properties prop = new Properties();
		
		try {
			propFileInput = new FileInputStream(packageConfigDir.getPath() + File.separator + "LoggingUtility.cnf");
			prop.load(propFileInput);
			propFileInput.close();
		} catch (FileNotFoundException ex) {
			throw new ServiceException(ex.getMessage());
		}
		catch (IOException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		String valueOutput = prop.getProperty(SHARED_EVENT_ORDERING);
		
		myCursor.last();
		myCursor.insertAfter("Value", valueOutput);
		myCursor.destroy();
	}
	
	/**
	 * Returns the Broker timeout value
	 * 
	 * @return Value - the current Broker timeout
	 * 
	 * @throws ServiceException
	 */	
	public final static void getBrokerTimeout (IData pipeline)
		throws ServiceException
	{
		IDataCursor myCursor = pipeline.getCursor();	

		// Location of Logging Utility configuration file
		File packageConfigDir = ServerAPI.getPackageConfigDir("WmLogUtil");
		
		// Load configuration file and declare/define output		
		FileInputStream propFileInput = null;
		
		Properties prop = new Properties();
		
		try {
			propFileInput = new FileInputStream(packageConfigDir.getPath() + File.separator + "LoggingUtility.cnf");
			prop.load(propFileInput);
			propFileInput.close();
		} catch (FileNotFoundException ex) {
			throw new ServiceException(ex.getMessage());
		}
		catch (IOException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		String valueOutput = prop.getProperty(BROKER_TIMEOUT);
		
		myCursor.last();
		myCursor.insertAfter("Value", valueOutput);
		myCursor.destroy();
	}
	
	/**
	 * Returns the Broker batch size of each retrieval from Broker
	 * 
	 * @return Value - the current Broker batch size
	 * 
	 * @throws ServiceException
	 */	
	public final static void getBatchSizeParameter (IData pipeline)
		throws ServiceException
	{
		IDataCursor myCursor = pipeline.getCursor();	

		// Location of Logging Utility configuration file
		File packageConfigDir = ServerAPI.getPackageConfigDir("WmLogUtil");
		
		// Load configuration file and declare/define output		
		FileInputStream propFileInput = null;
		try {
			propFileInput = new FileInputStream(packageConfigDir.getPath() + File.separator + "LoggingUtility.cnf");
		} catch (FileNotFoundException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		Properties prop = new Properties();
		
		try {
			prop.load(propFileInput);
		} catch (IOException ex) {
			throw new ServiceException(ex.getMessage());
		}
		
		try {
			propFileInput.close();
		}
		catch (IOException ex) {
			throw new ServiceException(ex.getMessage());
		}

		String valueOutput = prop.getProperty("BatchSize");
			
		myCursor.last();
		myCursor.insertAfter("Value", valueOutput);
		myCursor.destroy();
	}
	
	/**
	 * Returns the version number of the Logging Utility
	 * 
	 * @return Version - the version number of the Logging Utility
	 * 
	 * @throws ServiceException
	 */	
	public final static void getVersion (IData pipeline)
		throws ServiceException
	{
		IDataCursor myCursor = pipeline.getCursor();	

		// Get the language the server speaks
		Session session = InvokeState.getCurrentSession();
		Locale userLocale = session.getLocale();
		ResourceBundle res = ResourceBundle.getBundle("wm.resources.LoggingUtilityBundle", userLocale);
		
		String version = (String) res.getObject("LoggingUtility.Version");	
		
		myCursor.last();
		myCursor.insertAfter("Version", version);
		myCursor.destroy();
	}
	
	/**
	 * Returns the display value of the debug parameter (whether debug log entries are written)
	 * 
	 * @return Debug - the display value of whether debugging output is on or off
	 * 
	 * @throws ServiceException
	 */	
	public final static void getDebug (IData pipeline)
		throws ServiceException
	{
		IDataCursor myCursor = pipeline.getCursor();
		
		// Get the language the server speaks
		Session session = InvokeState.getCurrentSession();
		Locale userLocale = session.getLocale();
		ResourceBundle res = ResourceBundle.getBundle("wm.resources.LoggingUtilityBundle", userLocale);
		
		String Debug = null;
		
		if (debug)
			Debug = (String) res.getObject("Display.On");
		else
			Debug = (String) res.getObject("Display.Off");
		
		myCursor.last();
		myCursor.insertAfter("Debug", Debug);
		myCursor.destroy();		
	}
	
	/**
	 * Suspends the flow of events from the queue to the Logging Utility. 
	 * 
	 * @throws ServiceException
	 */	
	public final static void suspend (IData pipeline)
		throws ServiceException
	{	
		if (isRunning && !isSuspended) {
			// Only a request. Each worker sets isSuspended and parks when it next reaches the
			// top of its loop, so a batch in progress finishes first. The request stays set until
			// resume, so both workers see it.
			suspendPending = true;
			synchronized(synchElement) {
				logOnPublishClient.threadNotify();
				logOnAckClient.threadNotify();
			}
		}
	}
	
	/**
	 * Resumes the flow of events from the queue to the Logging Utility. 
	 * 
	 * @throws ServiceException
	 */	
	public final synchronized static void resume (IData pipeline)
		throws ServiceException
	{	
		// only applicable if suspended
		if (isRunning && isSuspended)
		{
			// Both are cleared before notifying: the request first, so no worker parks again, then
			// isSuspended, so the woken threads' wait loop condition is false.
			suspendPending = false;
			isSuspended = false;
			logOnPublishClient.threadNotify();
			logOnAckClient.threadNotify();
		}
	}

	/**
	 * Stops the flow of events from the queue to the Logging Utility.
	 * 
	 * @throws ServiceException
	 */	
	public final static void stop (IData pipeline)
		throws ServiceException
	{
		// only applicable if running
		if (isRunning || isSuspended) 
		{
			// isSuspended is cleared too, so a thread parked in run's suspend loop leaves it and then
			// sees stopPending at the top of the loop.
			stopPending = true;
			isSuspended = false;
			
			// if thread is sleeping or suspened, signal it to die. Otherwise, it will just die 
			// after it finishes logging documents
			synchronized(synchElement) {
				logOnPublishClient.threadNotify();
				logOnAckClient.threadNotify();
			}
		}
	}
	
	/**
	 * Sets the debug flag from the Debug input
	 * 
	 * @param Debug - whether debugging output should be turned on
	 * 
	 * @throws ServiceException
	 */	
	public final static void setDebug (IData pipeline)
		throws ServiceException
	{
		IDataCursor myCursor = pipeline.getCursor();
		myCursor.first("Debug");
		String Debug = (String) myCursor.getValue();
		myCursor.destroy();
		
		// Only Y, YES, TRUE and ON, in any case, turn debug on. Any other value turns it off.
		if (Debug.equalsIgnoreCase("Y") || Debug.equalsIgnoreCase("YES")
				|| Debug.equalsIgnoreCase("TRUE") || Debug.equalsIgnoreCase("ON"))
			debug = true;
		else
			debug = false;
	}

	/**
	 * Returns whether a stop has been requested.
	 */
	public final static synchronized boolean getStopPending()
	{
		return stopPending;
	}


	@SuppressWarnings("unchecked")
	/**
	 * The thread class which reads logged events from the Broker and publishes them as audit records.
	 */
	static class ProcessThread implements Runnable
	{
		// Constants and variables for the Logging Utility
		private static final String WM_LOGGING_UTILITY_PKG = "WmLogUtil";  
		private static final String LU_PROCESSING = "WmLogUtilProcessing";
		private static Integer WMDOCUMENT_SCHEMA_VERSION = AuditLogManager.getSchemaVersion("wMDocument");
		private String brokerString = null;
		private String brokerHost = null;
		private String brokerName = null;
		private String brokerPreFix = null;
		private String authType = null;
		private String basicAuthUser = null;
		private String keystoreFile = null;
		private String keystoreType = null;
		private String truststoreFile = null;
		private String truststoreType = null;
		private String encryption = null;

		// IData list for creating audit event record
		private Vector auditBatch = new Vector();
		// List of successfully retrieved events
		private long[] acknowledgedEvents;
		// Index for processing events to acknowledge
		private int ackIndex = 0;		
		
		// Name of the instance of the class
		private String clientGroupName;
		// The Broker Admin Client
		private BrokerClient bac = null;
		private String brokerClientId = null;
		// The unique ID of the instance of the class
		private String clientID;
				
		// The length and amount of the Broker queue that should be retrieved 
		private int logLength = 0;
		private int logRetrieve = 0;
		// The events returned from the queue
		private BrokerEvent[] logEvents = null;
		// timeout for retrieving events from the Broker
		private int timeout = 5000;
		
		// connection descriptor for 'stateshare'
		BrokerConnectionDescriptor brokerConnDesc = null;
		
		// date format in an audit document
		SimpleDateFormat auditDateFormat = new SimpleDateFormat(
			Config.getProperty(Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt"));
		
		ProcessThread(String clientGroupName)
		{		
			this.clientGroupName = clientGroupName;
			
			// install filter for messages generated by this package
			JournalLogHandler h = JournalLog.getHandler();   
   			h.addFilterProductId("LGU", new int[] { 1, 2, 900 });
			
			// Set before the connection attempt. If the client cannot be created, the catch below resets it
			// to whether the other client runs, so a status call made in between shows running.
			isRunning = true;
			

			if(debug) 
				logPrd.logEntry(900,
					 1,
					 4,
					 "Logging Utility started");

			// Get the number of events to retrieve from the queue at once
			configureBatchSize();
		
			// Check if a custom document ID field has been assigned. This is stored in the IS config file.
			customDocIDField = Config.getProperty("watt.server.auditDocIdField");
			// run as Administrator
			InvokeState.setCurrentUser(new User("Administrator"));

            // An empty property value is treated the same as an unset one, so getDocumentId falls
            // back to the event ID.
            if (customDocIDField != null && customDocIDField.length() == 0) {
                customDocIDField = null;
            } else if(debug)
				logPrd.logEntry(900,
						 50,
						 4,
						 "Identified custom field name: {0}",
						 new String[] {customDocIDField});
			
			String sharedEventOrdering = configureSharedStateOrdering();
			timeout = configureBrokerTimeout();
			
			try {
			    // Build a transport name unique per host and server port
			    Properties serverConfig = new Properties();
			    FileInputStream serverConfigInput = new FileInputStream(new File(ServerAPI.getServerConfigDir(),
				      "server.cnf"));
			    serverConfig.load(serverConfigInput);
			    serverConfigInput.close();
			    String serverPort = serverConfig.getProperty("watt.server.port");
	    
			    // The client ID depends only on the prefix and group name, so the reconnect in run
			    // uses the same ID.
			    clientID = brokerPreFix + "_" + clientGroupName;
                String transportName = InetAddress.getLocalHost().getHostAddress() + "_" + serverPort + "_LoggingUtility_AC";
				
                BrokerTransportFactory btf = (BrokerTransportFactory)CommsFactory.getFactory("BROKERTRANSPORTFACTORY");
                BrokerTransport bt = (BrokerTransport)btf.createTransport(transportName, 3);
				brokerConnDesc = new BrokerConnectionDescriptor();
				//shared state
				brokerConnDesc.setStateShare(true);
				brokerConnDesc.setSharedEventOrdering(sharedEventOrdering);

				// authType comes from getBrokerInfo. If that was not reached, this call throws and
				// the catch below marks the thread not running.
				if(authType.equalsIgnoreCase(SSL)){
					//client auth cert, truststore, keystoretype, truststore type, keystore password
					brokerConnDesc.setSSLCertificate(keystoreFile, truststoreFile, KeystoreType.valueOf(keystoreType) , TruststoreType.valueOf(truststoreType), btf.getPassword());
				}else if(authType.equalsIgnoreCase(BASIC)){
					// set basic authentication credentials
					brokerConnDesc.setAuthInfo(basicAuthUser, btf.getBrokerPassword());
					// Boolean.valueOf is true only for "true", ignoring case. Null or any other
					// value means no encryption.
					if(Boolean.valueOf(encryption)){
						//set truststore info for SSL Encrypted TLS,stateshare
						brokerConnDesc.setSSLCertificate(null, truststoreFile, null , TruststoreType.valueOf(truststoreType), null);
					}
				}else{
					if(Boolean.valueOf(encryption)){
						//Set truststore info only for SSL Encrypted TLS,stateshare
						brokerConnDesc.setSSLCertificate(null, truststoreFile, null , TruststoreType.valueOf(truststoreType), null);
					}
				}
				brokerConnDesc.setSSLEncrypted(Boolean.valueOf(encryption));
				bac = BrokerClient.newOrReconnect(brokerHost, brokerName, clientID, clientGroupName, "Logging client:" + clientGroupName, brokerConnDesc);
				
                String territoryName = bac.getTerritoryName();
                
                BrokerURL brokerUrl = new BrokerURL(bac.getBrokerName(), bac.getBrokerHost(), String.valueOf(bac.getBrokerPort()));
                if (territoryName != null)
                {
                    // With a territory the string becomes "/" + territory + "/" + the broker URL.
                    // Without one it is the URL alone.
                    brokerString = "/" + territoryName + "/" + brokerUrl.toString();
                }
                else
                {
                    brokerString = brokerUrl.toString();
                }
				// Replaces the configured host and name with the values the connected client
				// reports. Later reconnects use these.
				brokerHost = brokerUrl.getBrokerHost();
				brokerName = brokerUrl.getBroker();
				brokerClientId = bac.getClientId();
			} catch(Exception ex) {
				logPrd.logEntry(1,
						 3,
						 0,
						 "Error creating broker admin client: {0}",
						 new String[] {ex.getMessage()});
				isRunning = runningClients.get() > 0;
				return;
			}
			
			if(debug) 
				logPrd.logEntry(900,
						 6,
						 4,
						 "Created broker admin client: {0}",
						 new String[] {brokerString});
		}
		
		/**
		 * Also loads the broker settings, first, so a batch size that cannot be read leaves them
		 * loaded. If getBrokerInfo throws, the batch size is not read and the default is kept.
		 */
		private void configureBatchSize() {
			IData batchSizeData = IDataFactory.create();
			try {				
				// get all the required parameters for brokerclient.
				getBrokerInfo();
				loggingUtility.getBatchSizeParameter(batchSizeData);
				
			} catch(ServiceException ex) {
				batchSizeData = null;
				logPrd.logEntry(1,
						 1,
						 2,
						 "Could not retrieve batch size parameter: {0}\nDefaulted to {1}",
						 new String[] {ex.getMessage(),
						 	String.valueOf(brokerBatchSize)});
			}
			if (null != batchSizeData) {				
				IDataCursor batchSizeCursor = batchSizeData.getCursor();
				batchSizeCursor.first("Value");
				String batchSizeStr = (String) batchSizeCursor.getValue();
				// A missing or non-numeric BatchSize keeps the default.
				try {
					brokerBatchSize = Integer.valueOf(batchSizeStr);
				} catch(NumberFormatException ex) {
					logPrd.logEntry(1,
							 1,
							 2,
							 "Could not retrieve batch size parameter: {0}\nDefaulted to {1}",
							 new String[] {ex.getMessage(),
							 	String.valueOf(brokerBatchSize)});
				}

				if(debug) 
					logPrd.logEntry(900,
							 3,
							 4,
							 "Broker batch size retrieved: {0}",
							 new String[] {String.valueOf(brokerBatchSize)});
			}
		}
		
		
		private String configureSharedStateOrdering() {
			// Used when the configuration file cannot be read. A missing key yields null instead.
			String sharedEventOrdering = "Publisher";
			IData eventOrderingData = IDataFactory.create();
			try {				
				loggingUtility.getSharedEventOrdering(eventOrderingData);
			} catch(ServiceException ex) {
				eventOrderingData = null;
				logPrd.logEntry(1,
						 5,
						 2,
						 "Could not retrieve event ordering parameter: {0}\nDefaulted to {1}",
						 new String[] {ex.getMessage(),
						 	sharedEventOrdering});
			}
			if (null != eventOrderingData) {				
				IDataCursor eventOrderingCursor = eventOrderingData.getCursor();
				eventOrderingCursor.first("Value");
				sharedEventOrdering = (String) eventOrderingCursor.getValue();

				if(debug) 
					logPrd.logEntry(900,
							 52,
							 4,
							 "Broker Shared State Ordering retrieved: {0}",
							 new String[] {sharedEventOrdering});
			}
			return sharedEventOrdering;
		}
		
		private int configureBrokerTimeout() {
			// The field's initial 5000 ms is kept on any failure, including a missing or
			// non-numeric value.
			int timeoutValue = timeout;
			try {
				IData brokerTimeoutData = IDataFactory.create();
				loggingUtility.getBrokerTimeout(brokerTimeoutData);
				if (null != brokerTimeoutData) {
					IDataCursor brokerTimeoutCursor = brokerTimeoutData.getCursor();
					brokerTimeoutCursor.first("Value");
					String timeoutStr = (String) brokerTimeoutCursor.getValue();
					timeoutValue = Integer.valueOf(timeoutStr);

					if(debug) 
						logPrd.logEntry(900,
								 53,
								 4,
								 "Broker timeout value retrieved: {0}",
								 new String[] {String.valueOf(timeoutValue)});
				}
			}catch(Exception ex){
				logPrd.logEntry(1,
						 6,
						 2,
						 "Could not retrieve Broker timeout parameter: {0}\nDefaulted to {1}",
						 new String[] {ex.getMessage(),
						 	String.valueOf(timeoutValue)});
			}
			return timeoutValue;
		}
		
		/**
		 * Logic for the Logging Utility. The thread continually checks if it should be stopped, suspended or
		 * is receiving events from its Broker client queue. If there are no events, sleep for five seconds.
		 * Otherwise, retrieve a batch of events, publish them as audit records and acknowledge them.
		 */
		public void run() 
		{
			// run as Administrator
			InvokeState.setCurrentUser(new User("Administrator"));
			
			ackIndex = 0;
			Lock lock = null;
			
			// a clustered server needs the distributed lock manager
			if (isCluster && lockMgr == null) {
				logPrd.logEntry(1,
						 4,
						 0,
						 "Could not connect to distributed lock manager");
				if (runningClients.decrementAndGet() == 0)
					isRunning = false;
				return;
			}
			
			for (;;)
			{
				// Check if broker client should be stopped						
				if (stopPending)
					break;
				
				
				// Check if broker client should be suspended
				if (suspendPending)
				{
					// suspendPending stays set for the other worker; resume clears it
					isSuspended = true;
					
					if(debug) 
						logPrd.logEntry(900,
								 7,
								 4,
								 "Logging Utility suspended");
					
					synchronized(synchElement)
					{	
						// Loops on the flags rather than waiting once, so a wake-up only counts
						// once resume or stop has been called, also if it came before this block.
						while (isSuspended && suspendPending && !stopPending)
						{
							// try to wait for thread to be notified to continue processing
							try {
								synchElement.wait();
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
						}
					}
					
					isSuspended = false;
					
					if(debug) 
						logPrd.logEntry(900,
								 8,
								 4,
								 "Logging Utility resumed");
				}

				// If client is disconnected, try to reconnect
				if (bac == null || !bac.isConnected()) {
					if(debug)
						logPrd.logEntry(900,
								 49,
								 4,
								 "Attempting to reconnect to the broker");				
					try {
						bac = BrokerClient.newOrReconnect(brokerHost, brokerName, clientID, clientGroupName,  "Logging client:" + clientGroupName, brokerConnDesc);
					} catch (BrokerException be)
					{
					}
				}
				
				
				// Check if broker client should be stopped; we do this here after we potentially do 'reconnect'
				if (stopPending)
					break;
				
				// Retrieve the length of the client queue
				try
				{
					// A null client reports length 0, which takes the sleep branch. The reconnect
					// is retried after the 5 second pause.
					logLength = bac == null ? 0 : bac.getQueueLength();
				}
				catch (BrokerException be) 
				{
					logPrd.logEntry(2,
							 1,
							 1,
							 "Error getting broker log length: {0}",
							 new String[] {be.getMessage()});
					logLength = 0;
				}
				
				
				if(debug) 
					logPrd.logEntry(900,
							 9,
							 4,
							 "Retrieved broker log length: {0}",
							 new String[] {String.valueOf(logLength)});
				
				if (logLength > 0) {	
					// If there are more events in the queue than we are supposed to retrieve, just
					// grab the specified number
					if (logLength > brokerBatchSize) {
						logRetrieve = brokerBatchSize;
					} else {
						logRetrieve = logLength;
					}
					
					// on a clustered server, take the processing lock before the batch is retrieved
					try {
						lock = lockClusterObject(lockMgr, isCluster);
					}
					catch (Exception e) {
						logPrd.logEntry(2,
								 3,
								 1,
								 "Error acquiring cluster lock: {0}",
								 new String[] {e.getMessage()});
					}
					
					// retrieve events from Broker
					try {
						if (bac != null)
							logEvents = bac.getEvents(logRetrieve, timeout);
						// One slot per returned event. Slots for events that threw during
						// processing keep the default value 0.
						acknowledgedEvents = new long[logEvents.length]; 
					}
					catch (BrokerInvalidSequenceNumberException be) {
						// drop the client so that it is reconnected on the next pass
						try 
						{
							bac.disconnect();
						} catch (BrokerException be2)
						{
						}
						bac = null;
						logEvents = null;
						acknowledgedEvents = null;
						logPrd.logEntry(2,
								 2,
								 1,
								 "Error getting log events: {0}",
								 new String[] {be.getMessage() + " Len=" + logLength});
					}
					catch (BrokerException be) {
						logEvents = null;
						// Timeouts are logged at level 4 and every other Broker error at level 1.
						int logLevel = be instanceof BrokerTimeoutException ? 4 :
							1;
						logPrd.logEntry(2,
								 2,
								 logLevel,
								 "Error getting log events: {0}",
								 new String[] {be.getMessage() + ""});
					}
					
					// Nothing is published or acknowledged when the fetch failed or returned no
					// events.
					if (logEvents != null && logEvents.length > 0) {
						int logEventsLength = logEvents.length;
						if(debug) {
							logPrd.logEntry(900,
									 10,
									 4,
									 "Retrieved broker log events: {0}" + clientGroupName,
									 new String[] {String.valueOf(logEventsLength)});
						}
						// Create iData objects for publishing audit data
						for (int i = 0; i < logEventsLength; i++)
						{
							try {
								storeTriggerDoc(logEvents[i]);	
								// The receipt sequence number is recorded only when
								// storeTriggerDoc returns normally, so an event that cannot be
								// turned into an audit record is left out of the batch and is not
								// acknowledged.
								acknowledgedEvents[i] = logEvents[i].getReceiptSequenceNumber();
							}catch (Exception e) {
								logPrd.logEntry(2,
										 5,
										 1,
										 "Error processing trigger document: {0}",
										 new String[] {e.getMessage()});
								logPrd.logEntry(2,
										 6,
										 1,
										 "{0}",
										 new String[] {logEvents[i].toString()} );
							}
						}
						
						// audit data is complete; initialize index for ack'ing events
						ackIndex = 0;
						
						IData[] auditBatchArray = null;
						try
						{
							auditBatchArray = new IData[auditBatch.size()];
							auditBatch.copyInto(auditBatchArray);
							runtime.publishAudit(auditBatchArray);
						}
						catch (AuditException ae)
						{
							logPrd.logEntry(2,
									 9,
									 0,
									 "Error publishing audit data: {0}",
									 new String[] {ae.getMessage()});
							// leave the batch unacknowledged, so the broker keeps its events
							acknowledgedEvents = null;
						}
						
						
						if (debug)
							logPrd.logEntry(900,
									 23,
									 4,
									 "Published audit events: {0}",
									 new String[] {String.valueOf(auditBatchArray.length)});

						
						try
						{
							if (bac != null && acknowledgedEvents != null && acknowledgedEvents.length > 0)
							{
								try
								{
									// Only events that were converted are listed. An event that
									// threw during conversion is not acknowledged by its own
									// number.
									bac.acknowledge(acknowledgedEvents);
								}
								catch (BrokerInvalidSequenceNumberException be) 
								{
									// drop the client so that it is reconnected on the next pass
									try 
									{
										bac.disconnect();
									} catch (BrokerException be2)
									{
									}
									bac = null;
									logEvents = null;
									logPrd.logEntry(2,
											 2,
											 1,
											 "Error acknowledging log events: {0}",
											 new String[] {be.getMessage()});
								}
							}// if
							// Reset so the next batch starts with a fresh ack list.
							ackIndex = 0;
							acknowledgedEvents = null;
						}
						catch (BrokerException be)
						{
							logPrd.logEntry(2,
									 7,
									 1,
									 "Error deleting log events: {0}",
									 new String[] {be.getMessage()});
						}
						
						if (debug) {
							logPrd.logEntry(900,
									 11,
									 4,
									 "Removed broker log events: {0}",
									 new String[] {String.valueOf(logEventsLength)});
						}
						
						// The batch is cleared after every pass, so nothing carries over into the
						// next pass. Events of a batch that was not published stay with the broker.
						auditBatch.removeAllElements();
					}
					
					// release the processing lock once the batch is published and acknowledged, or
					// has failed
					try {
						unlockClusterObject(lockMgr, lock, isCluster);
					}
					catch (Exception e) {
						logPrd.logEntry(2,
								 4,
								 1,
								 "Error releasing cluster lock: {0}",
								 new String[] {e.getMessage()});
					}
					lock = null;
				} else {
					if(debug)
						logPrd.logEntry(900,
								 12,
								 4,
								 "No log events to process, sleep for 5 seconds");	
					
					try {
						// Idle back-off when the queue is empty or the client could not be
						// reached.
						Thread.sleep(5000);
					} catch (InterruptedException ie) {	
					}
				} // else
			}
			
			// disconnect from broker. 
			try
			{
				// still connected?
				if(bac != null) 
					bac.disconnect();
			}
			catch (BrokerException be) 
			{
			}
			
			if(debug) 
				logPrd.logEntry(900,
					 13,
					 4,
					 "Disconnected broker client");
			
			// Cleared only after the disconnect of the last client thread, so status reports "stop
			// pending" until both threads have actually finished.
			if (runningClients.decrementAndGet() == 0)
				isRunning = false;
			
			if(debug) 
				logPrd.logEntry(900,
						 2,
						 4,
						 "Logging Utility stopped");
		}
		
		public void threadNotify()
		{
			synchronized(synchElement)
			{
				// seNotify wakes a single waiter. Both worker threads share this monitor, so
				// callers notify once per thread to wake both.
				synchElement.seNotify();
			}
		}
		
		private Lock lockClusterObject(LockManager lockMgr, boolean isCluster) throws Exception
		{
			Lock lock = null;
			
			// if cluster, try getting exclusive processing lock
			if(isCluster && lockMgr != null) {
				// The lock name and package name are fixed, so every cluster node competes for the
				// same exclusive lock.
				lock = lockMgr.acquireLock(LockType.EXCLUSIVE, LU_PROCESSING, WM_LOGGING_UTILITY_PKG, -1);
			}
			
			return lock;
		}
		
		private void unlockClusterObject(LockManager lockMgr, Lock lock, boolean isCluster) throws Exception
		{
			if(isCluster && lock != null && lockMgr != null) {
				lockMgr.releaseLock(lock);
			}
		}
		
		
		/**
		 * Get and store a trigger document inside variables to be used to create an audit event
		 */
		private void storeTriggerDoc (BrokerEvent doc)
			throws Exception
		{
			// NB: since the data object is needed in the end and only one is needed, we might as well instantiate it here
			if(debug) {
				logPrd.logEntry(900,
						 21,
						 4,
						 "storeTriggerDoc() begin");
				logPrd.logEntry(900,
						 14,
						 4,
						 "{0}",
						 new String[] {doc.toString()});
			}
			IData data = IDataFactory.create();
			IDataCursor cursor = data.getCursor();
			// NB: cursor is open till end of function
			
			try
			{
				cursor.insertAfter("AuditRecordType", "com.wm.app.b2b.server.audit.type.DocumentRecordType");
				
				// Retrieving the custom ID or using the normalization uuid to keep posting to same instance.
				cursor.insertAfter("DocumentID", getDocumentId(doc, customDocIDField));
				
				// get name of Broker eventType
				cursor.insertAfter("DocumentName", doc.getTypeName());
				
				// retrieving first broker timestamp, in string
				String enqueue_time = doc.getDateField("_env.enqueueTime").toString();

				// A string of one character or less counts as no enqueue time, and the current
				// time is used instead.
				if (enqueue_time == null || enqueue_time.length() <= 1)
				{
					//no enqueue time, use current time
					Timestamp currentTime = new Timestamp(new Date().getTime());
					cursor.insertAfter("EnqueueTimestamp", currentTime);
				}
				else
				{
					try
					{
						// Parsed with the server's date stamp format. A mismatch falls back to the
						// current time below.
						Date enqDate = new Timestamp(auditDateFormat.parse(enqueue_time).getTime());
						cursor.insertAfter("EnqueueTimestamp", enqDate);
					}
					catch (ParseException pe)
					{
						// format error, just use current time
						Timestamp currentTime = new Timestamp(new Date().getTime());
						cursor.insertAfter("EnqueueTimestamp", currentTime);
					}
				}
				
				// Store the logged trigger document's IData
				cursor.insertAfter("Document", BrokerEvent2IData(doc, doc.getTypeName()));
				
				// NB: this step is needed to store the hostname/broker name combo
				cursor.insertAfter("ExternalServerID", brokerString );
				
				cursor.destroy();
				if (debug) {
					logPrd.logEntry(900,
							 15,
							 4,
							 "{0}",
							 new String[] {"wMDocument"});	
					logPrd.logEntry(900,
							 16,
							 4,
							 "{0}",
							 new String[] {data.toString()});
				}
				auditBatch.addElement(data);
				if (debug)
					logPrd.logEntry(900,
							 22,
							 4,
							 "storeTriggerDoc() end");
			}
			catch (ServiceException e) {
				// The cursor is destroyed here because the normal destroy in the try was skipped. The
				// record is not added to auditBatch, and the run loop logs the event and leaves it
				// unacknowledged.
				cursor.destroy();
				throw e;
			}
		}
		
		/**
		 * Get a unique document ID
		 * Order of retrieval: 
		 * - getting custom ID (from eventField)
		 * - using the normalization uuid to keep posting to same instance
		 * - using eventId from Broker
		 */
		private String getDocumentId (BrokerEvent doc, String customDocIDField)
			throws BrokerException {		
			
			String documentID = null;
			String docIDSource = null;
			
			// if custom doc ID provided, see if it holds its value
			if (null != customDocIDField) 
			{			
				docIDSource = customDocIDField;
					
				// The custom field is read only when it is set and its field type equals 66.
				// Otherwise the uuid or the event ID is used.
				if (doc.isFieldSet(customDocIDField)
						&& doc.getFieldType(customDocIDField) == 66)
				{
					// NB: one concern is doc ID's for an instance that keep expanding ad infinitum
					documentID = doc.getUCStringField(customDocIDField); 
					
					// An empty custom ID counts as missing.
					if (documentID.length() == 0)
						documentID = null;
				}
			
				// Use the normalization uuid to keep posting to same instance 
				if (null == documentID) 
				{
					if (doc.isFieldSet("_env.uuid")) 
					{
						documentID = doc.getUCStringField("_env.uuid");
						
						if (documentID.length() == 0)
							documentID = null;
						else
							docIDSource = "_env.uuid";
					}
				}
			}
			
			// using eventId from Broker if other two options fail
			if (null == documentID)
			{
				// The last fallback, so documentID is never null past this point.
				documentID = String.valueOf(doc.getEventId());
				docIDSource = "getEventId()";
			} 
			
			// make sure of document length
			if (documentID.length() > MAX_DOCUMENT_ID_LENGTH)
				documentID = documentID.substring(0, MAX_DOCUMENT_ID_LENGTH);
			
			if (debug)
				logPrd.logEntry(900,
						 51,
						 4,
						 "Obtained document ID from {0}: {1}",
						 new String[] {docIDSource, documentID});
			
			return documentID;
		}
		
		
		/**
		 * Converts a BrokerEvent into the binary encoding of its IData form
		 */
		private byte[] BrokerEvent2IData(BrokerEvent be, String eventType)
				throws com.wm.app.b2b.server.ServiceException {
			if (debug)
				logPrd.logEntry(900,
						 24,
						 4,
						 "BrokerEvent2IData(BrokerEvent, String) begin");
			if(debug)
				logPrd.logEntry(900,
						 25,
						 4,
						 "BrokerEvent2IData() calls BrokerEvent.toBinData()");
			byte[] blob = be.toBinData();
			if(debug) 
				logPrd.logEntry(900,
						 26,
						 4,
						 "BrokerEvent2IData() calls BrokerEvent2IData(byte[], String)");
			return BrokerEvent2IData(blob, eventType);
		}
		
		
		/**
		 * Converts the binary data of a BrokerEvent into the binary encoding of its IData form
		 */
		private byte[] BrokerEvent2IData(byte[] blob, String eventType)
				throws com.wm.app.b2b.server.ServiceException {
			if(debug) 
				logPrd.logEntry(900,
						 27,
						 4,
						 "BrokerEvent2IData(byte[], String) begin");
			byte[] idBlob = null;
			IData id = null;
			NSName PDTName = EventTypeRegistry.current().resolve(
					Name.create(eventType));
			
			// Events whose type has no document type on this server throw here. The run loop logs
			// the event and does not add it to the batch.
			if (PDTName != null && nodeExists(PDTName.getFullName())) {
				if(debug) 
					logPrd.logEntry(900,
							 28,
							 4,
							 "BrokerEvent2IData(byte[], String) calls syncToBroker()");
				
				id = convertBrokerByteArrayToIData(blob, PDTName);
				
				com.wm.util.coder.IDataBinCoder coder = new com.wm.util.coder.IDataBinCoder();
				try {
					if(debug) 
						logPrd.logEntry(900,
								 30,
								 4,
								 "BrokerEvent2IData(byte[], String) calls idc.encodeToBytes()");
					idBlob = coder.encodeToBytes(id);
				} catch (Exception e) {
					throw new com.wm.app.b2b.server.ServiceException(
							"ERROR - Exception thrown from encodeToBytes: " + e);
				}
			} else {
				throw new com.wm.app.b2b.server.ServiceException(
						"ERROR - There is no Publishable Document Type defined for this BrokerEvent");
			}
			if(debug) 
				logPrd.logEntry(900,
						 31,
						 4,
						 "BrokerEvent2IData(byte[], String) end");
			return idBlob;
		}
		
		/**
		 * Checks if a node exists.
		 */	
		private boolean nodeExists(String nsNode)
				throws com.wm.app.b2b.server.ServiceException {
			com.wm.data.IData result = null;
			boolean status = false;
			if(debug) 
				logPrd.logEntry(900,
						 35,
						 4,
						 "nodeExists() begin");
	  	
			com.wm.data.IData pipe = com.wm.data.IDataFactory.create();
			com.wm.data.IDataCursor cursor = pipe.getCursor();
		  	
			cursor.insertAfter("service", nsNode);
			cursor.destroy();
		  	
			if(debug) 
				logPrd.logEntry(900,
						 36,
						 4,
						 "nodeExists() calls doInvoke()");
			try {
				result = com.wm.app.b2b.server.Service.doInvoke("wm.server.ns",
								                                    "nodeExists",
								                                    com.wm.app.b2b.server.Service.getSession(),
								                                    pipe);
			} catch (Exception e) {
				throw new com.wm.app.b2b.server.ServiceException(
						"ERROR - Exception thrown from nodeExists: " + e);
			}
			if(debug) 
				logPrd.logEntry(900,
						 37,
						 4,
						 "nodeExists() calls result.getCursor()");
			try {
				com.wm.data.IDataCursor pc = result.getCursor();
				// Only the exact string "true" counts as existing. A missing status throws and is
				// rethrown as a ServiceException.
				status = com.wm.data.IDataUtil.getString(pc, "status").equals("true");
			} catch (Exception e) {
				throw new com.wm.app.b2b.server.ServiceException(
						"ERROR - Exception thrown from nodeExists: " + e);
			}
			if(debug) 
				logPrd.logEntry(900,
						 38,
						 4,
						 "nodeExists() end");
			return status;
		}
		
		
		/**
		 * Converts a Broker byte array back to its IData form, using the record definition of the
		 * given node. Returns null if the byte array is null.
		 */
		private IData convertBrokerByteArrayToIData(byte[] blob,
				NSName name) throws ServiceException {
			if(debug) 
				logPrd.logEntry(900,
						 44,
						 4,
						 "convertBrokerByteArrayToIData(byte[], NSName) begin");
			IData servicePipeline = null;
			if (null != blob) {
				if(debug) 
					logPrd.logEntry(900,
							 45,
							 4,
							 "convertBrokerByteArrayToIData(byte[], NSName) calls BrokerCoderFactory.create()");
				IBrokerCoder brokerCoder = BrokerCoderFactory
						.create(1);		
				try {
				
					if(debug) 
						logPrd.logEntry(900,
								 46,
								 4,
								 "convertBrokerByteArrayToIData(byte[], NSName) calls getNode()");
					NSRecord rec = (NSRecord)Namespace.current().getNode(name);
					if (null == rec)
						throw new ServiceException("ERROR - NULL NSRecord");
					if(debug) 
						logPrd.logEntry(900,
								 47,
								 4,
								 "convertBrokerByteArrayToIData(byte[], NSName) calls brokerCoder.decodeFromBytes()");
					// If the coder factory returns null, the method returns null rather than
					// throwing.
					if (null != brokerCoder)
						servicePipeline = brokerCoder.decodeFromBytes(blob, rec);
				} catch (Exception e) {
					throw new ServiceException(
							"ERROR - Exception thrown from decodeFromBytes: " + e);
				}
			}
			if(debug) 
				logPrd.logEntry(900,
						 48,
						 4,
						 "convertBrokerByteArrayToIData(byte[], NSName) end");
			return servicePipeline;
		}
		
		/**
		 * getBrokerInfo: reads the broker settings into the fields of this client.
		 */
		private final void getBrokerInfo()
				throws com.wm.app.b2b.server.ServiceException {
			com.wm.data.IData result = null;
			com.wm.data.IData pipe = com.wm.data.IDataFactory.create();
			com.wm.data.IDataCursor cursor = pipe.getCursor();
			// The settings service is invoked with an empty pipeline.
			cursor.destroy();
			try {
				result = com.wm.app.b2b.server.Service.doInvoke("wm.server.dispatcher",
								                                    "getBrokerSettings",
								                                    com.wm.app.b2b.server.Service.getSession(),
								                                    pipe);
			} catch (Exception e) {
				throw new com.wm.app.b2b.server.ServiceException(
						"ERROR - Exception thrown from getBrokerSettings(): " + e);
			}
			try {
				if (null != result) {
					com.wm.data.IDataCursor pc = result.getCursor();
					brokerHost = com.wm.data.IDataUtil.getString(pc, "brokerHost");
					brokerName = com.wm.data.IDataUtil.getString(pc, "brokerName");
					brokerPreFix = com.wm.data.IDataUtil.getString(pc,
							"CLIENTPREFIX");
					
					authType = com.wm.data.IDataUtil.getString(pc, "clientAuth");
					encryption = com.wm.data.IDataUtil.getString(pc, "isEncrypted");
					truststoreFile = com.wm.data.IDataUtil.getString(pc, "truststore");
					truststoreType = com.wm.data.IDataUtil.getString(pc, "truststoreType");
					// Throws if clientAuth is absent. The catch below rethrows it as a
					// ServiceException.
					if(authType.equalsIgnoreCase(SSL)){
						//set the required parameters for ssl based authentication
						keystoreFile = com.wm.data.IDataUtil.getString(pc, "certfile");
						keystoreType = com.wm.data.IDataUtil.getString(pc, "certfileType");
						
					}else if(authType.equalsIgnoreCase(BASIC)){
						//set the required parameters for basic authentication over tls 
						basicAuthUser = com.wm.data.IDataUtil.getString(pc, "brokerUser");
					}
				}
			} catch (Exception e) {
				throw new com.wm.app.b2b.server.ServiceException(
						"ERROR - Exception thrown from getBrokerSettings(): " + e);
			}
		}
	}

	/* common object for synchronization in the case of suspending and stopping the package - signify
	    to lock and get the synchronization object as the means of communicating the change from
	    one to the other
	*/
	static class SyncElement
	{
		private Object monitor = new Object();
		
		public SyncElement(){ }
		
		public Object getMonitor()
		{
			return monitor;
		}
		
		/**
		 * Synchronizes on this object, the same monitor the workers wait on in run, so notify
		 * reaches them.
		 */
		public void seNotify() 
		{
			synchronized (this)
			{
				this.notify();
			}
		}
	}
}
