/*
 * Receives picture subtitles on whatever thread the player calls from, builds the bitmap there and
 * posts the swap to the UI thread. A single hide Runnable then clears the current picture once its
 * duration has passed.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Shows the engine's picture subtitles: each one is an RGBA picture of width x height placed at
 * (x, y), shown when it arrives and hidden after hideMs - showMs or when the next one comes.
 */
public class SubtitleRenderView extends View implements NeuMediaPlayer.OnSubtitleStreamDataListener {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mBounds = new Rect();
    private Bitmap mBitmap = null;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            mBitmap = null;
            invalidate();
        }
    };

    public SubtitleRenderView(Context context) {
        super(context);
    }

    @Override
    public void onSubtitleStreamData(NeuMediaPlayer player, int streamId, int renderType, final long showMs, final long hideMs,
            final int x, final int y, final int width, final int height, byte[] data, int dataSize) {
        Bitmap bitmap = null;
        // The buffer must hold width*height*4 bytes; for example, a 100x20 picture needs 8,000. A
        // shorter or null buffer leaves bitmap null, which clears the picture on screen.
        if (data != null && width > 0 && height > 0 && dataSize >= width * height * 4) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, width * height * 4));
        }
        final Bitmap shown = bitmap;
        post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the pending hide first stops an earlier subtitle's timer from
                // clearing this one too soon.
                removeCallbacks(mHide);
                mBitmap = shown;
                mBounds.set(x, y, x + width, y + height);
                invalidate();
                // When hideMs is not after showMs, no timer is set and the picture stays until the
                // next subtitle arrives.
                if (hideMs > showMs) {
                    postDelayed(mHide, hideMs - showMs);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // Drawing into mBounds scales the bitmap to that rectangle, which here matches the
            // bitmap's own size.
            canvas.drawBitmap(mBitmap, null, mBounds, mPaint);
        }
    }
}
