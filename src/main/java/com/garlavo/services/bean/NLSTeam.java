/*
 * Holds a game team; no fields yet, only a serialization version.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Team of a game; only named as a field type so far.
 */
public class NLSTeam implements Serializable {

    private static final long serialVersionUID = 1L;
}
