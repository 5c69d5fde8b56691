package com.galtenex.am.saml;

/**
 * <p>
 * An enum that describes the format of the <code>NameID</code> that the service provider asks for.</p>
 */
public enum NameIdFormat {
    /**
     * This enum constant specifies that the interpretation of the name identifier is left to the
     * identity provider.
     */
    Unspecified;

}
