package com.galtenex.am.saml;

/**
 * Request types of the SOAP back-channel, named as the SAML 2.0 request messages.
 */
public class SAMLConstants2 {
    private SAMLConstants2() {
    }

    /** An ArtifactResolve, answered by an ArtifactResponse */
    public static final String REQUEST_TYPE_ARTIFACT_RESOLUTION = "ArtifactResolve";
    /** An AttributeQuery, answered by a Response */
    public static final String REQUEST_TYPE_ATTRIBUTE_QUERY = "AttributeQuery";
}
