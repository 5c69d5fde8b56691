package com.galtenex.am.saml;

/**
 * <p>
 * An enum that describes which parts of a SAML response are signed.</p>
 */
public enum ResponseSignature {
}
