/*
 * Null-tolerant wrappers around common view setters. Each method does nothing when its view
 * argument is null, so callers can pass views looked up by id that a layout may lack. The text
 * setters turn null text into an empty string, and getText turns a null field into "".
 */
package com.garlavo.app.core.helper;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.app.core.ui.widget.NLTextView;

/**
 * View relative method helper.
 */
public class ViewHelper {

    public static void setHint(TextInputLayout layout, String hint) {
        if (layout != null) {
            layout.setHint(hint);
        }
    }

    public static void requestFocus(View view) {
        if (view != null) {
            view.requestFocus();
        }
    }

    public static void setFocusableInTouchMode(View view, boolean focusable) {
        if (view != null) {
            view.setFocusableInTouchMode(focusable);
        }
    }

    /**
     * Visibility is changed only when it differs from the current state. Hiding uses GONE, so an
     * INVISIBLE view becomes GONE, and showing switches either INVISIBLE or GONE to VISIBLE.
     */
    public static void setVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        if (visible) {
            if(view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }else if(View.GONE != view.getVisibility()) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setOnClick(View view, View.OnClickListener click) {
        setOnClick(view, null, click);
    }

    public static void setOnClick(View view, Object tag, View.OnClickListener click) {
        if (view != null) {
            // A null tag leaves any existing tag in place rather than clearing it.
            if (tag != null) {
                view.setTag(tag);
            }
            view.setOnClickListener(click);
        }
    }

    public static void setOnEditorAction(EditText editText, TextView.OnEditorActionListener action) {
        if (editText != null) {
            editText.setOnEditorActionListener(action);
        }
    }

    public static void setError(TextInputLayout layout, CharSequence error) {
        if (layout != null) {
            layout.setError(error);
        }
    }

    public static void setOnFocusChange(EditText editText, View.OnFocusChangeListener onFocusChangeListener) {
        if (editText != null) {
            editText.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * Callers pass a localization key here, not display text; a null key becomes an empty one.
     */
    public static void setLocalizedText(NLTextView view, String text) {
        if (view != null) {
            view.setLocalizationText(text == null ? "" : text);
        }
    }

    public static String getText(EditText editText) {
        // The returned text is trimmed, so a field holding only spaces gives "".
        return editText == null ? "" : editText.getText().toString().trim();
    }

}
