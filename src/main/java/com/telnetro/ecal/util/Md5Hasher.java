/*
 * Returns the MD5 digest of a string as lowercase hex, two digits per byte, or "" if MD5 is
 * unavailable.
 */
package com.telnetro.ecal.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A helper class to hash using Md5.
 */
public final class Md5Hasher {

    public static String md5Hex(String content) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            algorithm.update(content.getBytes());
            byte[] digest = algorithm.digest();
            StringBuilder result = new StringBuilder();
            for (byte byteValue : digest) {
                // Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff"; byte
                // 10 gives "a", which is padded to "0a".
                String hex = Integer.toHexString(byteValue & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                result.append(hex);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
