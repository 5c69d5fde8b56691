package com.galtenex.am.saml;

/**
 * <p>
 * An enum that describes the algorithm with which the service provider signs its SAML protocol messages.
 * The setting <code>signature.algo</code> names a constant exactly.</p>
 */
public enum SAMLSignatureAlgorithm {
    /**
     * This enum constant specifies RSA signatures over SHA-1 digests, the default.
     */
    RSA_SHA1;

}
