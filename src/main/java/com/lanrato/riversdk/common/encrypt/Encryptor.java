/*
 * Produces request signs as the MD5 hex of a string; a null string gives an empty sign.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signs: the MD5 digest of the UTF-8 string, in lowercase hex.
 */
public class Encryptor {

    public static String encrypt(String text) {
        if (text == null) {
            // null gives "" rather than throwing.
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // An MD5 digest is 16 bytes, so every non-null input yields 32 hex characters.
            return EncryptUtil.toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Alias of encrypt.
     */
    public static String generateSign(String text) {
        return encrypt(text);
    }
}
