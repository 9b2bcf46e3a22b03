/*
 * Holds the data for the home screen: teams, sports, category filters and structure, menus, live
 * events and dynamic leads. It also declares the platform bit values that both this class and
 * NLSCategoryProgramsResponse use to filter leads.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSMenuItem;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSSport;
import com.garlavo.services.bean.NLSTeam;

import java.util.ArrayList;
import java.util.List;

public class NLSHomeResponse extends ServiceResponse {

    /**
     * Each value is one bit, so a lead's platform field can combine several platforms and be
     * tested with a bitwise and.
     */
    public enum DynamicLeadPlatform {
        PHONE(4),
        TABLET(2),
        CONNECTEDDEVICES(8);

        int value;

        DynamicLeadPlatform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private List<NLSDynamicLead> dynamicLead;
    private List<NLSTeam> teams;
    private List<NLSSport> sports;
    private List<NLSCategory> categoryFilters;
    private List<NLSCategory> categoryStructure;
    private List<NLSMenuItem> menus;
    private List<NLSProgram> liveEvents;

    public List<NLSDynamicLead> getDynamicLead() {
        return dynamicLead;
    }

    /**
     * Returns the leads whose platform mask shares a bit with the given platform, in their
     * original order. It returns null, not an empty list, when there are no leads or no lead
     * matches.
     */
    public List<NLSDynamicLead> getDynamicLead(DynamicLeadPlatform platform) {
        List<NLSDynamicLead> result = null;
        if (dynamicLead != null && !dynamicLead.isEmpty()) {
            for (NLSDynamicLead lead : dynamicLead) {
                // Example: a lead with mask 12 (8|4) matches PHONE, since 12 & 4 is 4, and it
                // fails TABLET, since 12 & 2 is 0.
                if ((lead.getPlatform() & platform.getValue()) != 0) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(lead);
                }
            }
        }
        return result;
    }

    public List<NLSTeam> getTeams() {
        return teams;
    }

    public List<NLSSport> getSports() {
        return sports;
    }

    public List<NLSCategory> getCategoryFilters() {
        return categoryFilters;
    }

    public List<NLSCategory> getCategoryStructure() {
        return categoryStructure;
    }

    public List<NLSMenuItem> getMenus() {
        return menus;
    }

    public List<NLSProgram> getLiveEvents() {
        return liveEvents;
    }

}
