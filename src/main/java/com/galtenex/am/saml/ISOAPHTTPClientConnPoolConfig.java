package com.galtenex.am.saml;

/**
 * <p>Settings of the connection pool of the SOAP back-channel's HTTP client.</p>
 * <p>{@link SOAPHTTPClientConnPoolConfig#newInstance(java.util.Properties)} reads them from these
 * property keys; in an SP configuration file each key is written with the prefix
 * <code>soap.</code>. An absent key leaves its setting null (unset), except
 * <code>enabled-persistence-connection</code>, which then stays true.</p>
 * <ul>
 * <li><b><code>proxy-port</code></b> : the proxy port (number)</li>
 * <li><b><code>preemptive-authentication</code></b> : send credentials before the server asks (boolean)</li>
 * <li><b><code>content-char-set</code></b> : the character set of request content (text)</li>
 * <li><b><code>connection-time-out</code></b> : the connection time-out (number)</li>
 * <li><b><code>send-buffer-size</code></b> : the socket send buffer size (number)</li>
 * <li><b><code>receive-buffer-size</code></b> : the socket receive buffer size (number)</li>
 * <li><b><code>tcp-no-delay</code></b> : disable Nagle's algorithm (boolean)</li>
 * <li><b><code>max-connections-per-host</code></b> : the most connections to one host (number)</li>
 * <li><b><code>max-total-connections</code></b> : the most connections in all (number)</li>
 * <li><b><code>connection-retry-attemps</code></b> : how often a failed connection is retried (number);
 * the key is read with this spelling</li>
 * <li><b><code>enabled-protocols</code></b> : the SSL protocols, comma-separated (text)</li>
 * <li><b><code>enabled-cipher-suites</code></b> : the SSL cipher suites, comma-separated (text)</li>
 * <li><b><code>enabled-persistence-connection</code></b> : keep connections open (boolean)</li>
 * </ul>
 * <p>A number is read by <code>new Integer</code>: anything but plain digits, with an optional
 * sign, fails loading with a {@link SAMLException}. A boolean is true for "true" in any case and
 * false for any other text. A comma-separated text gives one array entry per part.</p>
 */
public interface ISOAPHTTPClientConnPoolConfig {

    void setProxyPort(Integer proxyPort);

    Integer getProxyPort();

    void setPreemptiveAuthentication(Boolean preemptiveAuthentication);

    Boolean getPreemptiveAuthentication();

    void setContentCharSet(String contentCharSet);

    String getContentCharSet();

    void setSendBufferSize(Integer sendBufferSize);

    Integer getSendBufferSize();

    void setReceiveBufferSize(Integer receiveBufferSize);

    Integer getReceiveBufferSize();

    void setTCPNoDelay(Boolean tcpNoDelay);

    Boolean getTCPNoDelay();

    void setMaxConnectionsPerHost(Integer maxConnectionsPerHost);

    Integer getMaxConnectionsPerHost();

    void setMaxTotalConnections(Integer maxTotalConnections);

    Integer getMaxTotalConnections();

    void setConnectionRetryAttempts(Integer connectionRetryAttempts);

    Integer getConnectionRetryAttempts();

    void setConnectionTimeOut(Integer connectionTimeOut);

    Integer getConnectionTimeOut();

    /** @param enabledCipherSuites comma-separated cipher suites */
    void setEnabledCipherSuites(String enabledCipherSuites);

    String[] getEnabledCipherSuites();

    /** @param enabledProtocols comma-separated protocols */
    void setEnabledProtocols(String enabledProtocols);

    String[] getEnabledProtocols();

    void setEnabledPersistenceConnection(Boolean enabledPersistenceConnection);

    Boolean getEnabledPersistenceConnection();
}
