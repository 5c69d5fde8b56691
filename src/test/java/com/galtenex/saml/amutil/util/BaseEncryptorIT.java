package com.galtenex.saml.amutil.util;

import static org.junit.Assert.*;

import com.galtenex.saml.amutil.util.encryptor.ClearTextEncoder;

import org.junit.Test;

/** Runs after package, with the library loaded from its jar */
public class BaseEncryptorIT {

    @Test
    public void getAllEncryptorsListsClearTextEncoder() {
        IEncryptor[] all = BaseEncryptor.getAllEncryptors(BaseEncryptor.class.getClassLoader());
        assertEquals(1, all.length);
        assertTrue(all[0] instanceof ClearTextEncoder);
    }
}
