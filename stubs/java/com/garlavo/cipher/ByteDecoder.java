package com.garlavo.cipher;

import java.nio.charset.Charset;

/**
 * Stand-in for the app's decoder of encrypted config bodies (TextDecryptor calls it). By the
 * project's rule on hidden strings it decodes nothing: it hands the text on as its UTF-8 bytes.
 */
public final class ByteDecoder {

    private ByteDecoder() {
    }

    public static byte[] decode(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }
}
