/*
 * Lists the audio streams of the current media as selectable rows and reports picks to a listener.
 * loadAudioStreams takes the stream list and selected id, runs the optional StreamFilter, and
 * moves the selection and refreshes only when the list object or the id changed. The list base
 * class then pulls rows through getCount and getTitle. A click selects the row, refreshes, and
 * passes that row's stream to the OnAudioStreamSelectedListener.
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

import java.util.Iterator;
import java.util.List;

public class CommonAudioStreamSelector extends BaseListSelector implements ControllerLayout.AudioStreamSelector {

    private List<DataType.IdLanguage> streams;
    private CommonAudioStreamSelector.StreamFilter streamFilter;
    private String titleFormat;
    /**
     * Holds a stream id, not a list position; indexOfId converts it to a row.
     */
    private int selectedId;
    private ControllerLayout.AudioStreamSelector.OnAudioStreamSelectedListener audioStreamListener;

    public CommonAudioStreamSelector(Context context) {
        super(context);
        this.initialize2(context, (AttributeSet) null);
    }

    public CommonAudioStreamSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize2(context, attrs);
    }

    private void initialize2(Context context, AttributeSet attrs) {
        this.readAttributes(context, attrs);
        this.setEnabled(false);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.M_CommonAudioStreamSelector, 0, 0);
            // Only the attribute's presence matters. Its value is discarded and the title format
            // is taken from the localized string table instead.
            if (a.getString(R.styleable.M_CommonAudioStreamSelector_m_titleFormat) != null) {
                this.titleFormat = LocalizedStrings.getString(getContext(), "nl.player.selectoraudiostreamtitleformat");
            }

            a.recycle();
        }

    }

    @Override
    public void finishSelecting() {
        // Passes a null list with the current id. This clears the streams, and if a list was
        // loaded it refreshes to zero rows.
        this.loadAudioStreams((List) null, this.selectedId);
    }

    @Override
    public void loadAudioStreams(List<DataType.IdLanguage> streams, int selectedId) {
        // The filter runs before the change check, so a filter that returns a new list always
        // counts as a change, even when the content is the same.
        if (this.streamFilter != null && streams != null) {
            streams = this.streamFilter.filterStreams(streams);
        }

        boolean changed = false;
        // A change is judged by list identity, not by content.
        if (this.streams != streams) {
            this.streams = streams;
            changed = true;
        }

        if (this.selectedId != selectedId) {
            this.selectedId = selectedId;
            changed = true;
        }

        if (changed) {
            this.setSelection(this.indexOfId(selectedId));
            this.refresh();
        }

    }

    public void setAudioStreamsFilter(CommonAudioStreamSelector.StreamFilter filter) {
        this.streamFilter = filter;
    }

    @Override
    public void setOnAudioStreamChangeListener(ControllerLayout.AudioStreamSelector.OnAudioStreamSelectedListener listener) {
        this.audioStreamListener = listener;
    }

    @Override
    protected int getCount() {
        return this.streams != null ? this.streams.size() : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        DataType.IdLanguage stream = this.getStream(position);
        String title;
        if (this.titleFormat != null) {
            // The format receives the stream id first and then its name: with "%d: %s", id 2 and
            // name "Main" the title is "2: Main". Without a format the name is used, falling back
            // to the language when the name is empty.
            title = String.format(this.titleFormat, Integer.valueOf(stream.id), stream.name);
        } else {
            title = stream.name;
            if (TextUtils.isEmpty(title)) {
                title = stream.language;
            }
        }

        return title;
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    @Override
    protected void onItemClicked(int position) {
        super.onItemClicked(position);
        this.setSelection(position);
        this.refresh();
        if (this.audioStreamListener != null) {
            DataType.IdLanguage language = this.getStream(position);
            // The listener is skipped when no list is loaded, because getStream then returns null.
            if (language != null) {
                this.audioStreamListener.onAudioStreamSelected(language);
            }
        }

    }

    public void setTitleFormat(String format) {
        this.titleFormat = format;
        this.refresh();
    }

    /**
     * Returns the position of the first stream with this id. When none matches, the loop runs to
     * the end and the result equals the list size; with no list the result is 0.
     */
    protected int indexOfId(int id) {
        int index = 0;
        if (this.streams != null) {

            for (Iterator<DataType.IdLanguage> iterator = this.streams.iterator(); iterator.hasNext(); ++index) {
                DataType.IdLanguage stream = iterator.next();
                if (stream.id == id) {
                    break;
                }
            }
        }

        return index;
    }

    protected DataType.IdLanguage getStream(int index) {
        return this.streams == null ? null : (DataType.IdLanguage) this.streams.get(index);
    }

    public interface StreamFilter {
        List<DataType.IdLanguage> filterStreams(List<DataType.IdLanguage> streams);
    }
}
