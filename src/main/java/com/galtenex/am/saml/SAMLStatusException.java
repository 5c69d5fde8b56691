package com.galtenex.am.saml;

import org.opensaml.saml2.core.Status;

/**
 * A SAML response whose status is not Success. The message is the status code, followed by the
 * status message where there is one.
 */
public class SAMLStatusException extends Exception {
    private static final long serialVersionUID = 1L;

    private final transient Status status;

    public SAMLStatusException(Status status) {
        super(status.getStatusCode().getValue()
                + (status.getStatusMessage() != null ? ": " + status.getStatusMessage().getMessage() : ""));
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
