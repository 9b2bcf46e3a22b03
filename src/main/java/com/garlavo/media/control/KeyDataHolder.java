/*
 * Serializable wrapper around one DataType.KeyData value, readable only inside this package
 * through getKeyData.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.io.Serializable;

public class KeyDataHolder implements Serializable {

    private DataType.KeyData keyData;

    DataType.KeyData getKeyData() {
        return keyData;
    }
}
