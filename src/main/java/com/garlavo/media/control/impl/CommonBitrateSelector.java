/*
 * Lists the available bitrates with an extra automatic choice at the top and reports picks to a
 * listener. loadBitrates passes the incoming list through sortAndDedupe and the optional
 * BitrateFilter into a fresh list. It then moves the selection and refreshes only if the list or
 * the selected id changed. Row positions are offset by one from the list: position 0 is the auto
 * row backed by AUTO_BITRATE, and position n shows bitrates.get(n - 1).
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.ControllerLayout;
import com.garlavo.media.control.LocalizedStrings;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CommonBitrateSelector extends BaseListSelector implements ControllerLayout.BitrateSelector {

    private List<DataType.IdBitrate> bitrates;
    private BitrateFilter bitrateFilter;
    private CharSequence autoTitle;
    private CharSequence autoSuffix;
    private CharSequence suffix;
    private int selectedId;
    private ControllerLayout.BitrateSelector.OnBitrateSelectedListener bitrateListener;
    /**
     * Sorts in ascending order of bitrate; a null entry counts as Integer.MIN_VALUE and so sorts
     * first.
     */
    private static final Comparator<DataType.IdBitrate> bitrateComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByBitrate((DataType.IdBitrate)lhs, (DataType.IdBitrate)rhs);
        }

        public int compareByBitrate(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
            int lhsBitrate = lhs != null ? lhs.bitrate : Integer.MIN_VALUE;
            int rhsBitrate = rhs != null ? rhs.bitrate : Integer.MIN_VALUE;
            return lhsBitrate < rhsBitrate ? -1 : (lhsBitrate == rhsBitrate ? 0 : 1);
        }
    };

    /**
     * With 0, the incoming order is left as it is. Any other value makes sortAndDedupe keep one
     * entry per resolution and sort by bitrate. descending reverses the final order in both modes.
     */
    private int dedupeMode = 0;
    private boolean descending = false;

    public CommonBitrateSelector(Context context) {
        super(context);
        this.initialize2(context, (AttributeSet) null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize2(context, attrs);
    }

    private void initialize2(Context context, AttributeSet attrs) {
        // These defaults apply when no attributes are given; the auto row has no description until
        // autoSuffix is set.
        this.autoTitle = "Auto";
        this.autoSuffix = null;
        this.suffix = "kbps";
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.M_CommonBitrateSelector, 0, 0);
            // For autoTitle and suffix only the attribute's presence matters, and its text is
            // replaced by a localized string. autoSuffix uses the attribute's own text.
            if (a.getText(R.styleable.M_CommonBitrateSelector_m_autoTitle) != null) {
                this.autoTitle = LocalizedStrings.getString(this.getContext(), "nl.player.selectorbitrateauto");
            }

            CharSequence autoSuffixCs = a.getText(R.styleable.M_CommonBitrateSelector_m_autoSuffix);
            if (autoSuffixCs != null) {
                this.autoSuffix = autoSuffixCs;
            }

            if (a.getText(R.styleable.M_CommonBitrateSelector_m_suffix) != null) {
                this.suffix = LocalizedStrings.getString(this.getContext(), "nl.player.selectorbitratesuffix");
            }

            a.recycle();
        }

    }

    @Override
    public void finishSelecting() {
        // Passing null with the current id clears the list, after which getCount reports 0 rows,
        // auto row included.
        this.loadBitrates((List) null, this.selectedId);
    }

    @Override
    public void loadBitrates(List<DataType.IdBitrate> bitrates, int selectedId) {
        List<DataType.IdBitrate> sortedBitrates = this.sortAndDedupe(bitrates);
        ArrayList<DataType.IdBitrate> filteredBitrates = null;
        if (sortedBitrates != null) {
            // A new list is built even without a filter, so any non-null input counts as a change
            // below and triggers a refresh.
            filteredBitrates = new ArrayList<>(sortedBitrates.size());
            if (this.bitrateFilter != null) {

                for (DataType.IdBitrate idBitrate : sortedBitrates) {
                    if (this.bitrateFilter.accept(idBitrate)) {
                        filteredBitrates.add(idBitrate);
                    }
                }
            } else {
                filteredBitrates.addAll(sortedBitrates);
            }
        }

        boolean changed = false;
        if (this.bitrates != filteredBitrates) {
            this.bitrates = filteredBitrates;
            changed = true;
        }

        if (this.selectedId != selectedId) {
            this.selectedId = selectedId;
            changed = true;
        }

        if (changed) {
            this.setSelection(this.indexOfBitrate(selectedId));
            this.refresh();
        }

    }

    @Override
    public void setOnBitrateChangeListener(ControllerLayout.BitrateSelector.OnBitrateSelectedListener listener) {
        this.bitrateListener = listener;
    }

    @Override
    public void setBitrateFilter(ControllerLayout.BitrateSelector.BitrateFilter filter) {
        this.bitrateFilter = filter;
    }

    @Override
    protected int getCount() {
        // Adds one row for the auto entry, but only once a list is loaded: an empty list gives 1
        // row and no list gives 0.
        return this.bitrates != null ? this.bitrates.size() + 1 : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        CharSequence title;
        if (isAutoPosition(position)) {
            title = this.autoTitle;
        } else {
            DataType.IdBitrate bitrate = this.getBitrate(position);
            // Without an alias the bitrate is divided by 1000 using integer division, so 1500500
            // shows as "1500".
            title = TextUtils.isEmpty(bitrate.alias) ? String.valueOf(bitrate.bitrate / 1000) : bitrate.alias;
        }

        return title;
    }

    @Override
    protected CharSequence getDescription(int position) {
        // Only rows shown as a plain number get the suffix as their description; rows with an
        // alias get an empty description.
        return isAutoPosition(position) ? this.autoSuffix : (TextUtils.isEmpty(this.getBitrate(position).alias) ? this.suffix : "");
    }

    @Override
    protected void onItemClicked(int position) {
        super.onItemClicked(position);
        this.setSelection(position);
        this.refresh();
        if (this.bitrateListener != null) {
            // Clicking the auto row reports AUTO_BITRATE, because getBitrate maps position 0 to
            // it.
            DataType.IdBitrate bitrate = this.getBitrate(position);
            if (bitrate != null) {
                this.bitrateListener.onBitrateSelected(bitrate);
            }
        }

    }

    // Position 0 is the "auto" entry, so the index of a bitrate is its list position plus one.
    protected int indexOfBitrate(int bitrateId) {
        int index = 0;
        // An id of -1 selects the auto row at 0. For bitrates with ids 5 and 7, id 7 gives 2. An
        // id that matches none leaves the index at the list size.
        if (bitrateId != -1 && this.bitrates != null) {

            for (DataType.IdBitrate bitrate : this.bitrates) {
                ++index;
                if (bitrate.id == bitrateId) {
                    break;
                }
            }
        }

        return index;
    }

    protected DataType.IdBitrate getBitrate(int position) {
        // Returns null when no list is loaded.
        return this.bitrates == null ? null : (position == 0 ? AUTO_BITRATE : (DataType.IdBitrate) this.bitrates.get(position - 1));
    }

    protected List<DataType.IdBitrate> sortAndDedupe(List<DataType.IdBitrate> bitrates) {
        if (bitrates == null) {
            return null;
        } else if (this.dedupeMode == 0) {
            if (this.descending) {
                // In this mode the caller's own list is reversed in place and returned.
                Collections.reverse(bitrates);
            }

            return bitrates;
        } else {
            // Keep only the highest bitrate for each resolution.
            HashMap deduped = new HashMap(bitrates.size() + 4);

            for (DataType.IdBitrate newBitrate : bitrates) {
                // Every incoming entry has its alias overwritten with its resolution label,
                // including entries later dropped as lower duplicates.
                newBitrate.alias = this.resolutionLabel(newBitrate.resolution);
                DataType.IdBitrate existing = (DataType.IdBitrate) deduped.get(newBitrate.resolution);
                // A later entry replaces the stored one only if its bitrate is strictly higher, so
                // ties keep the first entry seen. For two 720-line entries at 1500000 and 3000000,
                // only the second stays.
                if (existing == null || existing.bitrate < newBitrate.bitrate) {
                    deduped.put(newBitrate.resolution, newBitrate);
                }
            }

            // HashMap order is not defined, so the sort below is what fixes the order.
            bitrates = new ArrayList(deduped.values());
            Collections.sort(bitrates, bitrateComparator);
            if (this.descending) {
                Collections.reverse(bitrates);
            }

            return bitrates;
        }
    }

    private String resolutionLabel(String resolution) {
        String label;
        // The label comes from the part after the "x": "1280x720" gives "720P", a height above
        // 1080 such as "3840x2160" gives "UHD", and a string with no "x" gives null. A height that
        // does not parse is kept as text, so "axb" gives "bP".
        if (TextUtils.isEmpty(resolution) || !resolution.contains("x")) {
            label = null;
        } else {
            String[] parts = resolution.split("x");

            try {
                int height = Integer.parseInt(parts[1]);
                if (height > 1080) {
                    return "UHD";
                }
            } catch (NumberFormatException e) {
            }

            label = parts[1] + "P";
        }

        return label;
    }

    protected static boolean isAutoPosition(int position) {
        return position == 0;
    }
}
