package com.garlavo.cipher;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the app's decryption of config bodies (TextDecryptor calls it with the configured
 * key). By the project's rule on hidden strings it decrypts nothing: the bytes come back as given
 * and the key is not used.
 */
public final class ByteDecryptor {

    private ByteDecryptor() {
    }

    public static byte[] decrypt(byte[] data, String key) throws UnsupportedEncodingException {
        return data;
    }
}
