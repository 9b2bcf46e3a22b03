/*
 * Makes one program the detail of this response. parseDetail parses the body into a program with
 * the shared parser, and the access and blackout checks read that program. Both checks report
 * false while the program is null.
 */
package com.garlavo.services.response;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.util.ResponseParser;

public class NLSProgramDetailsResponse extends ServiceResponse {

    private NLSProgram program;

    @Override
    public NLSProgram getDetail() {
        return program;
    }

    @Override
    public void parseDetail(String content) throws ParseException2 {
        program = ResponseParser.parse(content, NLSProgram.class);
    }

    @Override
    public boolean isNoAccess() {
        return program != null && program.isNoAccess();
    }

    @Override
    public boolean isBlackout() {
        return (program != null) && (program.getBlackout() != null);
    }

}
