package com.galtenex.am.saml;

/**
 * <p>
 * An enum that describes the algorithm with which assertions are encrypted.</p>
 */
public enum SAMLEncryptionAlgorithm {
}
