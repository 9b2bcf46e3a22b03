/*
 * Decrypts configuration text with a key read from ConfigManager's localization table, then turns
 * a fixed set of HTML entities into characters. decryptIfEncrypted is the guarded entry point.
 * decrypt runs byte decoding, decryption and UTF-8 conversion in that order.
 */
package com.garlavo.cipher;

import android.text.TextUtils;

import com.garlavo.engine.application.manager.ConfigManager;

import java.io.UnsupportedEncodingException;

public class TextDecryptor
{
    /**
     * Returns the input unchanged when it is empty, when it ends with } after trimming, or when
     * decrypt throws. Otherwise it returns decrypt's result, which is an empty string when
     * decoding fails.
     */
    public static String decryptIfEncrypted(String text) {
        if (!TextUtils.isEmpty(text)) {
            final String trimmed = text.trim();
            // Text ending with "}" is returned unchanged.
            if (!TextUtils.isEmpty(trimmed) && !trimmed.endsWith("}")) {
                try {
                    text = decrypt(ConfigManager.LocalizationTable.getValue("nmcDecryptKey"), trimmed);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return text;
    }
    
    /**
     * s is the key and s2 the encoded text. A failed step yields an empty string instead of
     * throwing, except for exceptions other than UnsupportedEncodingException from ByteDecryptor,
     * which reach the caller.
     */
    public static String decrypt(final String s, String s2) {
        byte[] array = null;
        byte[] decoded;
        try {
            decoded = ByteDecoder.decode(s2);
        }
        catch (Exception ex) {
            decoded = null;
            ex.printStackTrace();
        }
        if (decoded == null) {
            return "";
        }
        try {
            array = ByteDecryptor.decrypt(decoded, s);
        }
        catch (UnsupportedEncodingException ex2) {
            ex2.printStackTrace();
        }
        // From here s2 holds the result, which stays empty unless decryption produced bytes.
        s2 = "";
        if (array != null) {
            try {
                s2 = new String(array, "UTF-8");
                s2 = unescapeHtml(s2);
            }
            catch (UnsupportedEncodingException ex3) {
                ex3.printStackTrace();
                s2 = "";
            }
        }
        return s2;
    }
    
    private static String unescapeHtml(String s) {
        String s2;
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty((CharSequence)s)) {
            s2 = "";
        }
        else {
            // "&amp;" is replaced before "&lt;", "&gt;" and later entities, so "&amp;lt;" becomes
            // "<" and not "&lt;".
            s2 = s.replace("&lsquo;", "\u2018").replace("&rsquo;", "\u2019").replace("&ldquo;", "\u201c").replace("&rdquo;", "\u201d").replace("&trade;", "?").replace("&amp;", "&").replace("&frasl;", "/").replace("&lt;", "<").replace("&gt;", ">").replace("&hellip;", "\u2026").replace("&ndash;", "\u2013").replace("&quot;", "\"").replace("&nbsp;", " ");
        }
        return s2;
    }
}
