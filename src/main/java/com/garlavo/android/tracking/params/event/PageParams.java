/*
 * Event parameters with the type "PAGE" and an optional pageName. Constructors that take no page
 * name leave pageName unset. PageParams(String) stores the page name with a null category and
 * action.
 */
package com.garlavo.android.tracking.params.event;

public class PageParams extends EventParams {

    public PageParams() {
        this(null, null);
    }

    public PageParams(String pageName) {
        this(null, null, pageName);
    }

    public PageParams(String category, String action) {
        super("PAGE", category, action);
    }

    public PageParams(String category, String action, String pageName) {
        super("PAGE", category, action);
        setPageName(pageName);
    }

    public PageParams(PageParams params) {
        super(params);
    }

    public PageParams setPageName(String pageName) {
        putString("pageName", pageName);
        return this;
    }
}
