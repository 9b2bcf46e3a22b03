/*
 * SurfaceView for video that can hand its measurement to a VideoView.VideoMeasure. When
 * transparent-region mode is on, it asks its parent to recompute the transparent region on every
 * scroll. The scroll listener is registered only while the view is attached and the mode is on.
 * Attach, detach and setTransparentRegion each add or remove it, and the listening flag keeps it
 * from being added or removed twice.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

final class TransparentSurfaceView extends SurfaceView {
	
	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		
		@Override
		public void onScrollChanged() {
			// attached is cleared before the listener is removed on detach, so a scroll delivered
			// in between does nothing.
			if (attached && transparentRegion) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestTransparentRegion(TransparentSurfaceView.this);
				}
			}
		}
	};
	
	private VideoView.VideoMeasure measurer;
	
	private StringBuffer logBuffer;
	
	private boolean listening;
	
	private boolean attached;
	
	private boolean transparentRegion;
	
	public TransparentSurfaceView(Context context, boolean focusable) {
		super(context);
		configure(context, focusable);
	}
	
	private void configure(Context context, boolean focusable) {
		setFocusable(focusable);
		setFocusableInTouchMode(focusable);
		if (focusable) requestFocus();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (transparentRegion) registerScrollListener();
		attached = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		unregisterScrollListener();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a measurer, the view takes exactly the size it computes from the parent's specs.
		// Without one, SurfaceView's own measuring applies.
		VideoView.VideoMeasure measurer = this.measurer;
		if (measurer != null) {
			measurer.measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (MediaLog.isSinkActive())
			MediaLog.logInfo("VideoSurfaceView", getLogBuffer().append("Surface view size changed: ").append(w).append(" * ").append(h));
	}
	
	void setMeasurer(VideoView.VideoMeasure measurer) {
		this.measurer = measurer;
	}
	
	/**
	 * When detached, only the flag changes; onAttachedToWindow registers the listener later if the
	 * mode is still on.
	 */
	void setTransparentRegion(boolean transparentRegion) {
		if (this.transparentRegion != transparentRegion) {
			this.transparentRegion = transparentRegion;
			if (attached) {
				if (transparentRegion) {
					registerScrollListener();
				} else {
					unregisterScrollListener();
				}
			}
		}
	}
	
	/**
	 * Reuses one buffer, emptied on each call, so size-change logging does not allocate a new
	 * buffer every time.
	 */
	private StringBuffer getLogBuffer() {
		if (logBuffer == null) {
			logBuffer = new StringBuffer();
		} else {
			logBuffer.setLength(0);
		}
		return logBuffer;
	}
	
	private void registerScrollListener() {
		if (!listening) {
			listening = true;
			getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		}
	}
	
	private void unregisterScrollListener() {
		if (listening) {
			listening = false;
			getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		}
	}
}
