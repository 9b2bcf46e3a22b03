/*
 * Serializable search document that adds category fields, such as a leaf flag, style and ids, and
 * person fields, such as names, record, rank and weight class, to the seoName and name from
 * SolrDoc. It has getters only, with no setters or value-taking constructors. Keep
 * serialVersionUID unchanged unless older serialized forms should be rejected.
 */
package com.garlavo.app.core.bean;

public class SolrCategoryDoc extends SolrDoc {
    private static final long serialVersionUID = 1462460788621110310L;
    private boolean leaf;
    private String style;
    private String extId;
    private String catId;

    private String record;
    private String lastName;
    private String weightClass;
    private String nickname;
    private String urlName;
    private String fighterRank;
    private String firstName;

    public boolean isLeaf() {
        return leaf;
    }

    public String getStyle() {
        return style;
    }

    public String getExtId() {
        return extId;
    }

    public String getCatId() {
        return catId;
    }

    public String getRecord() {
        return record;
    }

    public String getLastName() {
        return lastName;
    }

    public String getWeightClass() {
        return weightClass;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getFighterRank() {
        return fighterRank;
    }

    public String getFirstName() {
        return firstName;
    }
}
