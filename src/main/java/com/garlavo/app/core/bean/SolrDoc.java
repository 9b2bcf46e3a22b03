/*
 * Serializable base document holding seoName and name, read only through getters and extended by
 * the category and program documents.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

public class SolrDoc implements Serializable {

    private static final long serialVersionUID = -8620618699622183334L;
    private String seoName;
    private String name;

    public String getSeoName() {
        return seoName;
    }

    public String getName() {
        return name;
    }
}
