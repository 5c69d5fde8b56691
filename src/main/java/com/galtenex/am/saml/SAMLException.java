package com.galtenex.am.saml;

/**
 * A failure of the SAML service provider, such as a configuration that cannot be loaded.
 */
public class SAMLException extends Exception {
    private static final long serialVersionUID = 1L;

    public SAMLException(String message) {
        super(message);
    }

    public SAMLException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A setting that is missing or cannot be used.
     */
    public static class ConfigurationException extends SAMLException {
        private static final long serialVersionUID = 1L;

        public ConfigurationException(String message) {
            super(message);
        }

        public ConfigurationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
