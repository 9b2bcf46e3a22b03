/*
 * Base text view for localized labels. While attached outside edit mode it registers with the core
 * manager as a localization view. setLocalizationText stores a key and displays the string that
 * key maps to in the localization table.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.app.core.application.manager.ManagerRegistry;
import com.garlavo.engine.application.manager.ConfigManager;

public class NLTextView extends AppCompatTextView implements Localizable {

    /**
     * The last key passed to setLocalizationText, or null if none was set.
     */
    private String localizationKey;
    /**
     * Left for subclasses such as NLScoreTextView to store a raw score.
     */
    protected String score;


    public NLTextView(Context context) {
        super(context);
    }

    public NLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in edit mode, such as layout previews, so the manager registry is not touched
        // there.
        if(!isInEditMode()){
            ManagerRegistry.getInstance().getCoreManager().registerLocalizationView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(!isInEditMode()){
            ManagerRegistry.getInstance().getCoreManager().unregisterLocalizationView(this);
        }
        super.onDetachedFromWindow();
    }

    public void setLocalizationText(String text) {
        localizationKey = text;
        // A null or empty key sets empty text instead of performing a lookup.
        setText(TextUtils.isEmpty(text) ? "" : ConfigManager.LocalizationTable.LocalizationLookup.getString(text));
    }
}
