package com.galtenex.saml.amutil.util;

/**
 * An encryptor of key store passphrases, named by an id of the form "name" or "name:userSalt".
 * BaseEncryptor holds the common implementation.
 */
public interface IEncryptor {

    byte[] encrypt(byte[] clearbytes);

    /**
     * Encrypt the input string and return it encoded as text
     */
    String encryptAndEncode(String inputString);

    void setUserSalt(String userSalt);

    String getUserSalt();

    /**
     * Class name without package
     */
    String getEncryptorShortName();

    /**
     * The id that BaseEncryptor.getInstance reads back to this encryptor
     */
    String getEncryptorId();
}
