/*
 * Serializable type with no fields yet; its serialVersionUID is fixed at 1.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Menu entry of the home feed; only named as a list element type so far.
 */
public class NLSMenuItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
