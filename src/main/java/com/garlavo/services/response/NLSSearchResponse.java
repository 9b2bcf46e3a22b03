/*
 * Carries a search result: the criteria the search ran with, the programs found and the paging
 * details. Each is exposed by a plain getter and left unassigned by this class.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSCriteria;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSPaging;

import java.util.List;

public class NLSSearchResponse extends ServiceResponse {

    private NLSCriteria criteria;

    private List<NLSProgram> programs;

    private NLSPaging paging;

    public NLSPaging getPaging() {
        return paging;
    }

    public NLSCriteria getCriteria() {
        return criteria;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

}
