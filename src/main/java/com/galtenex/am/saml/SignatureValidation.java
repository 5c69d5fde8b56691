package com.galtenex.am.saml;

/**
 * <p>
 * An enum that describes the signature signing requirement for <code>ArtifactResolve</code>,<code>NameIDMappingRequest</code> and <code>ArtifactResponse</code>,
 * <code>NameIDMappingResponse</code> SAML protocol messages.</p>
 * <ul>
 * <li><b><code>Required</code></b> : All signatures must be signed.</li> 
 * <li><b><code>Optional</code></b> : Signatures are optional. However, whenever a signature is present, the signature must be verified before 
 * the signed protocol message becomes trusted.</li> 
 * <li><b><code>Ignored</code></b> : All signatures will be ignored upon receipt.</li>
 * </ul>
 */
public enum SignatureValidation {
    /** 
     * This enum constant specifies that all signatures in the corresponding protocol message
     * must present and valid.
     */
    Required, 
    /** 
     * This enum constant specifies that signatures in the corresponding protocol message are 
     * optional. However, whenever a signature is present, the signature must be valid.
     */
    Optional, 
    /** 
     * This enum constant specifies that all signatures in the corresponding protocol message
     * should be ignored no matter whether present or not.
     */
    Ignored;
    
}
