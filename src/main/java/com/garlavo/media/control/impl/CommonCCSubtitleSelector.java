/*
 * Lists subtitle choices: a fixed "subtitles off" row, a closed-caption row while captions are
 * enabled, and one row per loaded language. The player pushes state in through finishSelecting,
 * showClosedCaption, selectClosedCaption and loadSubtitles. Each of these updates the enabled
 * flag, the language list or the remembered choice, then rebuilds the rows, maps the choice back
 * to a row index and redraws. A click goes the other way: it records the choice and tells both the
 * closed-caption and subtitle listeners, switching the other source off so only one is active.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.media.control.ControllerLayout.ClosedCaptionSelector;
import com.garlavo.media.control.ControllerLayout.ClosedCaptionSelector.OnClosedCaptionSelectedListener;
import com.garlavo.media.control.ControllerLayout.SubtitleSelector;
import com.garlavo.media.control.ControllerLayout.SubtitleSelector.OnSubtitleSelectedListener;
import com.garlavo.media.control.LocalizedStrings;
import com.garlavo.media.core.DataType.IdLanguage;

import java.util.ArrayList;
import java.util.List;

public class CommonCCSubtitleSelector
        extends BaseListSelector
        implements ClosedCaptionSelector,
                   SubtitleSelector
{
    private OnClosedCaptionSelectedListener closedCaptionListener;
    private OnSubtitleSelectedListener subtitleListener;

    /**
     * Languages from the last loadSubtitles call; null after finishSelecting.
     */
    private List<IdLanguage> languages;
    /**
     * Rows in display order, replaced as a whole by refreshSelection; after each rebuild index 0
     * is the off row and index 1 is the caption row when captions are enabled.
     */
    private List<SubtitleOption> options = new ArrayList<>();
    /**
     * The remembered choice, kept apart from the rows so it survives rebuilds; updateSelection
     * matches it back to a row by kind and, for languages, by languageId.
     */
    private SubtitleOption selected;
    private final SubtitleOption subtitlesOffOption;
    private final SubtitleOption closedCaptionOption;
    /**
     * Decides whether the caption row exists, which shifts every language row down by one.
     */
    private boolean closedCaptionEnabled;

    private static class SubtitleOption
    {
        // 0 = subtitles off, 1 = closed caption, 2 = subtitle language
        int kind;
        String label;
        /**
         * Set only for kind 2; it is the key updateSelection and onItemClicked use to find the
         * language again.
         */
        int languageId;

        private SubtitleOption(int kind,String label)
        {
            this.kind = kind;
            this.label = label;
        }

        static SubtitleOption createSubtitlesOff(Resources resources)
        {
            return new SubtitleOption(0,LocalizedStrings.lookupString(resources,"nl.player.subtitlesoff"));
        }

        static SubtitleOption createClosedCaption(Resources resources)
        {
            return new SubtitleOption(1,LocalizedStrings.lookupString(resources,"nl.player.closedcaptionname"));
        }

        static SubtitleOption forLanguage(IdLanguage language,String label)
        {
            SubtitleOption option = new SubtitleOption(2,label);
            option.languageId = language.id;
            return option;
        }
    }

    public CommonCCSubtitleSelector(Context context)
    {
        super(context);
        subtitlesOffOption = SubtitleOption.createSubtitlesOff(getResources());
        closedCaptionOption = SubtitleOption.createClosedCaption(getResources());
        initialize();
    }

    public CommonCCSubtitleSelector(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        subtitlesOffOption = SubtitleOption.createSubtitlesOff(getResources());
        closedCaptionOption = SubtitleOption.createClosedCaption(getResources());
        initialize();
    }

    @Override
    public void finishSelecting()
    {
        // Disables captions and clears the languages. A selectedId of 0 finds nothing in a null
        // list, so a remembered language is kept but no longer matches a row, and the selection
        // falls back to index 0.
        updateClosedCaption(false,0);
        setLanguages(null,0);
        refreshSelection();
        refresh();
    }

    @Override
    public void showClosedCaption(int id)
    {
        // Unlike selectClosedCaption, this also turns on the caption row.
        updateClosedCaption(true,id);
        refreshSelection();
        refresh();
    }

    @Override
    public void selectClosedCaption(int id)
    {
        // Keeps the current enabled flag and only moves the selection: an id above 0 picks
        // captions, anything else drops a caption choice back to off.
        updateClosedCaption(closedCaptionEnabled,id);
        refreshSelection();
        refresh();
    }

    @Override
    public void setOnClosedCaptionChangeListener(OnClosedCaptionSelectedListener listener)
    {
        closedCaptionListener = listener;
    }

    @Override
    public void loadSubtitles(List<IdLanguage> languages,int selectedId)
    {
        setLanguages(languages,selectedId);
        refreshSelection();
        refresh();
    }

    @Override
    public void setOnSubtitleChangeListener(OnSubtitleSelectedListener listener)
    {
        subtitleListener = listener;
    }

    @Override
    protected int getCount()
    {
        return options.size();
    }

    @Override
    protected CharSequence getTitle(int position)
    {
        SubtitleOption option = options.get(position);
        return option != null ? option.label : null;
    }

    @Override
    protected CharSequence getDescription(int position)
    {
        return null;
    }

    @Override
    protected void onItemClicked(int position)
    {
        super.onItemClicked(position);

        // Both listeners are called directly here, so they must be registered before rows can be
        // clicked.
        SubtitleOption option = options.get(position);
        if(option != null)
        {
            selected = option;

            // Each branch switches off the other source before announcing the new one; kind 1
            // always reports caption id 1.
            if(option.kind == 0)
            {
                notifyClosedCaptionOff();
                notifySubtitlesOff();
            }
            else if(option.kind == 1)
            {
                notifySubtitlesOff();
                closedCaptionListener.onClosedCaptionSelected(1);
            }
            else if(option.kind == 2)
            {
                notifyClosedCaptionOff();
                subtitleListener.onSubtitleSelected(findLanguageById(option.languageId));
            }

            setSelection(position);
            refresh();
        }
    }

    private void initialize()
    {
        // A placeholder off choice with no label, so updateSelection lands on row 0 before
        // anything is loaded.
        selected = new SubtitleOption(0,null);
    }

    private void updateClosedCaption(boolean closedCaptionEnabled,int selectedId)
    {
        this.closedCaptionEnabled = closedCaptionEnabled;

        // Example: id 3 selects captions; id 0 while captions are chosen falls back to off; id 0
        // while a language is chosen leaves it alone.
        if(selectedId > 0)
            selected = closedCaptionOption;
        else if(selected != null && selected.kind == 1)
            selected = subtitlesOffOption;
    }

    private void setLanguages(List<IdLanguage> languages,int selectedId)
    {
        this.languages = languages;
        // A negative id clears a language choice. An id of 0 or above selects that language only
        // if it is in the list; otherwise the previous choice is kept.
        if(selectedId >= 0)
        {
            IdLanguage language = findLanguageById(selectedId);
            if(language != null)
            {
                // The label is built as in refreshSelection, though only languageId is used when
                // matching rows.
                selected = SubtitleOption.forLanguage(language,languageLabel(language,this.languages.indexOf(language)));
            }
        }
        else if(selected != null && selected.kind == 2)
        {
            selected = subtitlesOffOption;
        }
    }

    private IdLanguage findLanguageById(int selectedId)
    {
        if(languages == null || languages.isEmpty())
            return null;
        for (IdLanguage language : languages)
        {
            if(language.id == selectedId)
                return language;
        }
        return null;
    }

    private String languageLabel(IdLanguage language,int defaultIndex)
    {
        // Falls back from name to language to a 1-based track number; example: an entry at index 2
        // with both fields empty is labelled Track 3.
        String label = language.name;
        if(TextUtils.isEmpty(label))
            label = language.language;
        if(TextUtils.isEmpty(label))
            label = String.format("Track %s",defaultIndex + 1);
        return label;
    }

    private List<SubtitleOption> refreshSelection()
    {
        // Builds a fresh list rather than editing the field, then swaps it in before
        // updateSelection reads it.
        List<SubtitleOption> options = new ArrayList<>();
        options.add(subtitlesOffOption);
        if(closedCaptionEnabled)
            options.add(closedCaptionOption);
        if(languages != null && !languages.isEmpty())
        {
            for (IdLanguage language : languages)
            {
                SubtitleOption option = new SubtitleOption(2,languageLabel(language,languages.indexOf(language)));
                option.languageId = language.id;
                options.add(option);
            }
        }
        this.options = options;
        updateSelection();
        return options;
    }

    private void updateSelection()
    {
        int selectedIndex = 0;
        // Example: captions enabled and languages [A, B] give rows [off, captions, A, B]. A
        // remembered B maps to 3, a remembered language missing from the list stays at 0, and a
        // caption choice maps to 1 only while the caption row exists.
        if(selected == null || selected.kind == 0)
            selectedIndex = 0;
        else if(selected.kind == 2)
        {
            for (SubtitleOption option : options)
            {
                if(option.kind == 2 && option.languageId == selected.languageId)
                {
                    selectedIndex = options.indexOf(option);
                    break;
                }
            }
        }
        else if(selected.kind == 1)
        {
            if(closedCaptionEnabled)
                selectedIndex = 1;
            else
                selectedIndex = 0;
        }
        setSelection(selectedIndex);
    }

    private void notifyClosedCaptionOff()
    {
        closedCaptionListener.onClosedCaptionSelected(0);
    }

    private void notifySubtitlesOff()
    {
        String subtitlesOff = LocalizedStrings.getString(getContext(),"nl.player.subtitlesoff");
        // Subtitles off is reported as a language with id 0 carrying the localized off text.
        subtitleListener.onSubtitleSelected(new IdLanguage(0,subtitlesOff,subtitlesOff));
    }
}
