/*
 * Supplies fragment pages to a ViewPager, one per title, and records each page in a FragmentCache
 * keyed by position, so getPageItem returns the live page for that position. Subclasses build
 * pages through createPageItem. getItem, instantiateItem and destroyItem keep the cache in step
 * with the fragments the framework creates, hands back and removes.
 */
package com.garlavo.android.nlwidgetkit.viewpager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garlavo.android.nlwidgetkit.viewpager.cache.FragmentCache;
import com.garlavo.android.nlwidgetkit.viewpager.page.PageItem;
import com.garlavo.android.nlwidgetkit.viewpager.page.PageItemProvider;

import java.util.ArrayList;

/**
 * Adapter for {@link com.garlavo.android.nlwidgetkit.viewpager.NLViewPager}
 */
public abstract class PageFragmentAdapter extends FragmentStatePagerAdapter implements PageItemProvider {

    protected FragmentCache pageCache;
    protected ArrayList<String> titles;

    public PageFragmentAdapter(FragmentManager fragmentManager, ArrayList<String> titles) {
        super(fragmentManager);
        this.titles = titles;
        pageCache = new FragmentCache();
    }

    @Override
    public Fragment getItem(int position) {
        PageItem pageItem = createPageItem(position);
        pageCache.addPageItem(position, pageItem);
        // createPageItem must return an object that is also a Fragment, otherwise this cast throws
        // ClassCastException.
        return (Fragment) pageItem;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The state adapter can return a fragment it already holds without calling getItem, so
        // caching here too keeps the cache filled in that case.
        Object item = super.instantiateItem(container, position);
        if (item instanceof PageItem) {
            pageCache.addPageItem(position, (PageItem) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (object instanceof PageItem) {
            // Dropping the entry makes getPageItem return null for a position whose fragment is
            // gone.
            pageCache.remove(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // The page count is the size of the titles list, so titles must not be null and
        // getPageTitle accepts exactly 0..size-1.
        return titles.size();
    }

    public abstract PageItem createPageItem(int position);

    @Override
    public PageItem getPageItem(int position) {
        return pageCache.getPageItem(position);
    }
}
