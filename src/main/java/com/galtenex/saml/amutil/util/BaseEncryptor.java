package com.galtenex.saml.amutil.util;

import com.galtenex.saml.amutil.util.encryptor.ClearTextEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base for encryptors created from an id of the form "name" or "name:userSalt", where name is a
 * simple class name in the package that holds ClearTextEncoder.
 */
public abstract class BaseEncryptor implements IEncryptor {

    /**
     * Subclass needs to override
     */
    @Override
    public abstract byte[] encrypt(byte[] clearbytes);

    /**
     * Subclass needs to override
     */
    protected abstract byte[] decrypt(byte[] encryptedbytes);

    /**
     * Encrypt and encode input string
     */
    @Override
    @SuppressWarnings("restriction")
	public String encryptAndEncode(String inputString) {
        try {
        	// Text is turned into bytes, encrypted, then Base64 encoded. decodeAndDecrypt undoes
        	// these steps in reverse order. Any exception comes back as a SecurityException that
        	// carries the encryptor short name.
        	return EncodingUtil.toString(Base64.encode(encrypt(EncodingUtil.toBytes(inputString))));
        } catch (Exception e) {
            throw new SecurityException("Failed to encrypt passphrase, encryptorId=" + getEncryptorShortName()
                    + ", cause=" + e.getMessage(), e);
        }
    }

    /**
     * Decode and decrypt input string
     */
    @SuppressWarnings("restriction")
	protected String decodeAndDecrypt(String inputString) {
        try {
        	return EncodingUtil.toString(decrypt(Base64.decode(EncodingUtil.toBytes(inputString))));
        } catch (Exception e) {
            throw new SecurityException("Failed to decrypt passphrase, encryptorId=" + getEncryptorShortName()
                    + ", cause=" + e.getMessage(), e);
        }
    }

    /**
     * By default, do nothing, subclass can override if needed
     */
    @Override
    public void setUserSalt(String userSalt) {
    }

    /**
     * By default, return null, subclass can override if needed
     */
    @Override
    public String getUserSalt() {
        return null;
    }

    /**
     * By default, return class name without package, subclass can override if needed
     */
    @Override
    public String getEncryptorShortName() {
        // Skips the package prefix plus its trailing '.'. For example, package "a.b" (length 3)
        // and class "a.b.Foo" give "Foo".
        return getClass().getName().substring(1 + STRING_LENGTH_OF_ENCRYPTOR_PACKAGE);
    }

    /**
     * By default, return encryptorShortName or encryptorShortName with userSalt, subclass can override if needed
     */
    @Override
    public String getEncryptorId() {
        String userSalt = getUserSalt();
        String encryptorId = getEncryptorShortName();
        // An empty salt gives the bare short name, so getInstance reads the id back as the same
        // name with no salt.
        if (userSalt != null && userSalt.length() > 0)
            encryptorId += ":" + userSalt;
        return encryptorId;
    }

    public final static IEncryptor getInstance(String encryptorId) {
        String encryptorName = null;
        String userSalt = null;
        StringTokenizer tokenizer = null;
        if (encryptorId != null && encryptorId.length() > 0) {
            // StringTokenizer skips empty tokens, so "A::s" parses like "A:s". Any token after the
            // second is ignored.
            tokenizer = new StringTokenizer(encryptorId, ":");
            if (tokenizer.hasMoreTokens())
                encryptorName = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens())
                userSalt = tokenizer.nextToken();
        }

        // A null or empty id, or a missing name part, falls back to ClearTextEncoder.
        if (encryptorName == null || encryptorName.length() == 0)
            encryptorName = ClearTextEncoder.class.getSimpleName();
        try {
            // Only support instantiation for encryptor in same package
            IEncryptor encryptor = (IEncryptor) Class.forName(ENCRYPTOR_PACKAGE + '.' + encryptorName).newInstance();
            // The salt is null when the id has no second token.
            encryptor.setUserSalt(userSalt);
            return encryptor;
        } catch (Exception e) {
            // An unknown class, a class that cannot be instantiated, or one that is not an
            // IEncryptor all end up here.
            throw new SecurityException("Invalid encryptor id, encryptorId=" + encryptorId, e);
        }
    }

    static final Class CLEARTEXTENCODER_CLASS = ClearTextEncoder.class;
    static final String ENCRYPTOR_PACKAGE = ClassLoaderUtil.getPackageName(CLEARTEXTENCODER_CLASS);
    /**
     * Static fields initialize in textual order, and each of these three depends on the one above
     * it.
     */
    static final int STRING_LENGTH_OF_ENCRYPTOR_PACKAGE = ENCRYPTOR_PACKAGE.length();

    /**
     * Filled on the first successful call and returned from then on, even when a different loader
     * is passed.
     */
    static IEncryptor[] allEncryptors = null;

    public final static IEncryptor[] getAllEncryptors(ClassLoader loader) {
        if (allEncryptors != null)
            return allEncryptors;

        try {
            List encryptorList = new ArrayList();
            List list = ClassLoaderUtil.getClassesOfSamePackage(loader, CLEARTEXTENCODER_CLASS);
            if (list == null)
                throw new IllegalStateException("Failed to get all encryptors, encryptor not loaded from jar file");

            // Only support instantiation for encryptor in same package
            for (int i = 0; i < list.size(); i++) {
                String className = (String) list.get(i);
                // BaseEncryptor is abstract and cannot be instantiated, so it is skipped.
                if (className.equals(BaseEncryptor.class.getName()))
                    continue;
                Class clz = Class.forName(className);
                //Check class can be instantiated as IEncryptor instance
                if (IEncryptor.class.isAssignableFrom(clz)) {
                    encryptorList.add(clz.newInstance());
                }
            }

            // If an exception is thrown, the cache stays null, so the next call tries again.
            allEncryptors = (IEncryptor[]) encryptorList.toArray(new IEncryptor[0]);
        } catch (Exception e) {
            throw new SecurityException(e.getMessage(), e);
        }
        return allEncryptors;
    }

    /**
     * Decrypt passphrase only if input contains valid encryptorId, otherwise return input directly
     *
     * @param singleFieldEncryptedKeystorePassphrase encrypted passphrase, might be prefixed with an encryptor id
     *            followed by ':'
     */
    public static String decryptPassphrase(String singleFieldEncryptedKeystorePassphrase) {
        String passphrase = singleFieldEncryptedKeystorePassphrase;
        // A ClearTextEncoder value is split at the first ':', so the clear text may itself contain
        // ':'. Other ids are split at the last ':', so a salted id stays whole. For example,
        // "Foo:s1:QUJD" gives the id "Foo:s1" and the value "QUJD". A null input throws
        // NullPointerException.
        int sep = passphrase.startsWith(ClearTextEncoder.class.getSimpleName()) ? passphrase.indexOf(':') :
                passphrase.lastIndexOf(':');
        // Both the id and the value must be non-empty. Otherwise the whole input is returned as a
        // plain passphrase.
        if (sep > 0 && sep < passphrase.length() - 1) {
            String encryptorId = passphrase.substring(0, sep);
            String encryptedValue = passphrase.substring(sep + 1);
            if (isValidEncryptorId(encryptorId)) {
                return decryptPassphrase(encryptedValue, encryptorId);
            }
        }
        return passphrase;
    }

    /**
     * Decrypt passphrase only if input can be converted to valid encryptor instance
     *
     * @param encryptedKeystorePassphrase BASE64 encoded passphrase encrypted by one of the encryptors
     * @param encryptorId must be valid encryptor id returned from getEncryptorId() call
     */
    public static String decryptPassphrase(String encryptedKeystorePassphrase, String encryptorId) {
        // Throws ClassCastException if the named encryptor does not extend BaseEncryptor.
        BaseEncryptor encryptor = (BaseEncryptor) getInstance(encryptorId);
        return encryptor.decodeAndDecrypt(encryptedKeystorePassphrase);
    }

    public static boolean isValidEncryptorId(String encryptorId) {
        try {
            // Valid only means an instance can be created. Nothing is decrypted.
            getInstance(encryptorId);
            return true;
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * Set thread property, which can be used to pass additional info to an access method<br>
     * Typical usage:
     *
     * <pre>
     * try {
     *     setThreadProperty(name, value);
     *     accessMethodToGetAndUseThreadPropertyValue(&quot;name&quot;);
     * } finally {
     *     removeThreadProperty(name);
     * }
     * </pre>
     *
     * @see removeThreadProperty
     */
    public static void setThreadProperty(String name, String value) {
        ((Properties) threadProperty.get()).setProperty(name, value);
    }

    /**
     * Remove thread property, which was used to pass additional info to an access method<br>
     * For details, check setThreadProperty
     */
    public static void removeThreadProperty(String name) {
        ((Properties) threadProperty.get()).remove(name);
    }

    /**
     * Get thread property, which was used to pass additional info to an access method
     */
    public static String getThreadProperty(String name) {
        return ((Properties) threadProperty.get()).getProperty(name);
    }

    /**
     * Each thread gets its own Properties, so a value set here is seen only on that thread. A
     * pooled thread keeps the value until it is removed.
     */
    private static ThreadLocal threadProperty = new ThreadLocal() {
        @Override
        protected synchronized Object initialValue() {
            return new Properties();
        }
    };

}
