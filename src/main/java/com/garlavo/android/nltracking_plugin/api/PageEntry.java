/*
 * Holds one page's tracking template: a PageParams event built once from page name, track type and
 * optional category and detail, plus the page class and a sticky flag. buildEvent derives each
 * dispatched event from that template plus per-call params.
 */
package com.garlavo.android.nltracking_plugin.api;

import android.text.TextUtils;

import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.params.event.PageParams;

public class PageEntry
{
    private PageParams event;

    private boolean sticky;

    private Class<?> pageClass;

    public PageEntry(Class<?> pageClass,
                     String trackType,
                     String pageName,
                     String playlist,
                     String categories,
                     boolean sticky)
    {
        event = new PageParams(pageName);
        event.setTrackType(trackType);

        // Null or empty strings are skipped, so the "" values PageRegistry passes leave the track
        // category and page_detail unset.
        if (!TextUtils.isEmpty(playlist)) event.setTrackCategory(playlist);
        if (!TextUtils.isEmpty(categories)) event.putString("page_detail", categories);

        this.sticky = sticky;
        this.pageClass = pageClass;
    }

    public Class<?> getPageClass()
    {
        return pageClass;
    }

    public boolean isSticky()
    {
        return sticky;
    }

    // Copies the template event and adds the given params.
    public PageParams buildEvent(TrackParams extParams)
    {
        return (PageParams) new PageParams(event).putAll(extParams);
    }

    @Override
    public boolean equals(Object o)
    {
        // Two entries are equal when their page classes share a name; the event and stickiness are
        // ignored.
        return o instanceof PageEntry && TextUtils.equals(((PageEntry) o).getPageClass().getName(), pageClass.getName());
    }
}
