/*
 * Loads an SP configuration from the file named by the first argument and prints its issuer,
 * endpoints, keys, trusted IdPs and SOAP pool settings. It then prints the id of each encryptor
 * that BaseEncryptor.getAllEncryptors returns. With four arguments it also parses a SOAP envelope
 * from a file and runs it through SAMLResponseValidator in two stages: the envelope first, then
 * its first body object. Exit status 2 means wrong arguments and 1 means a configuration that
 * failed to load; a rejected response only prints the reason.
 */
import com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig;
import com.galtenex.am.saml.SAMLException;
import com.galtenex.am.saml.SOAPHTTPClientConnPoolConfig;
import com.galtenex.am.saml.impl.SAMLResponseValidator;
import com.galtenex.am.saml.sp.IDPConfiguration;
import com.galtenex.am.saml.sp.SPConfiguration;
import com.galtenex.saml.amutil.util.BaseEncryptor;
import com.galtenex.saml.amutil.util.IEncryptor;

import org.opensaml.DefaultBootstrap;
import org.opensaml.ws.soap.soap11.Envelope;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Element;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Loads an SP configuration and prints it; given a SOAP response file, a request type
 * (ArtifactResolve or AttributeQuery) and the request's ID, it also checks the response.
 * Usage: SPExample sp.properties [response.xml requestType requestId]
 */
public class SPExample {
    public static void main(String[] args) throws Exception {
        // Only the config file alone, or it with all three response arguments, is accepted; two or
        // three arguments would leave checkResponse without a request type or id.
        if (args.length != 1 && args.length != 4) {
            System.err.println("usage: SPExample sp.properties [response.xml requestType requestId]");
            System.exit(2);
        }
        try {
            printConfiguration(SPConfiguration.newInstance(args[0]));
        } catch (SAMLException e) {
            // This catch also covers printConfiguration, so a soap. number that
            // SOAPHTTPClientConnPoolConfig cannot read lands here, and its NumberFormatException
            // shows as the cause.
            System.out.println("Failed to load " + args[0] + ": " + e.getMessage()
                    + (e.getCause() != null ? "; cause: " + e.getCause() : ""));
            System.exit(1);
        }
        for (IEncryptor encryptor : BaseEncryptor.getAllEncryptors(BaseEncryptor.class.getClassLoader()))
            System.out.println("encryptor: " + encryptor.getEncryptorId());

        if (args.length == 4)
            checkResponse(args[1], args[2], args[3]);
    }

    private static void printConfiguration(SPConfiguration sp) throws SAMLException {
        System.out.println("SP issuer: " + sp.getIssuer());
        System.out.println("ACS URL: " + sp.getSSOACSUrl());
        System.out.println("assertion time window (s): " + sp.getAssertionAcceptanceTime());
        System.out.println("condition time tolerance (s): " + sp.getConditionTimeToleranceInSecs());
        System.out.println("signature algorithm: " + sp.getSignatureAlgorithm());
        System.out.println("authn-context mapping: " + sp.getResponseAuthnContextMapping());
        System.out.println("signing key pair: " + describe(sp.getDigitalSignatureKeyPair()) + ", certificate: "
                + subject(sp.getDigitalSignatureCertificate()));
        System.out.println("SSL client key pair: " + describe(sp.getSSLClientAuthnKeyPair()) + ", certificate: "
                + subject(sp.getSSLClientAuthnCertificate()));
        System.out.println("encryption key pair: " + describe(sp.getXMLEncryptionKeyPair())
                + (sp.getXMLEncryptionKeyPair() == sp.getDigitalSignatureKeyPair() ? " (the signing pair)" : ""));
        for (String issuer : sp.getIdPIssuers()) {
            IDPConfiguration idp = sp.getIDPByIssuer(issuer);
            // Checks that looking the IdP up by id returns the same instance as looking it up by
            // issuer; false means the id lookup gave a different object or null.
            System.out.println("IdP " + idp.getId() + " (found by id: " + (sp.getIDP(idp.getId()) == idp)
                    + "): issuer " + idp.getIssuer() + ", SSO URL " + idp.getSSOUrl() + ", name "
                    + idp.getProviderName() + ", artifact resolution " + idp.getArtifactResolutionSvc()
                    + ", signed authn requests " + idp.getAuthnReqRequiredSigning() + ", certificate "
                    + subject(idp.getCertificate()));
        }
        // Unset pool settings are null and print as "null", also through Arrays.toString for the
        // protocol and cipher arrays; persistent connections print true unless configured
        // otherwise.
        ISOAPHTTPClientConnPoolConfig pool = SOAPHTTPClientConnPoolConfig.newInstance(sp.getSOAPClientConnPoolConfig());
        System.out.println("SOAP pool: max total connections " + pool.getMaxTotalConnections()
                + ", per host " + pool.getMaxConnectionsPerHost() + ", connection time-out "
                + pool.getConnectionTimeOut() + ", retries " + pool.getConnectionRetryAttempts()
                + ", protocols " + Arrays.toString(pool.getEnabledProtocols()) + ", cipher suites "
                + Arrays.toString(pool.getEnabledCipherSuites()) + ", persistent connections "
                + pool.getEnabledPersistenceConnection());
    }

    private static void checkResponse(String file, String requestType, String requestId) throws Exception {
        // OpenSAML must be bootstrapped before the parser pool and unmarshaller factory of
        // Configuration can be used.
        DefaultBootstrap.bootstrap();
        Envelope envelope;
        try (InputStream in = new FileInputStream(file)) {
            Element root = Configuration.getParserPool().parse(in).getDocumentElement();
            // The cast assumes the file's root element is a SOAP 1.1 Envelope; any other root
            // fails here with a ClassCastException rather than a validation message.
            envelope = (Envelope) Configuration.getUnmarshallerFactory().getUnmarshaller(root).unmarshall(root);
        }
        // In the tests, true makes an AttributeQuery's Response be checked against requestId as
        // well, while false accepts any InResponseTo on that Response.
        SAMLResponseValidator validator = SAMLResponseValidator.newInstance(requestType, requestId, true);
        try {
            validator.validateResponse(envelope);
            // This runs only after the envelope stage has accepted the body, which rejects a SOAP
            // fault, more than one body object or an object that does not fit requestType.
            validator.validateResponse((XMLObject) envelope.getBody().getUnknownXMLObjects().get(0));
            System.out.println(file + ": response to " + requestType + " " + requestId + " passed");
        } catch (ValidationException e) {
            System.out.println(file + ": response to " + requestType + " " + requestId + " rejected: " + e.getMessage());
        }
    }

    private static String describe(KeyPair keyPair) {
        // Only the public half's algorithm is printed, for example "RSA key pair"; a null pair
        // prints "none".
        return keyPair == null ? "none" : keyPair.getPublic().getAlgorithm() + " key pair";
    }

    private static String subject(Certificate cert) {
        // Every certificate is assumed to be X.509; the subject is printed in the RFC 2253 form
        // that getName() returns.
        return cert == null ? "none" : ((X509Certificate) cert).getSubjectX500Principal().getName();
    }
}
