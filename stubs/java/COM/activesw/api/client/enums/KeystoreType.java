// Stand-in for the message broker client's keystore kinds.
package COM.activesw.api.client.enums;

public enum KeystoreType
{
	JKS, PKCS12
}
