/*
 * Serializable outer wrapper holding a responseHeader. Nested subclasses add a response field
 * typed as the category or program SolrResponse, so documents are reached through getResponse and
 * then getDocs, and each step returns null when unset.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

/**
 * solr返回集的最外层response头信息
 */
public class SolrResult implements Serializable {

    private static final long serialVersionUID = 630908732036068444L;
    private SolrResponseHeader responseHeader;

    public SolrResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public static class SolrCategoryResult extends SolrResult{

        private static final long serialVersionUID = -2316052708751916891L;
        private SolrResponse.SolrCategoryResponse response;

        public SolrResponse.SolrCategoryResponse getResponse() {
            return response;
        }
    }

    public static class SolrProgramResult extends SolrResult{

        private static final long serialVersionUID = -3743386089597878387L;
        private SolrResponse.SolrProgramResponse response;

        public SolrResponse.SolrProgramResponse getResponse() {
            return response;
        }
    }


}
