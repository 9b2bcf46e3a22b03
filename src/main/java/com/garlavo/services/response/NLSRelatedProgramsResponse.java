/*
 * Carries three lists of related programs, grouped by similarity, by category and by keyword. Each
 * getter returns its field reference directly, and nothing in this class assigns or initialises
 * these lists.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSProgram;

import java.util.List;

public class NLSRelatedProgramsResponse extends ServiceResponse {

    private List<NLSProgram> relatedSimilar;
    private List<NLSProgram> relatedCategory;
    private List<NLSProgram> relatedKeyword;

    public List<NLSProgram> getRelatedSimilar() {
        return relatedSimilar;
    }

    public List<NLSProgram> getRelatedCategory() {
        return relatedCategory;
    }

    public List<NLSProgram> getRelatedKeyword() {
        return relatedKeyword;
    }

}
