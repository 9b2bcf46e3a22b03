/*
 * Serializable type with no fields; its serialVersionUID is pinned at 1.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Blackout block of a program, game or channel; callers only test it for null.
 */
public class NLSBlackoutInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
