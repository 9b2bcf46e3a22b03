/*
 * Turns touch events on a view into gesture callbacks. onTouchGesture refreshes the view size and
 * lets handleTouchState track two-finger pinches and the end of a scroll. It then feeds the event
 * to a GestureDetector, whose listener reports taps, double taps and scrolls locked to one axis,
 * unless onPinch consumed that move. gestureMode is the shared state: the first pinch or scroll
 * sets it and up or cancel clears it, so only one of the two runs at a time. onHideTouch is a
 * separate entry point that calls onDebug after a finger rests five seconds in the top-right
 * corner.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 统一管理触摸手势
 *
 */
public class TouchGestureController
{
    private static final int MSG_HIDE_ALL = 0x1;

    // PINCH : 双指缩放
    // SCROLL_H: 水平滑动
    // SCROLL_V: 垂直方向滑动
    private static final int G_STATE_NONE = 0x0;
    private static final int G_STATE_PINCH = 0x1;
    private static final int G_STATE_SCROLL_H = 0x2;
    private static final int G_STATE_SCROLL_V = 0x3;

    // 按下位置所在的区域
    private static final int ZONE_NONE = 0;
    private static final int ZONE_LEFT = 1;
    private static final int ZONE_MIDDLE = 2;
    private static final int ZONE_RIGHT = 3;

    /**
     * The delayed message runs on the looper of the thread that built the controller.
     */
    private final Handler hideHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_HIDE_ALL:
                    autoHideArmed = false;
                    if (listener != null)
                    {
                        listener.onDebug();
                    }
                    return true;
            }
            return false;
        }
    });

    private final float density;
    private final GestureDetector gestureDetector;
    /**
     * Only a down in the corner sets this, and only the timer firing clears it; moving out or
     * lifting just removes the pending message.
     */
    private boolean autoHideArmed;

    private int viewWidth, viewHeight;
    /**
     * True only when the last down landed at least edgeSize from every side of the view; scrolls
     * that start in that border are ignored.
     */
    private boolean inBounds;

    private float cornerSize;
    private float edgeSize;
    private float zoneRatio;

    private boolean pinchEnabled = true;
    private float pinchStartDistance;
    private float pinchThreshold;

    // 冲突 解决
    private boolean singleTapConfirmed = true;
    private int gestureMode = G_STATE_NONE;

    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;
    // 记录X,Y轴上的滑动偏移量
    private int scrollOffset;

    private GestureCallback listener;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        private int zone = 0;
        private float scrollStart;

        @Override
        public boolean onDown(MotionEvent e)
        {
            final float edgeSize = TouchGestureController.this.edgeSize;
            // Example: a 20 dp edge at density 2 on a view 1080 wide is 40 px, so x must lie in
            // [40, 1040).
            final float rightLimiting = viewWidth - edgeSize;
            final float bottomLimiting = viewHeight - edgeSize;
            final float x = e.getX();
            final float y = e.getY();

            inBounds = (x >= edgeSize && x < rightLimiting) && (y >= edgeSize && y < bottomLimiting);
            zone = zoneOf(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // With singleTapConfirmed false, a click is reported on the first lift without waiting
            // for a possible second tap. With true, it waits for onSingleTapConfirmed, which the
            // detector sends only when no second tap follows.
            return !singleTapConfirmed && listener != null && listener.onClick();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return singleTapConfirmed && listener != null && listener.onClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // When singleTapConfirmed is false this returns false without calling the listener.
            return singleTapConfirmed && listener != null && listener.onDoubleClick();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (!inBounds)
            {
                return false;
            }
            boolean consumed;
            if (gestureMode == G_STATE_NONE)
            {
                // The axis locks on the first scroll event of a touch: the larger step distance
                // wins, and ties go horizontal. If that axis is disabled the mode stays none and
                // the next event decides again; a mostly horizontal step never falls through to
                // vertical.
                if (Math.abs(distanceX) >= Math.abs(distanceY))
                {
                    if (horizontalScrollEnabled)
                    {
                        gestureMode = G_STATE_SCROLL_H;
                        scrollStart = e1.getX();
                    }
                }
                else if (verticalScrollEnabled)
                {
                    gestureMode = G_STATE_SCROLL_V;
                    scrollStart = e1.getY();
                }
            }
            switch (gestureMode)
            {
                case G_STATE_SCROLL_H:
                    consumed = true;
                    scrollOffset = toScrollOffset(e2.getX());
                    if (listener != null)
                    {
                        // GestureDetector gives distanceX as previous minus current position, so
                        // -distanceX is this step's movement, positive to the right. scrollOffset
                        // is the total from the down point.
                        listener.onScrollHorizontally(zone, (int) -distanceX, scrollOffset);
                    }
                    break;
                case G_STATE_SCROLL_V:
                    consumed = true;
                    scrollOffset = toScrollOffset(e2.getY());
                    if (listener != null)
                    {
                        listener.onScrollVertically(zone, (int) -distanceY, scrollOffset);
                    }
                    break;
                case G_STATE_NONE:
                default:
                    consumed = false;
                    break;
            }
            return consumed;
        }

        private int toScrollOffset(float ev)
        {
            return scrollOffset = (int) (ev - scrollStart);
        }

        // Splits the width inside the edges into bands of zoneRatio of it. Example: width 1080,
        // edge 40 and three zones give h of about 333.3, so left is (40, 373.3), middle is [373.3,
        // 706.7] and right is (706.7, 1040). With the default two zones h is 500, so the middle is
        // only x = 540. Points in the edges give ZONE_NONE.
        private int zoneOf(MotionEvent ev)
        {
            final float x = ev.getX();
            final float h = (float) (viewWidth - edgeSize * 2) * zoneRatio;

            if (x > edgeSize && x < edgeSize + h)
            {
                return ZONE_LEFT;
            }
            if (x >= edgeSize + h && x <= (viewWidth - edgeSize - h))
            {
                return ZONE_MIDDLE;
            }
            if (x > (viewWidth - edgeSize - h) && x < viewWidth - edgeSize)
            {
                return ZONE_RIGHT;
            }
            return ZONE_NONE;
        }
    };

    public TouchGestureController(Context ctx)
    {
        this(ctx, null);
    }

    public TouchGestureController(Context ctx, GestureCallback listener)
    {
        // density must be read before the dp setters below, which multiply by it.
        this.density = ctx.getResources().getDisplayMetrics().density;
        this.gestureDetector = new GestureDetector(ctx, gestureListener);
        // 这里只是简单处理，如果有需求自己处理
        this.gestureDetector.setIsLongpressEnabled(false);

        setListener(listener);
        setEdgeSize(20);
        setCornerSize(80);
        setPinchThreshold(150);
        setZoneCount(2);
    }

    public void setListener(GestureCallback listener)
    {
        this.listener = listener;
    }

    public void setEdgeSize(float dp)
    {
        setEdgeSizePx(dp * density);
    }

    public void setEdgeSizePx(float px)
    {
        this.edgeSize = px;
    }

    public void setCornerSize(float dp)
    {
        setCornerSizePx(dp * density);
    }

    public void setCornerSizePx(float px)
    {
        this.cornerSize = px;
    }

    public void setPinchThreshold(float dp)
    {
        setPinchThresholdPx(dp * density);
    }

    /**
     * Stores px² + px², twice the square. At the default 150 dp and density 2 that is 300 px,
     * giving 180000. Fingers starting 400 px apart (160000) report growth once the squared
     * distance passes 340000, about 583 px.
     */
    public void setPinchThresholdPx(float px)
    {
        // 阈值按距离的平方保存；<= 0 时阈值为 0，任何距离变化都会触发 onPinch
        this.pinchThreshold = px > 0 ? lengthSquared(px, px) : 0;
    }

    /**
     * 将一个控制范围分成几个区域
     */
    public void setZoneCount(int count)
    {
        // A count of 3 gives bands of a third of the usable width; a count of 0 makes the ratio
        // infinite.
        this.zoneRatio = 1f / count;
    }

    /**
     * 是否允许双指手势缩放
     */
    public void setPinchEnabled(boolean pinchEnabled)
    {
        this.pinchEnabled = pinchEnabled;
    }

    /**
     * 是否等待双击事件
     *
     * @param confirmed true,将会, 解决{@link android.view.GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(MotionEvent)}, {@link android.view.GestureDetector.OnDoubleTapListener#onDoubleTap(MotionEvent)}冲突
     *                  false, {@link android.view.GestureDetector.OnGestureListener#onSingleTapUp(MotionEvent)}可能和双击冲突
     */
    public void setSingleTapConfirmed(boolean confirmed)
    {
        this.singleTapConfirmed = confirmed;
    }

    /**
     * 水平滑动是否可用
     */
    public void setHorizontalScrollEnabled(boolean enabled)
    {
        this.horizontalScrollEnabled = enabled;
    }

    /**
     * 垂直滑动是否可用
     */
    public void setVerticalScrollEnabled(boolean enabled)
    {
        this.verticalScrollEnabled = enabled;
    }

    /**
     * 触摸到控制界面右上角时，开始计时(5秒)，计时结束进入调试模式，调用 {@link GestureCallback#onDebug()}
     */
    public void onHideTouch(View v, MotionEvent event)
    {
        final int what;
        // Uses getAction rather than the masked action, so events for a second pointer match none
        // of these cases.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // Returning to the corner does not restart the timer, since only a down starts it.
                if (autoHideArmed && !isInCornerArea(v, event))
                {
                    what = MSG_HIDE_ALL;
                    hideHandler.removeMessages(what);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isInCornerArea(v, event))
                {
                    what = MSG_HIDE_ALL;
                    autoHideArmed = true;
                    hideHandler.removeMessages(what);
                    hideHandler.sendEmptyMessageDelayed(what, 5 * 1000);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoHideArmed)
                {
                    hideHandler.removeMessages(MSG_HIDE_ALL);
                }
                break;
        }
    }

    /**
     * Always returns true so the view keeps getting the rest of the touch. handleTouchState
     * returns true only when onPinch consumes a pinch move, and that event then skips the
     * detector.
     */
    public boolean onTouchGesture(View v, MotionEvent event)
    {
        updateViewSize(v);
        if (!handleTouchState(event))
        {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public boolean onTouchGestureAlt(View v, MotionEvent event)
    {
        updateViewSize(v);
        if (!handleTouchState(event))
        {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void updateViewSize(View v)
    {
        // A null view leaves the size at 0, so no down is in bounds.
        if (v == null)
        {
            viewWidth = viewHeight = 0;
        }
        else
        {
            viewWidth = v.getWidth();
            viewHeight = v.getHeight();
        }
    }

    private boolean handleTouchState(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only when no scroll is locked.
                if (gestureMode == G_STATE_NONE && pinchEnabled)
                {
                    gestureMode = G_STATE_PINCH;
                    pinchStartDistance = pinchDistance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureMode == G_STATE_PINCH)
                {
                    float d = pinchDistance(event);
                    if (d >= 0)
                    {
                        float change = d - pinchStartDistance;
                        // pinchStartDistance stays fixed for the whole pinch, so onPinch is called
                        // again on every move that stays past the threshold.
                        if (Math.abs(change) > pinchThreshold && listener != null
                                && listener.onPinch(change < 0))
                            return true;
                    }
                    else
                    {
                        // pinchDistance gave -1 for fewer than two pointers, which ends the pinch.
                        gestureMode = G_STATE_NONE;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means one finger is left and
                // the pinch ends. With more fingers it goes on, measured between pointer indices 0
                // and 1.
                if (gestureMode == G_STATE_PINCH && event.getPointerCount() <= 2)
                {
                    gestureMode = G_STATE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // scrollOffset is not reset here, so the finish callback gets the last total from
                // onScroll.
                inBounds = false;
                if (listener != null)
                {
                    switch (gestureMode)
                    {
                        case G_STATE_SCROLL_H:
                            listener.onFinishScrollHorizontally(scrollOffset);
                            break;
                        case G_STATE_SCROLL_V:
                            listener.onFinishScrollVertically(scrollOffset);
                            break;
                    }
                }
                gestureMode = G_STATE_NONE;
                break;
        }
        return false;
    }

    private static float pinchDistance(MotionEvent event)
    {
        if (event.getPointerCount() >= 2)
        {
            return lengthSquared(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
        return -1f;
    }

    private static float lengthSquared(float x, float y)
    {
        return x * x + y * y;
    }

    private boolean isInCornerArea(View v, MotionEvent event)
    {
        final float cornerSize = this.cornerSize;
        // Shifts x so the test becomes 0 <= x < cornerSize. With width 1080 and corner 160, event
        // x in [920, 1080) and y in [0, 160) is the top-right square.
        final float x = event.getX() - v.getWidth() + cornerSize;
        final float y = event.getY();

        return x >= 0 && x < cornerSize && y >= 0 && y < cornerSize;
    }

    /**
     * 建议使用 此接口 的时候，优先使用 {@link TouchGestureController#setSingleTapConfirmed(boolean)}和 {@link TouchGestureController#setPinchEnabled(boolean)}来限制一些触发事件
     *
     * <p/>
     * 滑动手势结束后会回调 {@link #onFinishScrollHorizontally(int)}或{@link #onFinishScrollVertically(int)}
     */
    public interface GestureCallback
    {
        /**
         * 触摸到控制界面右上角时，开始计时(5秒)，计时结束进入调试模式，回调此函数
         */
        void onDebug();

        /**
         * 实现此接口，无论是否调用{@link TouchGestureController#setSingleTapConfirmed(boolean)}, 请注意其对双击的影响
         */
        boolean onClick();

        /**
         * 仅在{@link TouchGestureController#setSingleTapConfirmed(boolean)}为 true 时回调
         */
        boolean onDoubleClick();

        /**
         * 双指缩放时回调
         *
         * @param ratioShrink true 表示两指距离缩小，false 表示两指距离增大
         * @return 是否消费此事件
         */
        boolean onPinch(boolean ratioShrink);

        /**
         * 水平滑动结束时回调
         *
         * @param dampingOffset 相对起点的总偏移，>0 表示右滑； <0 表示左滑
         */
        void onFinishScrollHorizontally(int dampingOffset);

        /**
         * 垂直滑动结束
         *
         * @param dampingOffset >0 表示下滑； <0 表示上滑
         */
        void onFinishScrollVertically(int dampingOffset);

        /**
         * 水平滑动时回调，区域由{@link TouchGestureController#setZoneCount(int)}划分
         *
         * @param zone    按下时所在区域：1 左，2 中，3 右，0 其他
         * @param scrollX 本次移动的水平距离
         * @param scrollY 相对起点的水平总偏移
         */
        void onScrollHorizontally(int zone, int scrollX, int scrollY);

        /**
         * 垂直滑动时回调，区域和{@link GestureCallback#onScrollHorizontally(int, int, int)}一致
         *
         * @param zone    按下时所在区域
         * @param scrollX 本次移动的垂直距离
         * @param scrollY 相对起点的垂直总偏移
         */
        void onScrollVertically(int zone, int scrollX, int scrollY);
    }

    /**
     * Maps a scroll position to a value: the value passed at the anchoring update plus the
     * distance moved since. It re-anchors on the first update after stop. It also re-anchors when
     * zone is negative and the passed value is at or below 0, or zone is positive and it is at or
     * above 1. Pushing further past an end then adds nothing, and moving back starts from that
     * end.
     */
    public static final class ScrollSettler
    {
        private float startPos;
        private float anchor;
        private float position;
        private boolean started;

        public void update(int zone, float value, float pos)
        {
            this.position = pos;
            if (!started || (zone < 0 && value <= 0) || (zone > 0 && value >= 1))
            {
                started = true;
                startPos = value;
                anchor = pos;
            }
        }

        public float getValue()
        {
            // Example: update(0, 0.4, 100) then update(0, 0.4, 100.3) gives 0.4 + 100.3 - 100 =
            // 0.7.
            return snapNearEnds(startPos + position - anchor);
        }

        public boolean isStarted()
        {
            return started;
        }

        public void stop()
        {
            started = false;
        }

        /**
         * Anything below 0.001, negatives included, becomes 0, and anything above 0.999 becomes 1,
         * so results stay within [0, 1].
         */
        private static float snapNearEnds(float n)
        {
            if (n < 0.001f)
            {
                return 0f;
            }
            if (n > 0.999f)
            {
                return 1f;
            }
            return n;
        }
    }
}
