/*
 * Holds one category's page: its own descriptive fields, its subcategories, its programs both as
 * one list and in groups, its paging and its dynamic leads. The leads can be filtered to one
 * platform. Each lead's platform value is read as a bit mask and tested against the platform enum
 * declared in NLSHomeResponse, so both classes filter the same way.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSPaging;

import java.util.ArrayList;
import java.util.List;

public class NLSCategoryProgramsResponse extends ServiceResponse {

    private String id, seoName, name, description, releaseDate, style, adTag;
    private boolean isShow;
    private int programCount;
    private NLSPaging paging;
    private List<NLSCategory> subCategories;
    private List<NLSProgram> programs;
    /**
     * Programs split into groups, each inner list being one group; this is kept apart from the
     * flat programs list.
     */
    private List<List<NLSProgram>> programGroups;
    private List<NLSDynamicLead> dynamicLead;

    public NLSPaging getPaging() {
        return paging;
    }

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

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getStyle() {
        return style;
    }

    public boolean isShow() {
        return isShow;
    }

    public int getProgramCount() {
        return programCount;
    }

    public String getAdTag() {
        return adTag;
    }

    public List<NLSCategory> getSubCategories() {
        return subCategories;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public List<List<NLSProgram>> getProgramGroups() {
        return programGroups;
    }

    public List<NLSDynamicLead> getDynamicLead() {
        return dynamicLead;
    }

    /**
     * Keeps the leads that match the given platform, in their original order. The platform is only
     * read when there is at least one lead, so a null platform fails only in that case.
     */
    public List<NLSDynamicLead> getDynamicLead(NLSHomeResponse.DynamicLeadPlatform platform) {
        List<NLSDynamicLead> result = null;
        if (dynamicLead != null && !dynamicLead.isEmpty()) {
            for (NLSDynamicLead lead : dynamicLead) {
                // The lead's platform is a bit mask. A lead with value 6 (4|2) matches PHONE (4)
                // and TABLET (2), but not CONNECTEDDEVICES (8), because 6 & 8 is 0.
                if ((lead.getPlatform() & platform.getValue()) != 0) {
                    // The list is created on the first match, so the result is null, not an empty
                    // list, when the leads are null, empty or none match.
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(lead);
                }
            }
        }
        return result;
    }

}
