/*
 * Serializable type with no fields yet; its serialVersionUID is fixed at 1.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Attribute of the user profile; only named as a list element type so far.
 */
public class NLSProfileAttribute implements Serializable {

    private static final long serialVersionUID = 1L;
}
