/*
 * Serializable type with no fields; its serialVersionUID is fixed at 1.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Download entry of a game; only named as a list element type so far.
 */
public class NLSDownload implements Serializable {

    private static final long serialVersionUID = 1L;
}
