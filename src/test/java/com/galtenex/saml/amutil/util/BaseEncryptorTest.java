/*
 * Checks BaseEncryptor. It covers picking an encryptor from an id with an optional ":salt" suffix,
 * decoding passphrases written as "id:value", the jar requirement of getAllEncryptors, and
 * properties that are kept per thread.
 */
package com.galtenex.saml.amutil.util;

import static org.junit.Assert.*;

import com.galtenex.saml.amutil.util.encryptor.ClearTextEncoder;

import org.junit.Test;

public class BaseEncryptorTest {

    @Test
    public void getInstanceReadsNameAndSalt() {
        // A null id gives the ClearTextEncoder default.
        assertTrue(BaseEncryptor.getInstance(null) instanceof ClearTextEncoder);
        IEncryptor encryptor = BaseEncryptor.getInstance("ClearTextEncoder");
        assertTrue(encryptor instanceof ClearTextEncoder);
        assertEquals("ClearTextEncoder", encryptor.getEncryptorId());
        // ClearTextEncoder returns its input unchanged, colons included.
        assertEquals("pa:ss", encryptor.encryptAndEncode("pa:ss"));
        assertTrue(BaseEncryptor.getInstance("ClearTextEncoder:salt") instanceof ClearTextEncoder);
        try {
            // An unknown id throws SecurityException, while isValidEncryptorId just returns false.
            BaseEncryptor.getInstance("NoSuch");
            fail();
        } catch (SecurityException expected) {
        }
        assertTrue(BaseEncryptor.isValidEncryptorId("ClearTextEncoder:salt"));
        assertFalse(BaseEncryptor.isValidEncryptorId("NoSuch"));
    }

    @Test
    public void decryptPassphrase() {
        assertEquals("changeit", BaseEncryptor.decryptPassphrase("changeit"));
        assertEquals("changeit", BaseEncryptor.decryptPassphrase("ClearTextEncoder:changeit"));
        // Only the first colon splits the id from the value, so "ClearTextEncoder:pa:ss" decodes
        // to "pa:ss".
        assertEquals("pa:ss", BaseEncryptor.decryptPassphrase("ClearTextEncoder:pa:ss"));
        assertEquals("changeit", BaseEncryptor.decryptPassphrase("changeit", "ClearTextEncoder"));
        // not an encryptor id, or no value after it: the input is the passphrase
        assertEquals("NoSuch:changeit", BaseEncryptor.decryptPassphrase("NoSuch:changeit"));
        assertEquals("ClearTextEncoder:", BaseEncryptor.decryptPassphrase("ClearTextEncoder:"));
    }

    @Test
    public void getAllEncryptorsNeedsAJar() {
        try {
            // the tests run from target/classes; BaseEncryptorIT runs from the built jar
            BaseEncryptor.getAllEncryptors(BaseEncryptor.class.getClassLoader());
            fail();
        } catch (SecurityException e) {
            assertTrue(e.getMessage().contains("not loaded from jar file"));
        }
    }

    @Test
    public void threadPropertyIsSeenOnItsOwnThreadOnly() throws Exception {
        BaseEncryptor.setThreadProperty("name", "value");
        final String[] seen = {"unset"};
        // The one-element array lets the lambda report its result, and join both waits for the
        // thread and makes its write visible here.
        Thread other = new Thread(() -> seen[0] = BaseEncryptor.getThreadProperty("name"));
        other.start();
        other.join();
        assertNull(seen[0]);
        assertEquals("value", BaseEncryptor.getThreadProperty("name"));
        // Removing the property keeps it from leaking into later tests that run on this thread.
        BaseEncryptor.removeThreadProperty("name");
        assertNull(BaseEncryptor.getThreadProperty("name"));
    }
}
