/*
 * Holds one page of archived programs with its paging data and the span of years the archive
 * covers. There are no setters, so the class only exposes values taken from the reply.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSPaging;

import java.util.List;

public class NLSArchiveEventsResponse extends ServiceResponse {

    private NLSPaging paging;
    private List<NLSProgram> programs;
    /**
     * The current year and the two bounds are plain ints, so each is 0 when the reply leaves it
     * unset.
     */
    private int currentYear, minYear, maxYear;

    public NLSPaging getPaging() {
        return paging;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public int getMinYear() {
        return minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }

}
