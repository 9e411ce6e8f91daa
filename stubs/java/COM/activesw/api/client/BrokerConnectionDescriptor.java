// Stand-in for the message broker client's connection settings. The in-process broker of BrokerClient has no
// network, authentication or encryption to set up, so it takes the settings and keeps none.
package COM.activesw.api.client;

import COM.activesw.api.client.enums.KeystoreType;
import COM.activesw.api.client.enums.TruststoreType;

public class BrokerConnectionDescriptor
{
	public void setStateShare(boolean stateShare) { }
	public void setSharedEventOrdering(String ordering) { }
	public void setSSLCertificate(String keystore, String truststore, KeystoreType keystoreType, TruststoreType truststoreType, String password) { }
	public void setAuthInfo(String user, String password) { }
	public void setSSLEncrypted(boolean encrypted) { }
}
