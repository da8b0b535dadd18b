/*
 * Decodes Base64 text to a UTF-8 string, raising a checked exception for null or malformed input.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Decoder {

    /** Decodes Base64 text (standard or URL-safe alphabet) to a UTF-8 string. */
    public static String decode(String text) throws Base64DecoderException {
        if (text == null) {
            throw new Base64DecoderException("null input");
        }
        // Whitespace such as line breaks is removed first, because the java.util decoders reject
        // it.
        String s = text.replaceAll("\\s", "");
        try {
            // Any '-' or '_' selects the URL-safe alphabet; otherwise the standard alphabet is
            // used.
            byte[] bytes = s.indexOf('-') >= 0 || s.indexOf('_') >= 0
                    ? Base64.getUrlDecoder().decode(s) : Base64.getDecoder().decode(s);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
