package com.galtenex.am.saml;

/**
 * <p>
 * An enum that describes which attribute of the user supplies the value of the <code>NameID</code>.</p>
 */
public enum NameIdValue {
}
