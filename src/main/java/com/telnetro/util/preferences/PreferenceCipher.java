package com.telnetro.util.preferences;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts preference values with AES. The AES key is derived (PBKDF2) from the package name and
 * the device id with the given salt. Each value is encrypted together with the name of its
 * preference, so that a value copied to another key does not decrypt.
 */
public final class PreferenceCipher {

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public PreferenceCipher(final byte[] salt, final String packageName, final String androidId) {
        try {
            final PBEKeySpec spec = new PBEKeySpec((packageName + androidId).toCharArray(), salt, 1000, 256);
            final byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            this.key = new SecretKeySpec(secret, "AES");
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the Base64 of a random IV and the encrypted "key:value", or null for a null value. */
    public String encrypt(final String value, final String key) {
        if (value == null) {
            return null;
        }
        try {
            final byte[] iv = new byte[16];
            this.random.nextBytes(iv);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(iv));
            final byte[] data = cipher.doFinal((key + ":" + value).getBytes(StandardCharsets.UTF_8));
            final byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the value that {@link #encrypt} stored under this key, or null if it does not decrypt. */
    public String decrypt(final String encrypted, final String key) {
        if (encrypted == null) {
            return null;
        }
        try {
            final byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(in, 0, 16));
            final String plain = new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            return plain.startsWith(key + ":") ? plain.substring(key.length() + 1) : null;
        } catch (final GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
