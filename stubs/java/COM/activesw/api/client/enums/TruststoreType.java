// Stand-in for the message broker client's truststore kinds.
package COM.activesw.api.client.enums;

public enum TruststoreType
{
	JKS, PKCS12
}
