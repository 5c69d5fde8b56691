package com.galtenex.am.saml;

import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * <p>
 * A SAML 2.0 service provider: its keys and the settings that shape its requests and the
 * responses it accepts.</p>
 */
public interface ISAMLSP {

    /** The key pair with which encrypted assertions are decrypted */
    KeyPair getXMLEncryptionKeyPair();

    /** The key pair with which the SP authenticates itself on SSL connections */
    KeyPair getSSLClientAuthnKeyPair();

    /** The certificate the SP presents on SSL connections */
    X509Certificate getSSLClientAuthnCertificate();

    /** The certificate of the encryption key pair */
    Certificate getXMLEncryptionCertificate();

    String getSSOUrl();

    String getId();

    String getName();

    String getUUID();

    boolean getAllowAllUsersAccess();

    NameIdValue getNameIdValue();

    String getNameIdResponseConfigUUID();

    SignatureValidation getSignatureValidationSetting();

    String getResponseConfigUUID();

    boolean isResponseEncryptionRequired();

    ResponseSignature getResponseSignatureScope();

    SAMLEncryptionAlgorithm getEncryptionAlgorithm();
}
