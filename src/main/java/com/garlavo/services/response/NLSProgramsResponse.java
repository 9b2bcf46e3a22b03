/*
 * Holds a flat list of programs from a reply; the list is null if the field is absent.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

public class NLSProgramsResponse extends ServiceResponse {

    private List<NLSProgram> programs;

    public List<NLSProgram> getPrograms() {
        return programs;
    }

}
