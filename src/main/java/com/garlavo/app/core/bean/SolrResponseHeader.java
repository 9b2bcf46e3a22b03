/*
 * Declares no fields; the fixed serialVersionUID keeps its serialized form compatible across
 * changes to the class.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

/**
 * Header block of a Solr answer; only named as a field type so far.
 */
public class SolrResponseHeader implements Serializable {

    private static final long serialVersionUID = 1L;
}
