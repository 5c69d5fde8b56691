/*
 * Builds a SAML service-provider configuration from a properties file and exposes it through the
 * ISAMLSP interface. newInstance reads the file into a string map and hands it to the private
 * constructor. The constructor sets SP-level values, loads up to three key pairs from keystores,
 * builds one IDPConfiguration per IdP group and copies the SOAP connection-pool settings. Each IdP
 * is checked and registered by addIDP in two maps, one keyed by id and one by issuer, and the
 * lookup methods read those maps. Several interface methods that do not apply here return null or
 * false whatever the configuration.
 */
package com.galtenex.am.saml.sp;

import com.galtenex.am.saml.ISAMLSP;
import com.galtenex.am.saml.NameIdFormat;
import com.galtenex.am.saml.NameIdValue;
import com.galtenex.am.saml.ResponseSignature;
import com.galtenex.am.saml.SAMLEncryptionAlgorithm;
import com.galtenex.am.saml.SAMLException;
import com.galtenex.am.saml.SAMLException.ConfigurationException;
import com.galtenex.am.saml.SAMLSignatureAlgorithm;
import com.galtenex.am.saml.SignatureValidation;
import com.galtenex.am.saml.impl.SAMLUtil;
import com.galtenex.saml.amutil.util.CaseInsensitiveHashMap;
import com.galtenex.saml.amutil.util.FileUtil;
import com.galtenex.saml.amutil.util.MapUtil;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Instances are built only through newInstance, since the constructor is private; the setters stay
 * public so values can be changed afterwards.
 */
public class SPConfiguration implements ISAMLSP {
    // SP configuration
    private String issuer, ssoACSUrl;
    /**
     * In seconds; read from assertion.time-window and returned by both getAssertionAcceptanceTime
     * and the deprecated getAssertionTimeWindowInSecs.
     */
    private int assertionTimeWindowInSecs;
    private Long conditionTimeToleranceInSecs;
    private KeyPair keyPair; // For signing requests
    private Certificate cert; // For signing requests

    private KeyPair sslkeyPair; // For ssl client authentication
    private Certificate sslcert; // For ssl client authentication

    /**
     * Used for XML decryption; when it is null, getXMLEncryptionKeyPair falls back to the signing
     * keyPair.
     */
    private KeyPair encryptionKeyPair; // For assertion
    /**
     * Holds the soap. entries selected by MapUtil.filterByPrefix, and stays empty when there are
     * none.
     */
    private Properties soapClientConnPoolConfig = new Properties();
    private String responseAuthnContextMapping;
    private SAMLSignatureAlgorithm signatureAlgo;

    /**
     * IdPs keyed by id; only addIDP fills this map.
     */
    private Map<String, IDPConfiguration> idps = new CaseInsensitiveHashMap<>();
    /**
     * The same IdPs keyed by issuer; an IdP that shares an issuer with an earlier one replaces it
     * here, while both stay in idps.
     */
    private Map<String, IDPConfiguration> idpByIssuer = new CaseInsensitiveHashMap<>();

    // common parameters
    public static final String SOAP_CONN_POOL_PREFIX = "soap.";
    /**
     * Prefix for per-IdP settings; the issuer, keystore, passphrase and key-alias keys are read
     * both at SP level and inside each IdP group.
     */
    public static final String IDP_PREFIX = "idp.";
    public static final String SAML_PREFIX = "am.saml.";
    public static final String PARAM_ISSUER = "issuer";
    public static final String PARAM_PROVIDER_NAME = "provider-name";
    public static final String PARAM_SSO_URL = "sso-url";
    public static final String PARAM_SSO_ACS_URL = "sso-acs-url";
    public static final String PARAM_ARTIFACT_RESOLUTION_SERVICE_URL = "artifact-resolution-service.url";
    public static final String PARAM_KEYSTORE = "keystore";
    public static final String PARAM_KEYSTORE_PASSPHRASE = "keystore.passphrase";
    public static final String PARAM_KEY_ALIAS = "key-alias";
    public static final String PARAM_ENCRYPTION_KEYSTORE = "encryption-keystore";
    public static final String PARAM_ENCRYPTION_KEYSTORE_PASSPHRASE = "encryption-keystore.passphrase";
    public static final String PARAM_ENCRYPTION_KEY_ALIAS = "encryption-keystore-alias";
    public static final String PARAM_SSL_KEYSTORE = "ssl-keystore";
    public static final String PARAM_SSL_KEYSTORE_PASSPHRASE = "ssl-keystore.passphrase";
    public static final String PARAM_SSL_KEY_ALIAS = "ssl-key-alias";
    public static final String PARAM_CERT_FILE = "cert-file";
    public static final String PARAM_ASSERTION_TIME_WINDOW_IN_SECS = "assertion.time-window";
    public static final String PARAM_CONDITION_TIME_TOLERANCE_IN_SECS = "condition.time-tolerance";
    public static final String PARAM_AUTHN_REQ_REQUIRED_SIGNING = "authnReqRequiredSigning";
    public static final String PARAM_SIGNATURE_ALGO = "signature.algo";
    public static final String PARAM_RESPONSE_AUTHN_CONTEXT_MAPPING = "response-authn-context.mapping";

    /**
     * A SAMLException from any step passes through unchanged; anything else, such as an I/O error
     * or an unknown signature algorithm name, is wrapped in a SAMLException with a generic
     * message.
     */
    public static SPConfiguration newInstance(String configFile) throws SAMLException {
        try {
            FileUtil.LoadedFile file = FileUtil.getFileInputStream(configFile, null);
            Properties props = new Properties();
            // try-with-resources closes the stream even if load fails.
            try (InputStream in = file.stream) {
                props.load(in);
            }
            Map<String, String> params = MapUtil.toMap(props, new HashMap<String, String>());
            return new SPConfiguration(params);
        } catch (SAMLException e) {
            throw e;
        } catch (Exception e) {
            throw new SAMLException("Failed to load configuration", e);
        }
    }

    private SPConfiguration(Map<String, String> params) throws ConfigurationException {
        setIssuer(MapUtil.getProperty(params, PARAM_ISSUER, null));
        setSSOACSUrl(MapUtil.getProperty(params, PARAM_SSO_ACS_URL, null));
        // The 4 * 60 default is 240 seconds; the long value is narrowed to int, so values beyond
        // the int range wrap around.
        setAssertionTimeWindowInSecs((int) MapUtil.getPropertyAsLong(params, PARAM_ASSERTION_TIME_WINDOW_IN_SECS, 4 * 60));
        setConditionTimeToleranceInSecs(MapUtil.getPropertyAsLong(params, PARAM_CONDITION_TIME_TOLERANCE_IN_SECS, 0L));
        // The value must be the exact name of a SAMLSignatureAlgorithm constant, for example
        // RSA_SHA1; an unknown name makes setSignatureAlgorithm throw and stops construction.
        setSignatureAlgorithm(MapUtil.getProperty(params, PARAM_SIGNATURE_ALGO, SAMLSignatureAlgorithm.RSA_SHA1.name()));
        setResponseAuthnContextMapping(MapUtil.getProperty(params, PARAM_RESPONSE_AUTHN_CONTEXT_MAPPING, null));

        String keyStoreFile = MapUtil.getProperty(params, PARAM_KEYSTORE, null);
        String keyStorePassphrase = MapUtil.getProperty(params, PARAM_KEYSTORE_PASSPHRASE, null);
        String keyAlias = MapUtil.getProperty(params, PARAM_KEY_ALIAS, null);
        // A keystore is loaded only when file, passphrase and alias are all present; if any of
        // them is missing, the signing key and certificate stay null.
        if (keyStoreFile != null && keyStorePassphrase != null && keyAlias != null)
            setKeyStore(keyStoreFile, keyStorePassphrase, keyAlias);

        String sslkeyStoreFile = MapUtil.getProperty(params, PARAM_SSL_KEYSTORE, null);
        String sslkeyStorePassphrase = MapUtil.getProperty(params, PARAM_SSL_KEYSTORE_PASSPHRASE, null);
        String sslkeyAlias = MapUtil.getProperty(params, PARAM_SSL_KEY_ALIAS, null);
        if (sslkeyStoreFile != null && sslkeyStorePassphrase != null && sslkeyAlias != null)
            setSSLKeyStore(sslkeyStoreFile, sslkeyStorePassphrase, sslkeyAlias);

        String encryptionKeyStoreFile = MapUtil.getProperty(params, PARAM_ENCRYPTION_KEYSTORE, null);
        String encryptionKeyStorePassphrase = MapUtil.getProperty(params, PARAM_ENCRYPTION_KEYSTORE_PASSPHRASE, null);
        String encryptionKeyAlias = MapUtil.getProperty(params, PARAM_ENCRYPTION_KEY_ALIAS, null);
        // The same all-three rule applies to the encryption key; leaving it unset makes decryption
        // reuse the signing key pair.
        if (encryptionKeyStoreFile != null && encryptionKeyStorePassphrase != null && encryptionKeyAlias != null)
            setEncryptionKeyStore(encryptionKeyStoreFile, encryptionKeyStorePassphrase, encryptionKeyAlias);

        Map<String, String> idpsparams = MapUtil.filterByPrefix(params, IDP_PREFIX, true, false);
        // The idp. entries are split on a literal dot (the pattern is a regex, hence the escape)
        // into one parameter map per outer key, and each outer key becomes an IdP id.
        Map<String, Map<String, String>> idps = MapUtil.generateNestedMap(idpsparams, "\\.", true);
        for (Map.Entry<String, Map<String, String>> i : idps.entrySet()) {
            IDPConfiguration idp = new IDPConfiguration(i.getKey());
            idp.setSSOUrl(MapUtil.getProperty(i.getValue(), PARAM_SSO_URL, null));
            idp.setIssuer(MapUtil.getProperty(i.getValue(), PARAM_ISSUER, null));
            idp.setProviderName(MapUtil.getProperty(i.getValue(), PARAM_PROVIDER_NAME, null));
             
            idp.setKeyStoreFile(MapUtil.getProperty(i.getValue(), PARAM_KEYSTORE, null));
            idp.setKeyStorePass(MapUtil.getProperty(i.getValue(), PARAM_KEYSTORE_PASSPHRASE, null));
            idp.setKeyAlias(MapUtil.getProperty(i.getValue(), PARAM_KEY_ALIAS, null));
             
            idp.setCertFile(MapUtil.getProperty(i.getValue(), PARAM_CERT_FILE, null));
             
            // Boolean(String) yields true only for "true" in any letter case; any other text,
            // including a typo, means signing is not required.
            idp.setAuthnReqRequiredSigning(new Boolean(MapUtil.getProperty(i.getValue(), PARAM_AUTHN_REQ_REQUIRED_SIGNING, Boolean.FALSE.toString())));
            idp.setArtifactResolutionSvc(MapUtil.getProperty(i.getValue(), PARAM_ARTIFACT_RESOLUTION_SERVICE_URL, null));
            // addIDP throws if issuer or sso-url is missing, and that stops the whole
            // configuration from loading.
            addIDP(idp);
        }
         
        Map<String, String> soapclientConnPoolParams = MapUtil.filterByPrefix(params, SOAP_CONN_POOL_PREFIX, true, false);
        // A null result from filterByPrefix is skipped, which leaves the pool properties empty.
        if (soapclientConnPoolParams != null ) {
            soapClientConnPoolConfig.putAll(soapclientConnPoolParams);
        }
    }

    /**
     * Returns the live Properties object, so changes made by the caller affect this configuration.
     */
    public Properties getSOAPClientConnPoolConfig() {
        return soapClientConnPoolConfig;
    }

    public String getIssuer() {
        return issuer;
    }

    public SPConfiguration setIssuer(String issuer) {
        this.issuer = issuer;
        return this;
    }

    public String getSSOACSUrl() {
        return ssoACSUrl;
    }

    public SPConfiguration setSSOACSUrl(String acsUrl) {
        this.ssoACSUrl = acsUrl;
        return this;
    }

    /**
     * Returns the same window as the deprecated getAssertionTimeWindowInSecs, boxed to Integer.
     */
    public Integer getAssertionAcceptanceTime() {
        return assertionTimeWindowInSecs;
    }

    public SPConfiguration setAssertionTimeWindowInSecs(int assertionTimeWindowInSecs) {
        this.assertionTimeWindowInSecs = assertionTimeWindowInSecs;
        return this;
    }

    public Long getConditionTimeToleranceInSecs() {
        return conditionTimeToleranceInSecs;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setConditionTimeToleranceInSecs(Long conditionTimeToleranceInSecs) {
        this.conditionTimeToleranceInSecs = conditionTimeToleranceInSecs;
    }

    public SPConfiguration setKeyStore(String keyStoreFile, String keyStorePassphrase, String keyAlias) {
        keyPair = SAMLUtil.getKeyPairFromKeyStore(keyStoreFile, keyStorePassphrase, keyAlias);
        // The certificate is read with file and alias only, without the passphrase; each call
        // reads the keystore again and replaces both the key pair and the certificate.
        cert = SAMLUtil.getCertificateFromKeyStore(keyStoreFile, keyAlias);
        return this;
    }

    public SPConfiguration setEncryptionKeyStore(String encryptionKeyStoreFile, String encryptionKeyStorePassphrase, String encryptionKeyAlias) {
        encryptionKeyPair = SAMLUtil.getKeyPairFromKeyStore(encryptionKeyStoreFile, encryptionKeyStorePassphrase, encryptionKeyAlias);
        return this;
    }

    public SPConfiguration setSSLKeyStore(String sslkeyStoreFile, String sslkeyStorePassphrase, String sslkeyAlias) {
        sslkeyPair = SAMLUtil.getKeyPairFromKeyStore(sslkeyStoreFile, sslkeyStorePassphrase, sslkeyAlias);
        sslcert = SAMLUtil.getCertificateFromKeyStore(sslkeyStoreFile, sslkeyAlias);
        return this;
    }

    /**
     * Checks run in the order id, issuer, SSO URL, so only the first missing value is reported.
     * loadCertificate runs before either map is updated, so if it throws, both maps stay as they
     * were.
     */
    public void addIDP(IDPConfiguration idp) throws ConfigurationException {
        if (idp.getId() == null || idp.getId().length() == 0)
            throw new ConfigurationException("IdP id must be specified");
        if (idp.getIssuer() == null || idp.getIssuer().length() == 0)
            throw new ConfigurationException("IdP " + idp.getId() + ": Issuer (" + PARAM_ISSUER
                    + ") must be specified");
        if (idp.getSSOUrl() == null || idp.getSSOUrl().length() == 0)
            throw new ConfigurationException("IdP " + idp.getId() + ": SSO URL (" + PARAM_SSO_URL
                    + ") must be specified");
        idp.loadCertificate();
        // A repeated id replaces the earlier entry in idps; if its issuer differs, the old issuer
        // key in idpByIssuer still points to the replaced IdP.
        idps.put(idp.getId(), idp);
        idpByIssuer.put(idp.getIssuer(), idp);
    }
    
    public List<String> getIdPIssuers() {
        // Copies the keys into a new list, so callers can change the list without touching the
        // map; the order follows the map's iteration.
        List<String> idpIssuers = new ArrayList<>();
        for (String idpIssuer: idpByIssuer.keySet()) {
        	idpIssuers.add(idpIssuer);
        }
        return idpIssuers;
    }

    public IDPConfiguration getIDP(String id) {
        return idps.get(id);
    }

    public IDPConfiguration getIDPByIssuer(String idpIssuer) {
        return idpByIssuer.get(idpIssuer);
    }

    public String[] getACSUrls() {
        // Wraps the single ACS URL in a one-element array, or returns null rather than an empty
        // array when none is set.
        return ssoACSUrl != null ? new String[]{ssoACSUrl} : null;
    }

    public NameIdFormat getNameIdFormat() {
        // Fixed at Unspecified, whatever the configuration holds.
        return NameIdFormat.Unspecified;
    }

    public Certificate getX509Certificate() {
        // Same certificate as getDigitalSignatureCertificate and getCertificate.
        return cert;
    }
    
    public KeyPair getDigitalSignatureKeyPair() {
        return keyPair;
    }
    
    public Certificate getDigitalSignatureCertificate() {
        return cert;
    }
    
    /* signature methods */
    public void setSignatureAlgorithm(String signatureAlgo) {
        // Enum valueOf needs the exact constant name; a null or unknown name throws.
        this.signatureAlgo = SAMLSignatureAlgorithm.valueOf(signatureAlgo);
     }
    
    public SAMLSignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgo;
    }
    
    @Override
    public KeyPair getXMLEncryptionKeyPair() {
        // The fallback signing key pair may itself be null when no signing keystore was
        // configured.
        if (encryptionKeyPair == null)
            return keyPair;
        return encryptionKeyPair;
    }

    @Override
    public KeyPair getSSLClientAuthnKeyPair() {
        return sslkeyPair;
    }

    @Override
    public X509Certificate getSSLClientAuthnCertificate() {
        // The cast passes null through, but throws ClassCastException if the keystore holds a
        // certificate that is not X.509.
        return (X509Certificate) sslcert;
    }

    public void setResponseAuthnContextMapping(String responseAuthnContextMapping) {
        this.responseAuthnContextMapping = responseAuthnContextMapping;
    }


    public String getResponseAuthnContextMapping() {
        return responseAuthnContextMapping;
    }


    @Override
    @Deprecated
    public Certificate getXMLEncryptionCertificate() {
        // This and the deprecated interface methods below return null or false whatever the
        // configuration.
        return null;
    }

    @Override
    @Deprecated
    public String getSSOUrl() {
        return null;
    }

    @Override
    @Deprecated
    public String getId() {
        return null;
    }

    @Override
    @Deprecated
    public String getName() {
        return null;
    }

    @Override
    @Deprecated
    public String getUUID() {
        return null;
    }

    @Override
    @Deprecated
    public boolean getAllowAllUsersAccess() {
        return false;
    }

    @Override
    @Deprecated
    public NameIdValue getNameIdValue() {
        return null;
    }

    @Override
    @Deprecated
    public String getNameIdResponseConfigUUID() {
        return null;
    }

    @Override
    @Deprecated
    public SignatureValidation getSignatureValidationSetting() {
        return null;
    }

    @Override
    @Deprecated
    public String getResponseConfigUUID() {
        return null;
    }

    @Override
    @Deprecated
    public boolean isResponseEncryptionRequired() {
        return false;
    }

    @Override
    @Deprecated
    public ResponseSignature getResponseSignatureScope() {
        return null;
    }

    @Override
    @Deprecated
    public SAMLEncryptionAlgorithm getEncryptionAlgorithm() {
        return null;
    }

    // Deprecated methods
    @Deprecated
    public KeyPair getKeyPair() {
        // Same value as getDigitalSignatureKeyPair.
        return keyPair;
    }
    
    @Deprecated
    public Certificate getCertificate() {
        return cert;
    }
    
    @Deprecated
    public int getAssertionTimeWindowInSecs() {
        return assertionTimeWindowInSecs;
    }
    
}
