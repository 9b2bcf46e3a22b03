/*
 * Holds a home-feed sport; no fields yet, only a serialization version.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Sport of the home feed; only named as a list element type so far.
 */
public class NLSSport implements Serializable {

    private static final long serialVersionUID = 1L;
}
