/*
 * Holds a profile locale entry; it has no fields yet, only a serialization version.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Locale entry of the user profile; only named as a list element type so far.
 */
public class NLSProfileLocale implements Serializable {

    private static final long serialVersionUID = 1L;
}
