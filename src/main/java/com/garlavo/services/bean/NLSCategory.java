/*
 * Read-only category record with four text fields and no setters; each getter returns null for a
 * field that was never set.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A category as listed in a category answer (subCategories) or on a program (categories).
 */
public class NLSCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String seoName;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
