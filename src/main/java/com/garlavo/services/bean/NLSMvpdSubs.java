/*
 * Serializable type with no fields yet; its serialVersionUID is fixed at 1.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Pay-TV provider block of the subscriptions answer; only named as a field type so far.
 */
public class NLSMvpdSubs implements Serializable {

    private static final long serialVersionUID = 1L;
}
