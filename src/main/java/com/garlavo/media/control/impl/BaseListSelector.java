/*
 * Shows a list of items in a popup ListView and mirrors the selected item's title and description
 * into the selector's own child views. Subclasses supply each row's text and the item count, and
 * the inner adapter builds rows from either an inflated row layout or a plain text view. The item
 * count is cached in a field that the adapter reads, so refresh or updateCount must run after the
 * subclass's data changes. Clicks on a row reach onItemClicked, which by default only dismisses
 * the popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import com.garlavo.media.resources.ResourceIds;

/**
 * This base selector is using listview as the popup content. So it must extends list view. That is
 * the difference from the common base one.
 */
public abstract class BaseListSelector extends CommonBaseSelector {

    protected LayoutInflater inflater;

    private boolean refreshing;
    /**
     * Cached, non-negative item count; the adapter reports this value, not the abstract getCount,
     * so it only changes through updateCount.
     */
    private int count;
    private int selection;
    private int titleId;
    private int descriptionId;
    private int itemsLayoutId;
    private int itemsTitleId;
    private int itemsDescriptionId;
    private int maxVisibleCount;

    private ItemAdapter adapter;
    private ItemClickListener itemClickListener;
    /**
     * Records which row layout id each created row view was built from; weak keys let row views
     * that are no longer referenced drop out.
     */
    private final Map<View, Integer> itemLayouts = new WeakHashMap<View, Integer>();

    public BaseListSelector(Context context) {
        super(context);
        this.initialize2(context, null);
    }

    public BaseListSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize2(context, attrs);
    }

    /**
     * -1 is the "unset" value for every id and for the selection; readAttributes may then
     * overwrite the ids.
     */
    private void initialize2(Context context, AttributeSet attrs) {
        this.selection = -1;
        this.titleId = -1;
        this.descriptionId = -1;
        this.itemsLayoutId = -1;
        this.itemsTitleId = -1;
        this.itemsDescriptionId = -1;
        this.maxVisibleCount = -1;
        this.inflater = LayoutInflater.from(context);
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.M_CommonListSelector, 0, 0);
            this.titleId = ta.getResourceId(ResourceIds.M_CommonListSelector_m_titleId, titleId);
            this.descriptionId = ta.getResourceId(ResourceIds.M_CommonListSelector_m_descriptionId, descriptionId);
            this.itemsLayoutId = ta.getResourceId(ResourceIds.M_CommonListSelector_m_itemsLayout, itemsLayoutId);
            this.itemsTitleId = ta.getResourceId(ResourceIds.M_CommonListSelector_m_itemsTitleId, itemsTitleId);
            this.itemsDescriptionId = ta.getResourceId(ResourceIds.M_CommonListSelector_m_itemsDescriptionId, itemsDescriptionId);
            this.maxVisibleCount = ta.getInt(ResourceIds.M_CommonListSelector_m_itemsMaximumVisibleCount, maxVisibleCount);
            ta.recycle();

            // Rows without their own title or description ids reuse the selector's ids, so a row
            // layout can use the same view ids as the host.
            if (itemsTitleId == -1) this.itemsTitleId = titleId;
            if (itemsDescriptionId == -1) this.itemsDescriptionId = descriptionId;
        }
    }

    @Override
    protected View createPopupContent() {
        return new ListView(getContext());
    }

    @Override
    protected void setPopupContentView(View popupView) {
        super.setPopupContentView(popupView);
        // Any popup content that is not a ListView is rejected, because the adapter and click
        // listener can only be attached to a list.
        if (popupView instanceof ListView) {
            ListView listView = (ListView) popupView;
            listView.setAdapter(this.getAdapter());
            listView.setOnItemClickListener(this.getOnItemClickListener());
        } else {
            throw new IllegalStateException("Content must extents list view.");
        }
    }

    protected abstract CharSequence getTitle(int position);

    protected abstract CharSequence getDescription(int position);

    protected abstract int getCount();

    public void setItemsLayout(int itemsLayout) {
        this.itemsLayoutId = itemsLayout;
        // While this flag is set, getView creates fresh row views instead of reusing convert
        // views; the finally block clears it even if the notification throws.
        this.refreshing = true;
        try {
            this.getAdapter().notifyDataSetChanged();
        } finally {
            this.refreshing = false;
        }
    }

    public void setItemsMaximumVisibleCount(int maximumVisibleCount) {
        this.maxVisibleCount = maximumVisibleCount;
    }

    public void setSelection(int position) {
        this.selection = position;
    }

    public int getSelection() {
        return this.selection;
    }

    public void refresh() {
        // The count is updated first so the adapter reports the new size when the list asks for it
        // during the change notification.
        this.updateCount();
        this.getAdapter().notifyDataSetChanged();
    }

    protected void updateCount() {
        this.count = Math.max(this.getCount(), 0);
        // Keeps the selection inside the new range: with 3 items a selection of 5 becomes 2, and
        // with 0 items it becomes -1.
        this.selection = Math.min(selection, count - 1);
        this.refreshSelection();
    }

    protected void onItemClicked(int position) {
        // Default reaction to a row click; the selection is not changed here.
        this.dismissPopup();
    }

    protected View createItemView(ViewGroup parent) {
        // Only a positive layout id is inflated, without attaching it to the parent; -1 or 0 falls
        // back to a single text view.
        return this.itemsLayoutId > 0 ? this.inflater.inflate(this.itemsLayoutId, parent, false) : new ItemTextView(this.getContext());
    }

    protected void refreshItem(int position) {
        // Writes into the selector's own child views, not into a popup row, using the host title
        // and description ids.
        this.setItemTexts(this, this.titleId, this.descriptionId, position);
    }

    protected void bindItemView(View view, int position) {
        // The fallback text view shows title and description together; an inflated row gets its
        // checked state from the selection and fills its own title and description views.
        if (view instanceof ItemTextView) {
            CharSequence title = this.getTitle(position);
            CharSequence description = this.getDescription(position);
            ((ItemTextView) view).setTitleAndDescription(title, description);
        } else {
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(position == this.getSelection());
            }
            this.setItemTexts(view, this.itemsTitleId, this.itemsDescriptionId, position);
        }
    }

    private void refreshSelection() {
        int position = this.getSelection();
        // An unset selection of -1, or one at or past the count, leaves the host views unchanged.
        if (position >= 0 && position < this.count) {
            this.refreshItem(position);
        }
    }

    private void setItemTexts(View view, int titleId, int descriptionId, int position) {
        // An id of -1, or a view with that id that is not a TextView, is skipped silently.
        if (titleId != -1) {
            View titleView = view.findViewById(titleId);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(this.getTitle(position));
            }
        }
        if (descriptionId != -1) {
            View descriptionView = view.findViewById(descriptionId);
            if (descriptionView instanceof TextView) {
                ((TextView) descriptionView).setText(this.getDescription(position));
            }
        }
    }

    private ItemAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = new ItemAdapter();
        }
        return this.adapter;
    }

    private ItemClickListener getOnItemClickListener() {
        if (this.itemClickListener == null) {
            this.itemClickListener = new ItemClickListener();
        }
        return this.itemClickListener;
    }

    private static class ItemTextView extends TextView {

        ItemTextView(Context context) {
            super(context);
        }

        /**
         * A title "Song" and description "Live" give "Song Live"; a null title shows only the
         * description.
         */
        void setTitleAndDescription(CharSequence title, CharSequence description) {
            if (title != null) {
                this.setText(title);
                if (description != null) {
                    this.append(" ");
                    this.append(description);
                }
            } else {
                this.setText(description);
            }
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return BaseListSelector.this.count;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built from getTitle and getDescription by position, so no item object is
            // exposed, and each row's id is its position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // A convert view is reused only when it was built from the current row layout.
            if (itemView == null || BaseListSelector.this.refreshing
                    || !Integer.valueOf(BaseListSelector.this.itemsLayoutId).equals(BaseListSelector.this.itemLayouts.get(itemView))) {
                // A new row is built when there is no convert view, during setItemsLayout, or when
                // the convert view came from another layout id.
                itemView = BaseListSelector.this.createItemView(parent);
                BaseListSelector.this.itemLayouts.put(itemView, BaseListSelector.this.itemsLayoutId);
            }
            BaseListSelector.this.bindItemView(itemView, position);
            return itemView;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Passes only the row position to onItemClicked.
            BaseListSelector.this.onItemClicked(position);
        }
    }
}
