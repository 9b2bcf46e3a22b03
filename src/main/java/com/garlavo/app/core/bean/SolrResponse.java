/*
 * Serializable page header with numFound and start. Two nested subclasses add a docs list typed
 * for category or program documents, so each result type is read without casting.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;
import java.util.List;

public class SolrResponse implements Serializable {

    private static final long serialVersionUID = 5440594898287546804L;
    /**
     * Both counters default to 0 when no value is set.
     */
    private int numFound;
    private int start;

    public int getNumFound() {
        return numFound;
    }

    public int getStart() {
        return start;
    }

    public static class SolrCategoryResponse extends SolrResponse{
        private static final long serialVersionUID = -6989340947196875495L;
        private List<SolrCategoryDoc> docs;

        public List<SolrCategoryDoc> getDocs() {
            return docs;
        }
    }

    public static class SolrProgramResponse extends SolrResponse{

        private static final long serialVersionUID = 5453159006406054622L;

        private List<SolrProgramDoc> docs;

        public List<SolrProgramDoc> getDocs() {
            return docs;
        }
    }
}
