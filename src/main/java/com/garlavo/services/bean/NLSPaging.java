/*
 * Carries paging figures for a result list as read-only ints. No setter exists here, so a field
 * that was not filled in reads as 0. That includes pageSize and totalPages, so a caller dividing
 * by them must check for zero.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSPaging implements Serializable {

    private static final long serialVersionUID = -8632580471077501889L;

    private int recordCount;
    private int pageNumber;
    private int pageSize;
    private int pageCount;
    private int totalPages;
    private int count;
    private int navStart;
    private int navEnd;

    public int getRecordCount() {
        return recordCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getCount() {
        return count;
    }

    public int getNavStart() {
        return navStart;
    }

    public int getNavEnd() {
        return navEnd;
    }
}
