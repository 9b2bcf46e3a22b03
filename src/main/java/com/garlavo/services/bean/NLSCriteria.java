/*
 * Serializable type with no fields; its serialVersionUID is fixed at 1.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Criteria echoed by a search; only named as a field type so far.
 */
public class NLSCriteria implements Serializable {

    private static final long serialVersionUID = 1L;
}
