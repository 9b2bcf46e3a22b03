/*
 * Renders closed captions from text samples that other code queues with postSample, each stamped
 * with a dts. updatePosition drains every sample that is due and parses it in renderCC into a
 * CCContent. onDraw then lays that content out on a 32-column, 15-row grid centred in the view.
 * Text metrics come from calcTextSize and are recomputed when the view size changes. A roll-up
 * line can be drawn shifted upward under a clip, to show a scroll.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class CCRenderView extends View implements ClosedCaptionRender {
    private Paint mTextPaint = null;
    private Paint mBackPaint = null;
    private Rect mTextRect = new Rect();
    private CCContent mContent = new CCContent();
    private int mTextSize = 24;
    private Rect mClipRect = new Rect();

    /**
     * These three metrics are set by calcTextSize: mChar32Width is the pixel width of one
     * 32-character row, mTextHeight is the rounded font height, and mLineSpace is one fifth of
     * that height.
     */
    private int mChar32Width = 0;
    private int mTextHeight = 0;
    private int mLineSpace = 0;

    private double mFontRatio = 0.7;

    /**
     * Pending samples, kept in posting order; every access happens under this list's own lock.
     */
    private LinkedList<CCSample> mCCSamples = new LinkedList<CCSample>();

    public CCRenderView(Context context) {
        super(context);
        init();
    }

    public CCRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void calcTextSize() {
        mTextPaint.setTextSize(mTextSize);
        // Measuring 32 monospace characters gives the width of one full caption row. Adding 0.9
        // before truncating rounds up any fraction above 0.1.
        final float textWidth = mTextPaint.measureText("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456");
        mChar32Width = (int) (textWidth + 0.9); // Round the float
        final Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        final double fontHeight = Math.ceil(fm.bottom - fm.top);
        mTextHeight = (int) (fontHeight + 0.9); // Round the float;
        mLineSpace = mTextHeight / 5;
    }

    private void init() {

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.MONOSPACE);
        calcTextSize();

        mBackPaint = new Paint();
        mBackPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, a width of 1280 gives (1280*0.7)/32 = 28 as the text size.
        mTextSize = (int) ((w * mFontRatio) / 32.0);
        calcTextSize();
    }

    @Override
    public void reset() {
        synchronized (mCCSamples) {
            mCCSamples.clear();
        }
        mContent.reset();
        // Passing null skips parsing and only requests a redraw of the now empty content.
        renderCC(null);
    }

    private CCText obtainCCText(int row, int col, String text) {
        return new CCText(row, col, text);
    }

    private CCSample obtainCCSample(long dts, String ccTexts) {
        return new CCSample(dts, ccTexts);
    }

    @Override
    public void postSample(long dts, String ccTexts) {
        synchronized (mCCSamples) {
            mCCSamples.add(obtainCCSample(dts, ccTexts));
        }
    }

    @Override
    public void updatePosition(long position) {
        // Each sample whose dts is at or before position is removed in queue order and rendered.
        // renderCC resets the content first, so only the last sample drained stays visible. The
        // lock is released before rendering.
        while (true) {
            String ccTexts = null;
            synchronized (mCCSamples) {
                if (mCCSamples.size() > 0) {
                    final CCSample sample = mCCSamples.get(0);
                    if (sample.dts <= position) {
                        ccTexts = sample.ccTexts;
                        mCCSamples.remove(0);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            renderCC(ccTexts);
        }
    }

    private void renderCC(String ccTexts) {
        // Each line has the form "header|text", and its header fields are mode, keepLines,
        // ruTimes, row and col. Mode "*" makes the line the single roll-up line, "." appends it to
        // ccLines, and lines with any other mode are parsed but not kept.
        mContent.reset();

        boolean ccParseError = false;
        final String separator = "|";
        final String comma = ",";
        final String rollup = "*";
        final String carriageReturn = ".";
        final String newline = "\n";

        if (ccTexts != null && ccTexts.length() > 0) {
            final String[] lines = ccTexts.split(newline);
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    line.trim();
                    if (line.length() > 0) {
                        int separatorPos = line.indexOf(separator);
                        // Lines with no "|", with "|" first, or with fewer than five header fields
                        // are skipped without error.
                        if (separatorPos > 0) {
                            final String header = line.substring(0, separatorPos);
                            final String[] fields = header.split(comma);
                            if (fields.length >= 5) {
                                mContent.keepLines = Util.String2int(fields[1]);
                                final int row = Util.String2int(fields[3]);
                                int col = Util.String2int(fields[4]);
                                final String text = line.substring(separatorPos + 1);
                                // For column 0, the leading spaces become the column: "   HI"
                                // gives col 3 and the text "HI".
                                if (col == 0) {
                                    int preSpaces = 0;
                                    for (int j = 0; j < text.length(); j++) {
                                        if (text.charAt(j) == ' ') {
                                            preSpaces++;
                                        } else {
                                            break;
                                        }
                                    }
                                    if (preSpaces > 0) {
                                        line = text.substring(preSpaces);
                                    } else {
                                        line = text;
                                    }
                                    col = preSpaces;
                                } else {
                                    line = text;
                                }

                                CCText ccText = obtainCCText(row, col, line);
                                // A row or col of -1 is treated as a parse error and stops parsing
                                // of the remaining lines.
                                if (ccText.row != -1 && ccText.col != -1) {
                                    if (fields[0].equalsIgnoreCase(rollup)) {
                                        mContent.isRollup = true;
                                        mContent.ruTimes = Util.String2int(fields[2]);
                                        mContent.ruLine = ccText;
                                    } else if (fields[0].equalsIgnoreCase(carriageReturn)) {
                                        mContent.ccLines.add(ccText);
                                    }
                                } else {
                                    ccParseError = true;
                                    break;
                                }

                            }
                        }
                    }
                }
            }

            // Content is also discarded when keepLines was never set, or when a roll-up line has
            // no ruTimes, so a partial sample never draws.
            if (ccParseError || mContent.keepLines == -1 || (mContent.isRollup && mContent.ruTimes == -1)) {
                //parse error, reset.
                mContent.reset();
            }

            invalidate();
        } else {
            invalidate();
        }
    }

    private void drawCCText(Canvas canvas, CCText ccText, int offsetX, int offsetY) {
        // The background box is the text width plus one text size, which leaves half a text size
        // of padding on each side of text drawn at startX + mTextSize/2.
        final int textWidth = (int) mTextPaint.measureText(ccText.text) + mTextSize;
        // Each column is 1/32 of a row: col 3 with mChar32Width 540 gives 3*540/32 = 50 pixels.
        final int startX = ccText.col * mChar32Width / 32; // column offset
        mTextRect.set(0, 0, textWidth, mTextHeight);
        mTextRect.offsetTo(offsetX + startX, offsetY);
        canvas.drawRect(mTextRect, mBackPaint);
        final int textOffsetX = offsetX + (startX + mTextSize / 2);
        final int textOffsetY = offsetY + mTextHeight - mLineSpace * 3 / 2;
        canvas.drawText(ccText.text, textOffsetX, textOffsetY, mTextPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the 32-column row horizontally.
        final int offsetX = (getWidth() - mChar32Width) / 2;

        // The height is split into 16 row slots, and a block of 15 rows is centred vertically: a
        // height of 720 gives rows of 45 pixels and a top offset of (720-675)/2 = 22.
        final int avrgRowHeight = (int) ((double) getHeight() / 16.0);
        int offsetY = (getHeight() - avrgRowHeight * 15) / 2;

        // Only one row value positions the whole block, and the lines below it are stacked by
        // mTextHeight whatever their own row is. That value is the first ccLine's row, or the
        // roll-up line's row in roll-up mode when ruTimes is below 16.
        int startRow = 0;
        if (!mContent.ccLines.isEmpty()) {
            startRow = mContent.ccLines.get(0).row;
        }

        if (mContent.isRollup && mContent.ruTimes < 16) {
            startRow = mContent.ruLine.row;
        }

        if (mContent.isRollup) {
            // In roll-up mode, the parsed keepLines is replaced by the number of "." lines.
            mContent.keepLines = mContent.ccLines.size();
        }

        offsetY += startRow * avrgRowHeight;

        // The clip limits drawing to keepLines text rows from the block top, which hides the part
        // of the roll-up line shifted above it.
        if (mContent.isRollup && mContent.keepLines > 0) {
            mClipRect.set(0, 0, getWidth(), mContent.keepLines * mTextHeight);
            mClipRect.offsetTo(0, offsetY);
            canvas.clipRect(mClipRect);
        }

        // ruTimes from 0 to 9 lifts the roll-up line by tenths of a line: with mTextHeight 40 and
        // ruTimes 5, it starts 20 pixels higher. From 10 upward, the roll-up line is not drawn.
        if (mContent.isRollup && mContent.ruTimes < 10) {
            offsetY -= mTextHeight * mContent.ruTimes / 10;
            drawCCText(canvas, mContent.ruLine, offsetX, offsetY);
            offsetY += mTextHeight;
        }

        for (int i = 0; i < mContent.ccLines.size(); i++) {
            drawCCText(canvas, mContent.ccLines.get(i), offsetX, offsetY);
            offsetY += mTextHeight;
        }
    }

    /**
     * Holds the parsed state of the current sample. A value of -1 in ruTimes or keepLines means
     * the field was not parsed, and renderCC rejects content in that state.
     */
    private class CCContent {
        public boolean isRollup = false;
        public int ruTimes = -1;
        public int keepLines = -1;
        public CCText ruLine = null;
        public LinkedList<CCText> ccLines = new LinkedList<CCText>();


        public void reset() {
            isRollup = false;
            ruTimes = -1;
            ruLine = null;
            keepLines = -1;
            ccLines.clear();
        }
    }

    /**
     * Holds a queued caption sample: its dts and its raw caption text.
     */
    private class CCSample {
        public long dts = 0;
        public String ccTexts = "";

        public CCSample(long dts, String ccTexts) {
            set(dts, ccTexts);
        }

        public void set(long dts, String ccTexts) {
            this.dts = dts;
            this.ccTexts = ccTexts;
        }
    }

    /**
     * Holds one caption line with its grid row, its column and its text.
     */
    private class CCText {
        public int row = 0;
        public int col = 0;
        public String text = "";

        public CCText(int row, int col, String text) {
            set(row, col, text);
        }

        public void set(int row, int col, String text) {
            this.row = row;
            this.col = col;
            this.text = text;
        }
    }
}
