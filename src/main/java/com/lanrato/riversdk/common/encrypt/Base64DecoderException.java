/*
 * Checked error from Base64Decoder.decode, carrying the decoder's message.
 */
package com.lanrato.riversdk.common.encrypt;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
