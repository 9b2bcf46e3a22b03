/*
 * Shows a download control as a full-size circular progress ring from NLBaseProgressCircle, with a
 * status icon centered on top of it. Construction reads the border colour, stroke colour and
 * stroke width from XML attributes, falling back to the theme's colorPrimaryDark for the border.
 * Both children are built from these values, so the attributes must be read before either child is
 * created. The icon is a LevelListDrawable of four icons, all tinted with the border colour;
 * setDownloadStatus switches its level and setProgress forwards to the ring. Each layout pass
 * resizes the icon to half the view's width and height.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlavo.android.nlwidgetkit.AppResources;
import com.garlavo.android.nlwidgetkit.drawable.DrawableTints;

public class NLDownloadProgressView extends FrameLayout{

    /**
     * The -1 initializer is always overwritten during init, either from the borderColor attribute
     * or from the theme colour. The result is used both as the ring's background colour and as the
     * icon tint.
     */
    private int borderColor = -1;
    /**
     * This and the stroke width keep -1 when the attribute is absent or attrs is null, and are
     * handed to the progress config unchanged.
     */
    private int progressStrokeColor = -1;
    private float progressStrokeWidth = -1;
    private ImageView statusIcon;
    private NLBaseProgressCircle progressView;

    public NLDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NLDownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The cast holds because addStatusIcon installs FrameLayout.LayoutParams. The size is
        // written after super.onLayout has already placed the children, so it takes effect on a
        // later measure pass. For example, a 96×96 view gets a 48×48 icon.
        LayoutParams lp = (LayoutParams) statusIcon.getLayoutParams();
        lp.width = getWidth() / 2;
        lp.height = getHeight() / 2;
    }

    private void init(AttributeSet attrs) {
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        // Attributes are read first because both add methods consume the colour and width fields.
        // The ring is added before the icon so the icon draws on top, since FrameLayout draws
        // children in insertion order.
        readAttributes(attrs);
        addProgressView();
        addStatusIcon();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            getThemeColor();
        } else {
            final TypedArray ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.NLDownloadProgressView);
            // When the attribute is absent the theme colour is used instead, so borderColor is
            // always assigned once this method returns.
            if (ta.hasValue(AppResources.Styleable.NLDownloadProgressView_borderColor)) {
                borderColor = ta.getColor(AppResources.Styleable.NLDownloadProgressView_borderColor, -1);
            } else {
                getThemeColor();
            }
            if (ta.hasValue(AppResources.Styleable.NLDownloadProgressView_progressStrokeColor)) {
                progressStrokeColor = ta.getColor(AppResources.Styleable.NLDownloadProgressView_progressStrokeColor, -1);
            }
            if (ta.hasValue(AppResources.Styleable.NLDownloadProgressView_progressStrokeWidth)) {
                progressStrokeWidth = ta.getDimension(AppResources.Styleable.NLDownloadProgressView_progressStrokeWidth, -1);
            }
            ta.recycle();
        }
    }

    private void getThemeColor() {
        int attr = AppResources.Attr.colorPrimaryDark;
        // A null AttributeSet resolves the single attribute against the context theme only. Index
        // 0 is that attribute, and an unresolved value yields a transparent border.
        final TypedArray ta = getContext().obtainStyledAttributes(null, new int[]{attr});
        try {
            borderColor = ta.getColor(0, Color.TRANSPARENT);
        } finally {
            ta.recycle();
        }
    }

    private void addProgressView() {
        NLBaseProgressCircle.ProgressConfig progressConfig = new NLBaseProgressCircle.ProgressConfig.Builder()
                .backgroundColor(borderColor)
                .progressColor(progressStrokeColor)
                .strokeWidth(progressStrokeWidth)
                .build();
        progressView = new NLBaseProgressCircle(getContext(), progressConfig);
        progressView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progressView);
    }

    private void addStatusIcon() {
        // A single state set paired with borderColor gives all four icons the same tint.
        final ColorStateList tintColorStateList = new ColorStateList(new int[][]{DrawableTints.EMPTY_STATE}, new int[]{borderColor});
        LevelListDrawable levelListDrawable = new LevelListDrawable();
        final Drawable iconplay = DrawableTints.tint(ContextCompat.getDrawable(getContext(), AppResources.Drawables.icon_play), tintColorStateList);
        final Drawable iconpause= DrawableTints.tint(ContextCompat.getDrawable(getContext(), AppResources.Drawables.icon_pause), tintColorStateList);
        final Drawable icondownload = DrawableTints.tint(ContextCompat.getDrawable(getContext(), AppResources.Drawables.icon_download), tintColorStateList);
        final Drawable icondownloaderror = DrawableTints.tint(ContextCompat.getDrawable(getContext(), AppResources.Drawables.icon_error), tintColorStateList);
        // Levels are 0 play, 1 pause, 2 download and 3 error. An ImageView starts at level 0, so
        // the play icon shows until setDownloadStatus picks another.
        levelListDrawable.addLevel(0, 0, iconplay);
        levelListDrawable.addLevel(1, 1, iconpause);
        levelListDrawable.addLevel(2, 2, icondownload);
        levelListDrawable.addLevel(3, 3, icondownloaderror);
        statusIcon = new ImageView(getContext());
        // WRAP_CONTENT is only the starting size; onLayout replaces it with half the view's
        // dimensions. FIT_CENTER keeps each icon's aspect ratio within that box.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        statusIcon.setLayoutParams(layoutParams);
        statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        statusIcon.setImageDrawable(levelListDrawable);
        addView(statusIcon);
    }

    public void setProgress(int progress) {
        // The value is forwarded unchanged; any range or clamping is left to NLBaseProgressCircle.
        progressView.setProgress(progress);
    }

    // Status 1..4 selects the play, pause, download and error icon; other values keep the current icon.
    public void setDownloadStatus(int status) {
        // Status is one-based while levels are zero-based; for example, status 3 sets level 2 and
        // shows the download icon.
        switch (status) {
            case 1:
                statusIcon.setImageLevel(0);
                break;
            case 2:
                statusIcon.setImageLevel(1);
                break;
            case 3:
                statusIcon.setImageLevel(2);
                break;
            case 4:
                statusIcon.setImageLevel(3);
                break;
            default:
                break;
        }
    }
}
