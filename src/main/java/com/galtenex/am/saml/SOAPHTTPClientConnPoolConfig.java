/*
 * Holds the connection settings for a SOAP-over-HTTP client, built from a Properties object.
 * newInstance turns the properties into a String map and hands it to the private constructor. The
 * constructor reads each known key, parses numbers and booleans, and stores them through the
 * public setters, which callers may also use later to change single values. Every setting is a
 * wrapper or an array, so null can mean "not configured", except the persistence flag, which
 * starts true. Cipher suite and protocol lists arrive as one comma-separated string and are stored
 * as String arrays.
 */
package com.galtenex.am.saml;

import com.galtenex.saml.amutil.util.MapUtil;
import com.galtenex.saml.amutil.util.TypeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * <p>This class is the implementation of {@link ISOAPHTTPClientConnPoolConfig}.</p>
 * <p>For a description of the parameters that can be set in the configuration properties, please check
 * {@link ISOAPHTTPClientConnPoolConfig}.</p>
 */
public class SOAPHTTPClientConnPoolConfig implements
		ISOAPHTTPClientConnPoolConfig {

	/**
	 * Numeric fields are Integer rather than int so that null can record a key missing from the
	 * configuration; the getters pass that null on to the caller.
	 */
	private Integer		  proxyPort;
	private Boolean		  preemptiveAuthentication;
	private String		  contentCharSet;
	private Integer		  connectionTimeout;
	private Integer		  sendBufferSize;
	private Integer		  receiveBufferSize;
	private Boolean		  tcpNoDelay;
	private Integer	      maxConnectionsPerHost;
	private Integer		  maxTotalConnections;
	private Integer		  connectionRetryAttempts;
	/**
	 * Both arrays are filled from comma-separated text by their setters, and the getters hand out
	 * the same array object, so a caller that changes an element changes the stored setting.
	 */
	private String[]	  enabledProtocols;
	private String[]	  enabledCipherSuites;
	/**
	 * Stays true when "enabled-persistence-connection" is absent.
	 */
	private Boolean       enabledPersistenceConnection = true;
	
	/**
	 * Loads the SOAPHTTPClientConnPoolConfig instance from a Properties instance.
	 * @param    props the Properties object
	 * @return Newly loaded SOAPHTTPClientConnPoolConfig object
	 * @throws SAMLException
	 */
	public static SOAPHTTPClientConnPoolConfig newInstance(Properties props) throws SAMLException {
		// The map conversion and the constructor both sit inside the try, so a failure while
		// reading values, such as a NumberFormatException from a non-numeric port, reaches the
		// caller wrapped in a SAMLException with the message "Failed to load configuration".
		try {
			Map<String, String> params = MapUtil.toMap(props,new HashMap<String, String>());
			return new SOAPHTTPClientConnPoolConfig(params);
		} catch (SAMLException e) {
			// A SAMLException is rethrown unchanged rather than being wrapped a second time by the
			// general catch below.
			throw e;
		} catch (Exception e) {
			throw new SAMLException("Failed to load configuration", e);
		}
	}

	/**
	 * Only newInstance in this class calls this constructor, and it applies every setting once, in
	 * the order written.
	 */
	private SOAPHTTPClientConnPoolConfig(Map<String, String> params)
				throws SAMLException.ConfigurationException {

		// An absent key leaves its setting null, meaning unset, and persistence true. Numbers go through new Integer, so
		// "8080" gives 8080 while " 8080" or "8k" throws NumberFormatException. Booleans use
		// Boolean.valueOf: only "true" in any case gives true, and any other text, "yes" included,
		// gives false.
		setProxyPort(params.get("proxy-port") != null ? new Integer(params.get("proxy-port")) : null);
		setPreemptiveAuthentication(params.get("preemptive-authentication") != null ? Boolean.valueOf(params.get("preemptive-authentication")) : null);
        // The char set name is stored exactly as given, with no check that it names a known
        // charset.
        setContentCharSet(params.get("content-char-set"));
		setConnectionTimeOut(params.get("connection-time-out") != null ? new Integer(params.get("connection-time-out")) : null);
		setSendBufferSize(params.get("send-buffer-size") != null ? new Integer(params.get("send-buffer-size")) : null);
		setReceiveBufferSize(params.get("receive-buffer-size") != null ? new Integer(params.get("receive-buffer-size")) : null);
		setTCPNoDelay(params.get("tcp-no-delay") !=null ? Boolean.valueOf(params.get("tcp-no-delay")) : null);
		setMaxConnectionsPerHost(params.get("max-connections-per-host") != null ? new Integer(params.get("max-connections-per-host")) : null);
		setMaxTotalConnections(params.get("max-total-connections") != null ? new Integer(params.get("max-total-connections")) : null);
		// The retry count is read only from the key spelled exactly "connection-retry-attemps"; a
		// property named any other way is not seen, and the field stays null.
		setConnectionRetryAttempts(params.get("connection-retry-attemps") != null ? new Integer(params.get("connection-retry-attemps")) : null);
		setEnabledCipherSuites(params.get("enabled-cipher-suites"));
		setEnabledProtocols(params.get("enabled-protocols"));
		// Unlike the other settings, a value that is present replaces the initial true, so
		// "false", "no" or an empty string all turn persistence off.
		if(params.get("enabled-persistence-connection") != null)
			setEnabledPersistenceConnection(Boolean.valueOf(params.get("enabled-persistence-connection")));
	}

	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setProxyPort(java.lang.Integer)
	 */
	public void setProxyPort(Integer proxyPort) {
		this.proxyPort = proxyPort;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getProxyPort()
	 */
	public Integer getProxyPort() {
		return proxyPort;
	}
	
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setPreemptiveAuthentication(java.lang.Boolean)
	 */
	public void setPreemptiveAuthentication(
			Boolean preemptiveAuthentication) {
		this.preemptiveAuthentication = preemptiveAuthentication;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getPreemptiveAuthentication()
	 */
	public Boolean getPreemptiveAuthentication() {
		return preemptiveAuthentication;
	}
	
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setContentCharSet(java.lang.String)
	 */
	public void setContentCharSet(String contentCharSet) {
		this.contentCharSet = contentCharSet;
	}
	
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getContentCharSet()
	 */
	public String getContentCharSet() {
		return contentCharSet;
	}
	
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setSendBufferSize(java.lang.Integer)
	 */
	public void setSendBufferSize(Integer sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getSendBufferSize()
	 */
	public Integer getSendBufferSize() {
		return sendBufferSize;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setReceiveBufferSize(java.lang.Integer)
	 */
	public void setReceiveBufferSize(Integer receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getReceiveBufferSize()
	 */
	public Integer getReceiveBufferSize() {
		return receiveBufferSize;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setTCPNoDelay(java.lang.Boolean)
	 */
	public void setTCPNoDelay(Boolean tcpNoDelay) {
		this.tcpNoDelay = tcpNoDelay;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getTCPNoDelay()
	 */
	public Boolean getTCPNoDelay() {
		return tcpNoDelay;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setMaxConnectionsPerHost(java.lang.Integer)
	 */
	public void setMaxConnectionsPerHost(Integer maxConnectionsPerHost) {
		this.maxConnectionsPerHost = maxConnectionsPerHost;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getMaxConnectionsPerHost()
	 */
	public Integer getMaxConnectionsPerHost() {
		return maxConnectionsPerHost;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setMaxTotalConnections(java.lang.Integer)
	 */
	public void setMaxTotalConnections(Integer maxTotalConnections) {
		this.maxTotalConnections = maxTotalConnections;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getMaxTotalConnections()
	 */
	public Integer getMaxTotalConnections() {
		return maxTotalConnections;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setConnectionRetryAttempts(java.lang.Integer)
	 */
	public void setConnectionRetryAttempts(Integer connectionRetryAttempts) {
		this.connectionRetryAttempts = connectionRetryAttempts;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getConnectionRetryAttempts()
	 */
	public Integer getConnectionRetryAttempts() {
		return connectionRetryAttempts;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setConnectionTimeOut(java.lang.Integer)
	 */
	public void setConnectionTimeOut(Integer connectionTimeOut) {
		// The value is stored in connectionTimeout; the constructor fills it from the
		// "connection-time-out" key.
		this.connectionTimeout = connectionTimeOut;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getConnectionTimeOut()
	 */
	public Integer getConnectionTimeOut() {
		return connectionTimeout;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setEnabledCipherSuites(java.lang.String)
	 */
	public void setEnabledCipherSuites(String enabledCipherSuites) {
		// A null argument leaves the stored suites unchanged, so a missing key keeps the field
		// null during construction, and a later call with null does not clear an earlier list.
		if(enabledCipherSuites != null)
		{
			// Text without a comma becomes a one-element array, so "A" gives {"A"}; text with a
			// comma, such as "A,B", goes to TypeUtil.stringSplit with "," and the returned list is
			// copied into a new String array.
			if(enabledCipherSuites.indexOf(",") != -1)
				this.enabledCipherSuites = TypeUtil.stringSplit(enabledCipherSuites,",").toArray(new String[0]);
			else
				this.enabledCipherSuites = new String[]{enabledCipherSuites};
		}
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getEnabledCipherSuites()
	 */
	public String[] getEnabledCipherSuites() {
		return this.enabledCipherSuites;
	}

	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setEnabledProtocols(java.lang.String)
	 */
	public void setEnabledProtocols(String enabledProtocols) {
		// Unlike the cipher suite setter, null here resets the protocols to null, so a later call
		// can clear an earlier list.
		if(enabledProtocols != null)
		{
			// Uses the same split rule as the cipher suites: one value without a comma becomes a
			// single-element array.
			if(enabledProtocols.indexOf(",") != -1)
				this.enabledProtocols = TypeUtil.stringSplit(enabledProtocols,",").toArray(new String[0]);
			else
				this.enabledProtocols = new String[]{enabledProtocols};
		}
		else
			this.enabledProtocols=null;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getEnabledProtocols()
	 */
	public String[] getEnabledProtocols() {
		return this.enabledProtocols;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#setEnabledPersistenceConnection(java.lang.Boolean)
	 */
	public void setEnabledPersistenceConnection(Boolean enabledPersistenceConnection) {
		// Passing null replaces the initial true with null, and getEnabledPersistenceConnection
		// then returns that null.
		this.enabledPersistenceConnection = enabledPersistenceConnection;
	}
	/** {@inheritDoc}
	 * @see com.galtenex.am.saml.ISOAPHTTPClientConnPoolConfig#getEnabledPersistenceConnection()
	 */
	public Boolean getEnabledPersistenceConnection() {
		return enabledPersistenceConnection;
	}

}
