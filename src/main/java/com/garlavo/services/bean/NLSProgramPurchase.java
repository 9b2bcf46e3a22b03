/*
 * Holds a program purchase option; no fields yet, only a serialization version.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Purchase option of one program; only named as a list element type so far.
 */
public class NLSProgramPurchase implements Serializable {

    private static final long serialVersionUID = 1L;
}
