/*
 * Checks how SPConfiguration loads a properties file. Each test starts from the base
 * sp.properties, removes or overrides some keys, writes the result to a temporary file and loads
 * it through SPConfiguration.newInstance. The tests cover four cases: the full set of settings,
 * key stores and IdP lookups; the defaults used when keys are absent; settings that must make
 * loading fail with SAMLException; and a missing file.
 */
package com.galtenex.am.saml.sp;

import static org.junit.Assert.*;

import com.galtenex.am.saml.SAMLException;
import com.galtenex.am.saml.SAMLSignatureAlgorithm;
import com.galtenex.am.saml.SOAPHTTPClientConnPoolConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SPConfigurationTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards, so the variant files that load
     * writes never interfere with one another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Loads src/test/resources/sp.properties with each key of changes set, or removed where its value is null */
    private SPConfiguration load(String... changes) throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream("src/test/resources/sp.properties")) {
            props.load(in);
        }
        // The changes are read as key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at changes[i + 1]; for example, load("signature.algo",
        // null) drops that key.
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null)
                props.remove(changes[i]);
            else
                props.setProperty(changes[i], changes[i + 1]);
        }
        File file = folder.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
        return SPConfiguration.newInstance(file.getPath());
    }

    /**
     * Assumes an X.509 certificate and returns the subject in RFC 2253 form, for example
     * "CN=sp-signing".
     */
    private static String subject(Certificate cert) {
        return ((X509Certificate) cert).getSubjectX500Principal().getName();
    }

    /**
     * Ties a key pair to its certificate by comparing public keys; the private key is only checked
     * to be present.
     */
    private static void assertPairOf(Certificate cert, KeyPair pair) {
        assertEquals(cert.getPublicKey(), pair.getPublic());
        assertNotNull(pair.getPrivate());
    }

    @Test
    public void loadsSettingsKeyStoresAndIdPs() throws Exception {
        SPConfiguration sp = load();
        assertEquals("https://sp.example.test/saml", sp.getIssuer());
        assertEquals("https://sp.example.test/acs", sp.getSSOACSUrl());
        assertEquals(Integer.valueOf(300), sp.getAssertionAcceptanceTime());
        assertEquals(Long.valueOf(30), sp.getConditionTimeToleranceInSecs());
        assertEquals(SAMLSignatureAlgorithm.RSA_SHA1, sp.getSignatureAlgorithm());
        // The authn context mapping comes back as the raw "name=URI" string, not parsed.
        assertEquals("password=urn:oasis:names:tc:SAML:2.0:ac:classes:Password", sp.getResponseAuthnContextMapping());

        assertEquals("CN=sp-signing", subject(sp.getDigitalSignatureCertificate()));
        assertPairOf(sp.getDigitalSignatureCertificate(), sp.getDigitalSignatureKeyPair());
        // the SSL passphrase is written as ClearTextEncoder:changeit
        assertEquals("CN=sp-ssl", subject(sp.getSSLClientAuthnCertificate()));
        assertPairOf(sp.getSSLClientAuthnCertificate(), sp.getSSLClientAuthnKeyPair());
        assertNotNull(sp.getXMLEncryptionKeyPair());
        // With its own encryption key store, the encryption key differs from the signing key;
        // defaultsAndEncryptionFallback covers the case without one.
        assertNotEquals(sp.getDigitalSignatureKeyPair().getPublic(), sp.getXMLEncryptionKeyPair().getPublic());

        IDPConfiguration a = sp.getIDP("A");
        // The test expects the issuer lookup to ignore case, and the id lookup to find the "idp.a"
        // entries under "A".
        assertSame(a, sp.getIDPByIssuer("HTTPS://IDP-A.EXAMPLE.TEST"));
        assertEquals("https://idp-a.example.test/sso", a.getSSOUrl());
        assertEquals("IdP A", a.getProviderName());
        assertEquals("https://idp-a.example.test/ars", a.getArtifactResolutionSvc());
        assertEquals(Boolean.TRUE, a.getAuthnReqRequiredSigning());
        assertEquals("CN=idp-a", subject(a.getCertificate()));
        IDPConfiguration b = sp.getIDP("b");
        assertSame(b, sp.getIDPByIssuer("https://idp-b.example.test"));
        assertEquals(Boolean.FALSE, b.getAuthnReqRequiredSigning());
        assertEquals("CN=idp-b", subject(b.getCertificate()));
        // Issuers are compared as sets, so the order of getIdPIssuers does not matter.
        assertEquals(new HashSet<>(Arrays.asList("https://idp-a.example.test", "https://idp-b.example.test")),
                new HashSet<>(sp.getIdPIssuers()));

        SOAPHTTPClientConnPoolConfig pool = SOAPHTTPClientConnPoolConfig.newInstance(sp.getSOAPClientConnPoolConfig());
        assertEquals(Integer.valueOf(20), pool.getMaxTotalConnections());
        assertArrayEquals(new String[]{"TLSv1.2", "TLSv1.3"}, pool.getEnabledProtocols());
    }

    @Test
    public void defaultsAndEncryptionFallback() throws Exception {
        // Removing these keys exercises the fallbacks: encryption reuses the signing pair object,
        // the time window becomes 240, the algorithm stays RSA_SHA1, and IdP b has no certificate.
        SPConfiguration sp = load("encryption-keystore", null, "assertion.time-window", null,
                "signature.algo", null, "idp.b.keystore", null);
        assertSame(sp.getDigitalSignatureKeyPair(), sp.getXMLEncryptionKeyPair());
        assertEquals(Integer.valueOf(240), sp.getAssertionAcceptanceTime());
        assertEquals(SAMLSignatureAlgorithm.RSA_SHA1, sp.getSignatureAlgorithm());
        assertNull(sp.getIDP("b").getCertificate());
    }

    @Test
    public void badSettingsFailLoading() throws Exception {
        // Each entry is one change on its own, and each must make loading fail; for example, a
        // lower-case algorithm name and a non-numeric tolerance are both rejected.
        String[][] bad = {{"idp.a.issuer", null}, {"idp.b.sso-url", null}, {"signature.algo", "rsa_sha1"},
                {"keystore.passphrase", "wrong"}, {"ssl-keystore.passphrase", "ClearTextEncoder:wrong"},
                {"key-alias", "nosuch"}, {"encryption-keystore", "nosuch.jks"},
                {"idp.a.cert-file", "nosuch.pem"}, {"idp.b.key-alias", "nosuch"}, {"condition.time-tolerance", "x"}};
        for (String[] change : bad) {
            try {
                load(change);
                // The failure message names the change that loaded without error.
                fail(Arrays.toString(change));
            } catch (SAMLException expected) {
            }
        }
    }

    @Test(expected = SAMLException.class)
    public void missingFileFailsLoading() throws Exception {
        // The relative path is resolved against the working directory, where no such file exists.
        SPConfiguration.newInstance("nosuch.properties");
    }
}
