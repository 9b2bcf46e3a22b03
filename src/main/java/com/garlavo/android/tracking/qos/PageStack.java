/*
 * Keeps the pages currently shown, in the order they were opened, with at most one entry per page
 * name. Each PageEntry records its start time so a view duration in seconds can be reported. It
 * also holds a stopped flag that the tracker uses to pause and resume pages when the app goes to
 * the background and back.
 */
package com.garlavo.android.tracking.qos;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

class PageStack {

    private List<PageEntry> pages = new ArrayList<PageEntry>();

    public PageEntry get(int index) {
        return pages.get(index);
    }

    /**
     * A page whose name is already present is ignored, so the first entry and its start time stay
     * in place.
     */
    public void add(PageEntry page) {
        if (!contains(page)) {
            pages.add(page);
        }
    }

    /**
     * Removes only the first entry with that name and returns null if none matches.
     */
    public PageEntry remove(String name) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).name.equals(name)) {
                return pages.remove(i);
            }
        }
        return null;
    }

    public int size() {
        return pages.size();
    }

    public boolean contains(PageEntry page) {
        return pages.contains(page) || isPageContains(pages, page);
    }

    private boolean isPageContains(List<PageEntry> entries, PageEntry page) {
        for (PageEntry entry : entries) {
            if (entry.name.equals(page.name)) {
                return true;
            }
        }
        return false;
    }

    public static class PageEntry {
        public final String name;
        public final String category;

        private long startTime;
        private boolean stopped = false;

        public PageEntry(String name, String category) {
            this.name = name;
            this.category = category;
            startTime = SystemClock.uptimeMillis();
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        public boolean isStopped() {
            return stopped;
        }

        /**
         * Whole seconds since construction on the uptime clock, which does not advance during deep
         * sleep; 1999 ms gives 1.
         */
        public long getDuration() {
            return (SystemClock.uptimeMillis() - startTime) / 1000;
        }

        /**
         * Entries are equal when their names match, regardless of category or start time.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof PageEntry
                    ? name.equals(((PageEntry)o).name)
                    : super.equals(o);
        }

        @Override
        public String toString() {
            return name + " [" + startTime + "]";
        }
    }
}
