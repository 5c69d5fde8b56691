/*
 * Holds the settings of one identity provider, which are set one by one through its setters, and
 * its certificate, which loadCertificate reads afterwards from those settings; the id is fixed at
 * construction. The certificate source is chosen in this order: an X.509 file first, else a key
 * store entry, else none.
 */
package com.galtenex.am.saml.sp;

import com.galtenex.am.saml.SAMLException.ConfigurationException;
import com.galtenex.am.saml.impl.SAMLUtil;
import com.galtenex.saml.amutil.util.FileUtil;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * An identity provider the SP trusts, read from the keys idp.&lt;id&gt;.&lt;param&gt; of the SP
 * configuration.
 */
public class IDPConfiguration {
    private final String id;
    /**
     * These stay null until their setter is called; nothing here checks that any of them is
     * present.
     */
    private String issuer, providerName, ssoUrl, artifactResolutionSvc;
    private String keyStoreFile, keyStorePass, keyAlias, certFile;
    /**
     * Boolean rather than boolean, so an unset value stays null and can be told apart from false.
     */
    private Boolean authnReqRequiredSigning;
    private Certificate certificate;

    public IDPConfiguration(String id) {
        this.id = id;
    }

    /**
     * Loads the IdP's certificate from cert-file (an X.509 file), or else from its key store under
     * key-alias. With neither configured the IdP has no certificate.
     */
    public void loadCertificate() throws ConfigurationException {
        try {
            // cert-file wins even when a key store and an alias are also set.
            if (certFile != null) {
                // A relative path is resolved against the working directory, because FileUtil is
                // given no base directory.
                try (InputStream in = FileUtil.getFileInputStream(certFile, null).stream) {
                    certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
                }
            } else if (keyStoreFile != null && keyAlias != null) {
                // SAMLUtil opens the store without a passphrase and throws a SecurityException
                // when the alias has no certificate; the catch below wraps that too.
                certificate = SAMLUtil.getCertificateFromKeyStore(keyStoreFile, keyAlias);
            }
        } catch (Exception e) {
            // Every failure, whether from I/O, certificate parsing or the key store, becomes a
            // ConfigurationException that names this IdP's id and keeps the original as its cause.
            throw new ConfigurationException("IdP " + id + ": failed to load certificate", e);
        }
    }

    public String getId() {
        return id;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getSSOUrl() {
        return ssoUrl;
    }

    public void setSSOUrl(String ssoUrl) {
        this.ssoUrl = ssoUrl;
    }

    public String getArtifactResolutionSvc() {
        return artifactResolutionSvc;
    }

    public void setArtifactResolutionSvc(String artifactResolutionSvc) {
        this.artifactResolutionSvc = artifactResolutionSvc;
    }

    public String getKeyStoreFile() {
        return keyStoreFile;
    }

    public void setKeyStoreFile(String keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
    }

    public String getKeyStorePass() {
        return keyStorePass;
    }

    public void setKeyStorePass(String keyStorePass) {
        this.keyStorePass = keyStorePass;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public String getCertFile() {
        return certFile;
    }

    public void setCertFile(String certFile) {
        this.certFile = certFile;
    }

    public Boolean getAuthnReqRequiredSigning() {
        return authnReqRequiredSigning;
    }

    public void setAuthnReqRequiredSigning(Boolean authnReqRequiredSigning) {
        this.authnReqRequiredSigning = authnReqRequiredSigning;
    }

    /**
     * Null until loadCertificate has loaded one
     */
    public Certificate getCertificate() {
        return certificate;
    }
}
