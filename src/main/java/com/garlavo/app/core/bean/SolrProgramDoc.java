/*
 * Serializable search document for a program. It adds description, image, runtime, dates, a type,
 * a purchase type, a sequence and several ids to the seoName and name inherited from SolrDoc, all
 * exposed only through getters.
 */
package com.garlavo.app.core.bean;

public class SolrProgramDoc extends SolrDoc {


    private static final long serialVersionUID = -6791047877716413819L;

    private String description;
    private String image;
    /**
     * runtime and progType are ints, so they read 0 when absent, while the string fields stay
     * null.
     */
    private int runtime;

    /**
     * 发行时间（日期）
     */
    private String releaseDate;

    private String beginDateTime;

    private String endDateTime;

    private int progType;

    private String purchaseTypeId;

    private String sequence;

    private String pid;

    private String eventId;

    private String programCode;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public int getProgType() {
        return progType;
    }

    public String getPurchaseTypeId() {
        return purchaseTypeId;
    }

    public String getSequence() {
        return sequence;
    }

    public String getPid() {
        return pid;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getEventId() {
        return eventId;
    }

    public String getProgramCode() {
        return programCode;
    }

    @Override
    public String toString() {
        // Inherited values are read through getSeoName and getName because those fields are
        // private in SolrDoc. Null strings print as null. releaseDate and the two date-times are
        // unquoted while the int progType is quoted, giving output such as "runtime=90,
        // releaseDate=null, ..., progType='2'".
        final StringBuilder sb = new StringBuilder("SolrProgramDoc{");
        sb.append("seoName='").append(getSeoName()).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", image='").append(image).append('\'');
        sb.append(", runtime=").append(runtime);
        sb.append(", releaseDate=").append(releaseDate);
        sb.append(", beginDateTime=").append(beginDateTime);
        sb.append(", endDateTime=").append(endDateTime);
        sb.append(", name='").append(getName()).append('\'');
        sb.append(", progType='").append(progType).append('\'');
        sb.append(", purchaseTypeId='").append(purchaseTypeId).append('\'');
        sb.append(", sequence='").append(sequence).append('\'');
        sb.append(", pid='").append(pid).append('\'');
        sb.append(", eventId='").append(eventId).append('\'');
        sb.append(", programCode='").append(programCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
