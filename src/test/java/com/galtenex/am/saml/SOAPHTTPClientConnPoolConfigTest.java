/*
 * Tests SOAPHTTPClientConnPoolConfig.newInstance on plain keys without the soap. prefix. One test
 * reads every key, one checks absent and misspelled keys, and one checks that a bad number fails
 * with its NumberFormatException as the cause.
 */
package com.galtenex.am.saml;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class SOAPHTTPClientConnPoolConfigTest {

    /**
     * Builds Properties from alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Properties props(String... keyValues) {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2)
            props.setProperty(keyValues[i], keyValues[i + 1]);
        return props;
    }

    @Test
    public void loadsEveryKey() throws SAMLException {
        ISOAPHTTPClientConnPoolConfig config = SOAPHTTPClientConnPoolConfig.newInstance(props(
                "proxy-port", "8080", "preemptive-authentication", "TRUE", "content-char-set", "UTF-8",
                "connection-time-out", "5000", "send-buffer-size", "1024", "receive-buffer-size", "2048",
                "tcp-no-delay", "yes", "max-connections-per-host", "5", "max-total-connections", "20",
                "connection-retry-attemps", "3", "enabled-cipher-suites", "TLS_A,TLS_B",
                "enabled-protocols", "TLSv1.2,TLSv1.3", "enabled-persistence-connection", "false"));
        assertEquals(Integer.valueOf(8080), config.getProxyPort());
        // TRUE in capitals still reads as true, since any case of "true" does.
        assertEquals(Boolean.TRUE, config.getPreemptiveAuthentication());
        assertEquals("UTF-8", config.getContentCharSet());
        assertEquals(Integer.valueOf(5000), config.getConnectionTimeOut());
        assertEquals(Integer.valueOf(1024), config.getSendBufferSize());
        assertEquals(Integer.valueOf(2048), config.getReceiveBufferSize());
        // "yes" gives false rather than an error, since only "true" in some case counts as true.
        assertEquals(Boolean.FALSE, config.getTCPNoDelay());
        assertEquals(Integer.valueOf(5), config.getMaxConnectionsPerHost());
        assertEquals(Integer.valueOf(20), config.getMaxTotalConnections());
        assertEquals(Integer.valueOf(3), config.getConnectionRetryAttempts());
        // Comma-separated text becomes one array entry per part, in order.
        assertArrayEquals(new String[]{"TLS_A", "TLS_B"}, config.getEnabledCipherSuites());
        assertArrayEquals(new String[]{"TLSv1.2", "TLSv1.3"}, config.getEnabledProtocols());
        assertEquals(Boolean.FALSE, config.getEnabledPersistenceConnection());
    }

    @Test
    public void absentKeysStayUnsetButPersistenceStaysTrue() throws SAMLException {
        ISOAPHTTPClientConnPoolConfig config = SOAPHTTPClientConnPoolConfig.newInstance(props(
                "enabled-protocols", "TLSv1.2", "connection-retry-attempts", "3"));
        assertArrayEquals(new String[]{"TLSv1.2"}, config.getEnabledProtocols());
        // The correctly spelled connection-retry-attempts key is not the one the loader reads, so
        // this setting stays null.
        assertNull(config.getConnectionRetryAttempts());
        assertNull(config.getProxyPort());
        assertNull(config.getTCPNoDelay());
        assertNull(config.getEnabledCipherSuites());
        // Persistence is the one setting that defaults to true when its key is absent.
        assertEquals(Boolean.TRUE, config.getEnabledPersistenceConnection());
    }

    @Test
    public void badNumberFailsWithItsCause() {
        try {
            SOAPHTTPClientConnPoolConfig.newInstance(props("proxy-port", "8k"));
            fail();
        } catch (SAMLException e) {
            // new Integer("8k") throws NumberFormatException, which the loader keeps as the cause
            // of its SAMLException.
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
    }
}
