/*
 * Serializable type with no fields yet; its serialVersionUID is fixed at 1.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Purchase option of a bundle; only named as a list element type so far.
 */
public class NLSBundlePurchase implements Serializable {

    private static final long serialVersionUID = 1L;
}
