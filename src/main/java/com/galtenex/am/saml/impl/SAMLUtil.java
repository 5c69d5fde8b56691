package com.galtenex.am.saml.impl;

import com.galtenex.saml.amutil.util.BaseEncryptor;
import com.galtenex.saml.amutil.util.FileUtil;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Key store helpers. The stores are JKS files; a failure comes back as a SecurityException that
 * names the file and the alias.
 */
public class SAMLUtil {
    private SAMLUtil() {
    }

    /**
     * The private key under alias, with the public key of its certificate
     *
     * @param passphrase the store's and the key's passphrase, plain or as
     *            "&lt;encryptorId&gt;:&lt;value&gt;" (see BaseEncryptor.decryptPassphrase)
     */
    public static KeyPair getKeyPairFromKeyStore(String keyStoreFile, String passphrase, String alias) {
        try {
            char[] password = BaseEncryptor.decryptPassphrase(passphrase).toCharArray();
            KeyStore keyStore = loadKeyStore(keyStoreFile, password);
            Key key = keyStore.getKey(alias, password);
            if (!(key instanceof PrivateKey))
                throw new IllegalArgumentException("no private key under the alias");
            return new KeyPair(keyStore.getCertificate(alias).getPublicKey(), (PrivateKey) key);
        } catch (Exception e) {
            throw new SecurityException("Failed to load key pair from key store " + keyStoreFile + ", alias=" + alias
                    + ", cause=" + e.getMessage(), e);
        }
    }

    /**
     * The certificate under alias, read without a passphrase
     */
    public static Certificate getCertificateFromKeyStore(String keyStoreFile, String alias) {
        try {
            Certificate cert = loadKeyStore(keyStoreFile, null).getCertificate(alias);
            if (cert == null)
                throw new IllegalArgumentException("no certificate under the alias");
            return cert;
        } catch (Exception e) {
            throw new SecurityException("Failed to load certificate from key store " + keyStoreFile + ", alias="
                    + alias + ", cause=" + e.getMessage(), e);
        }
    }

    private static KeyStore loadKeyStore(String keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = FileUtil.getFileInputStream(keyStoreFile, null).stream) {
            keyStore.load(in, password);
        }
        return keyStore;
    }
}
