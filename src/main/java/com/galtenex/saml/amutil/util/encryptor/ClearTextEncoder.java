package com.galtenex.saml.amutil.util.encryptor;

import com.galtenex.saml.amutil.util.BaseEncryptor;

/**
 * The encryptor whose value is the clear text itself: "ClearTextEncoder:changeit" stands for the
 * passphrase changeit.
 */
public class ClearTextEncoder extends BaseEncryptor {

    @Override
    public byte[] encrypt(byte[] clearbytes) {
        return clearbytes;
    }

    @Override
    protected byte[] decrypt(byte[] encryptedbytes) {
        return encryptedbytes;
    }

    /**
     * The text is kept as it is, not Base64 encoded
     */
    @Override
    public String encryptAndEncode(String inputString) {
        return inputString;
    }

    @Override
    protected String decodeAndDecrypt(String inputString) {
        return inputString;
    }
}
