/*
 * Text view for a score that registers with the core manager while attached to a window. setScore
 * keeps the raw value but displays it only when the manager reports scores as visible.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.app.core.application.manager.ManagerRegistry;

public class NLScoreTextView extends NLTextView {
    public NLScoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLScoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ManagerRegistry.getInstance().getCoreManager().registerScoreView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ManagerRegistry.getInstance().getCoreManager().unregisterScoreView(this);
        super.onDetachedFromWindow();
    }

    public void setScore(String score) {
        // Stores the raw score even when it is hidden, so it stays available in the field
        // inherited from NLTextView.
        this.score = score;
        if (ManagerRegistry.getInstance().getCoreManager().isScoreVisible()) {
            setText(this.score);
        } else {
            // For example, a score of "2-1" displays "-" while scores are not visible.
            setText("-");
        }
    }
}
