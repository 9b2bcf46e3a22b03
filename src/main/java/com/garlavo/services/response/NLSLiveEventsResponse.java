/*
 * Holds the live programs with the current date string that the reply sent along with them.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

public class NLSLiveEventsResponse extends ServiceResponse {

    private String currentDate;
    private List<NLSProgram> programs;

    public String getCurrentDate() {
        return currentDate;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

}
