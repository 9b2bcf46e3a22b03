/*
 * Thin facade over LicenseDatabase, reached through a static instance: getKeyset turns a stored
 * keyset id into bytes, and recordActivation stamps the current time.
 */
package com.garlavo.media.control;

import android.text.TextUtils;

public class LicenseStore {

    private static LicenseStore instance;
    private LicenseDatabase database;

    public static LicenseStore getInstance() {
        return instance;
    }

    public byte[] getKeyset(String url) {
        byte[] keysetId = null;
        if (!TextUtils.isEmpty(url)) {
            String keyset = database.getKeysetId(url);
            // An empty url gives null, but when the lookup finds no id the result is an empty
            // array; getBytes uses the platform default charset.
            keysetId = !TextUtils.isEmpty(keyset) ? keyset.getBytes() : new byte[0];
        }
        return keysetId;
    }

    public void recordActivation(String path) {
        database.updateActivationTime(path, System.currentTimeMillis());
    }
}
