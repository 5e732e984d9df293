/*
 * Carries the paging counters shared by every list response. For example, currentPage 3 with
 * pageCount 3 is the last page, and pageCount 0 means page 1 is already past the end.
 */
package com.sh.walking.response;

import java.io.Serializable;

/**
 * Paging block "_meta" of a list response. currentPage is 1-based; a list has more pages while
 * currentPage is below pageCount.
 */
public class MetaBean implements Serializable {

    private int totalCount;
    private int pageCount;
    private int currentPage;

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
