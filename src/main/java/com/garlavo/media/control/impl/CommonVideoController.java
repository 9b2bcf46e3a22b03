/*
 * Turns a playback controller layout into a control surface driven by rules. Views added anywhere
 * below it are registered by the interfaces they implement and bound to tag rules taken from a
 * built-in id table and from a labelled view tag. Each refresh rebuilds a set of state flag bits
 * from the player, compares it with the previous set, and re-applies visible, checked and enabled
 * conditions only where bits changed. Player callbacks, gestures and forward/rewind clicks update
 * one shared PlaybackInfo, which updateSeekState recomputes and pushes to every observer.
 * Control-bar hiding goes through one delayed Handler message.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.MediaResources.LayoutIds;
import com.garlavo.media.MediaResources.ResourceIds;
import com.garlavo.media.MediaResources.ViewIds;
import com.garlavo.media.control.ControllerLayout;
import com.garlavo.media.control.ControllerLayout.BitrateSelector.BitrateFilter;
import com.garlavo.media.control.ControllerLayout.ThumbnailPreview.ThumbnailPreviewCallback;
import com.garlavo.media.control.LocalizedStrings;
import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.AdStitching;
import com.garlavo.media.control.assist.BrightnessController;
import com.garlavo.media.control.assist.FlagRegistry;
import com.garlavo.media.control.assist.FlagRegistry.FlagCondition;
import com.garlavo.media.control.assist.HierarchyScanner;
import com.garlavo.media.control.assist.MultiClickDetector;
import com.garlavo.media.control.assist.PeriodicUpdater;
import com.garlavo.media.control.assist.TagRuleParser;
import com.garlavo.media.control.assist.TagRuleParser.TagRule;
import com.garlavo.media.control.assist.TagRuleParser.TagRuleListener;
import com.garlavo.media.control.assist.TagsConfig;
import com.garlavo.media.control.assist.TouchGestureController;
import com.garlavo.media.control.assist.TouchGestureController.ScrollSettler;
import com.garlavo.media.control.assist.VolumeController;
import com.garlavo.media.control.impl.CommonGesturePopupLayout.CheckableGestureStrategy;
import com.garlavo.media.control.util.PlayerUtils;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.IdThumbnail;
import com.garlavo.media.core.DataType.MetaDataInfo;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.NeuPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Subclasses can add state bits by overriding onUpdateFlags and calling setFlags.
 * onRefreshComponents then includes those bits in the same diff and condition pass.
 */
public class CommonVideoController extends ControllerLayout {

    public static final String TAG = "CommonVideoController";

    /**
     * Static, so every controller instance shares one registry. FlagCondition objects built from
     * tag rules are created against this same FLAGS instance. Each constant below is used as a bit
     * mask by setFlags and getFlags.
     */
    protected static final FlagRegistry FLAGS = new FlagRegistry();
    /**
     * Set on every onUpdateFlags pass, so this bit changes only on the first refresh.
     * onRefreshComponents uses that change to apply every condition once.
     */
    protected static final int FLAG_INITIALIZED = FLAGS.allocate();
    /**
     * Fixed bits: FLAG_TRUE is always set and FLAG_FALSE always cleared, so rules can refer to
     * constant true or false values.
     */
    protected static final int FLAG_TRUE = FLAGS.allocate("true");
    protected static final int FLAG_FALSE = FLAGS.allocate("false");

    /**
     * The four state bits below are filled in onUpdateFlags from getControllerState values 1, 2, 4
     * and 8.
     */
    protected static final int FLAG_IN_DEBUG_MODE = FLAGS.allocate("debug");
    protected static final int FLAG_IN_IDLE_STATE = FLAGS.allocate("idle");
    protected static final int FLAG_IN_LOADING_STATE = FLAGS.allocate("loading");
    protected static final int FLAG_IN_ERROR_STATE = FLAGS.allocate("error");
    protected static final int FLAG_IN_PLAYBACK_STATE = FLAGS.allocate("playback");

    protected static final int FLAG_IS_PLAYING = FLAGS.allocate("playing");
    protected static final int FLAG_IS_BUFFERING = FLAGS.allocate("buffering");
    protected static final int FLAG_IS_COMPLETED = FLAGS.allocate("completed");
    protected static final int FLAG_IS_LIVE = FLAGS.allocate("live");

    protected static final int FLAG_IS_MBR = FLAGS.allocate("multi_bitrate");
    protected static final int FLAG_IS_CC_DETECTED = FLAGS.allocate("has_cc");
    protected static final int FLAG_IS_MULTI_AUDIO = FLAGS.allocate("multi_audio");
    /**
     * FLAG_IS_EXPANDED is derived in onUpdateFlags as fullscreen and landscape together.
     */
    protected static final int FLAG_IS_FULLSCREEN = FLAGS.allocate("full");
    protected static final int FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS = FLAGS.allocate("support_full");
    protected static final int FLAG_IS_LANDSCAPE = FLAGS.allocate("land");
    protected static final int FLAG_IS_EXPANDED = FLAGS.allocate("expanded");
    protected static final int FLAG_IS_CONNECTION_ENABLED = FLAGS.allocate("connection");
    protected static final int FLAG_IN_AD_PLAYING_STATE = FLAGS.allocate("ad_stitching");
    protected static final int FLAG_IS_SUBTITLES_DETECTED = FLAGS.allocate("has_subtitles");
    protected static final int FLAG_IS_ASPECT_RATIO_FILL = FLAGS.allocate("aspect_ratio_fill");
    /**
     * Set when the display's long-to-short side ratio is at most 1.78, as measured once by
     * checkAspectRatio.
     */
    protected static final int FLAG_IS_16_9_SCREEN = FLAGS.allocate("16_9_screen");

    /**
     * Milliseconds before the control bars auto-hide. setHideControlBarLater schedules nothing
     * when the delay is zero or less.
     */
    protected static final int DEFAULT_HIDE_CONTROL_BARS_DELAY = 3000;
    /**
     * 10000 ms per forward or rewind click.
     */
    protected static final int DEFAULT_FAST_FORWARD_REWIND_OFFSET = 10 * 1000;

    /**
     * These bits combine into the mask given to setSupportedGestures. GESTURE_ALL, 255, sets all
     * eight low bits and so covers every gesture below.
     */
    public static final int GESTURE_NONE = 0;

    public static final int GESTURE_DOUBLE_CLICK_PAUSE = 1;
    public static final int GESTURE_PINCH_FULL_SCREEN = 2;
    public static final int GESTURE_SCROLL_HORIZONTAL_SEEK = 4;
    public static final int GESTURE_SCROLL_VERTICAL_VOLUME = 8;
    public static final int GESTURE_SCROLL_VERTICAL_BRIGHTNESS = 16;
    public static final int GESTURE_ALL = 255;

    /**
     * Handler message ids. Each is removed before it is posted again, so at most one of each is
     * pending.
     */
    private static final int MSG_HIDE_CONTROL_BAR = 1;
    private static final int MSG_REFRESH_COMPONENTS = 2;

    /**
     * Defaults come from initialize and can be overridden by XML attributes in initStyleable.
     */
    private boolean mSupportFullscreenControls;
    private boolean mKeepControlBarsWhenMediaConnectionEnabled;
    private int mHideControlBarsDelay;
    private int mUpdatePositionInterval;
    private int mFastForwardRewindOffset;
    private int mSupportedGestures;

    private BitrateFilter mBitrateFilter;

    private TimeTextFormatter mMediaTimeFormat;

    /**
     * True for displays longer than 16:9; see checkAspectRatio.
     */
    private boolean mNoStandardScreen = false;
    private boolean mDebugViewEnabled = false;

    /**
     * Installed on the bound video view. Touches on the video then go through the detector's
     * alternate entry point instead of onTouchEvent.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            return mMediaGestureDetector.onTouchGestureAlt(view, event);
        }
    };

    private TouchGestureController mMediaGestureDetector;
    /**
     * Maps detected gestures to controller actions. Horizontal and vertical scrolls share one
     * ScrollSettler, which each finish callback stops so the next gesture starts fresh.
     */
    private final TouchGestureController.GestureCallback mOnMediaGestureListener = new TouchGestureController.GestureCallback() {

        // Share of the seek range covered by a scroll across the full view width: a tenth for
        // on-demand media, a half for live.
        private static final float FACTOR_SCROLL_SEEK = 0.1f;
        private static final float FACTOR_SCROLL_SEEK_LIVE = 0.5f;
        private static final float FACTOR_SCROLL_VOLUME = 1;
        private static final float FACTOR_SCROLL_BRIGHTNESS = 1;

        private final ScrollSettler mScrollHelper = new ScrollSettler();

        @Override
        public void onDebug() {
            // The debug gesture is ignored unless setDebugViewEnabled(true) has been called.
            if (mDebugViewEnabled) {
                switchDebugMode(!isInDebugMode());
            }
        }

        @Override
        public boolean onClick() {
            // A single tap toggles the bars. Returning true marks the tap as handled.
            if (mShowingControlBar) {
                hideControlBar();
            } else {
                showControlBar();
            }
            return true;
        }

        @Override
        public boolean onDoubleClick() {
            // Outside playback state the double tap is consumed but does nothing.
            if (isInPlaybackState()) {
                togglePauseResume();
                showControlBar();
            }
            return true;
        }

        @Override
        public boolean onPinch(boolean pinchIn) {
            // Pinching out (pinchIn false) enters fullscreen; pinching in leaves it.
            setFullScreen(!pinchIn);
            return true;
        }

        @Override
        public void onScrollHorizontally(int state, int direction, int offset) {
            if (isInPlaybackState()) {
                int total = CommonVideoController.this.getWidth();
                // A zero width before layout would make the division below meaningless, so the
                // gesture is skipped.
                if (total > 0) {
                    SeekRange range = getSeekRange();
                    // playbackSpeed holds the current played fraction of the seek range, as
                    // written by updateSeekState. It is the scroll's starting value.
                    float currentValue = mSeekState.playbackSpeed;
                    float factor = isLive() ? FACTOR_SCROLL_SEEK_LIVE : FACTOR_SCROLL_SEEK;
                    // Example: width 1000 px and offset 200 px with the on-demand factor 0.1 give
                    // 200 * 0.1 / 1000 = 0.02 of the range. Live, with factor 0.5, gives 0.1.
                    float initialValue = (offset) * factor / total;
                    // Distance of the playhead from the range start, shown in the popup next to
                    // the target time.
                    long offsetTime = getCurrentPosition() - (range != null ? range.beginTime : 0);
                    mScrollHelper.update(direction, currentValue, initialValue);
                    // Target time is the settled fraction times the duration. For example, 0.5 of
                    // a 120000 ms duration is 60000 ms.
                    long currentTime = (long) (mScrollHelper.getValue() * getDuration());
                    mGestureFastSeekPopWindow.showTime(CommonVideoController.this, currentTime, offsetTime, isLive());
                    // Marks the seek state as dragging so observers preview the position. The
                    // actual seek happens in onFinishScrollHorizontally.
                    trackSeekGroupDragging(null, mScrollHelper.getValue());
                    // later is false, so no hide timer runs during the drag.
                    showControlBar(false, true);
                }
            }
        }

        @Override
        public void onFinishScrollHorizontally(int state) {
            // Seeks only when an update during this gesture started the settler.
            if (mScrollHelper.isStarted()) {
                finishSeekGroupDragging(mScrollHelper.getValue());
            }
            mScrollHelper.stop();
            mGestureFastSeekPopWindow.dismiss();
        }

        @Override
        public void onScrollVertically(int state, int direction, int offset) {
            // A zero height is skipped. For both volume and brightness, the offset and direction
            // are negated before they reach the settler, which reverses the sign relative to the
            // horizontal seek.
            int total = CommonVideoController.this.getHeight();
            if (total > 0) {
                boolean supportVolume = (mSupportedGestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0;
                boolean supportBrightness = (mSupportedGestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0;
                // With both gestures enabled, scroll state 1 adjusts volume and state 3 adjusts brightness
                if (supportBrightness && (!supportVolume || state != 1)) {
                    // With volume disabled, every scroll state adjusts brightness. With both
                    // enabled, states other than 1 and 3 change nothing.
                    if (!supportVolume || state == 3) {
                        BrightnessController bc = BrightnessController.getInstance();
                        float current = bc.getBrightness();
                        // Example: height 2000 px and offset 400 px give -400 * 1 / 2000 = -0.2 as
                        // the scroll factor.
                        float scrollFactor = -offset * FACTOR_SCROLL_BRIGHTNESS / total;
                        mScrollHelper.update(-direction, current, scrollFactor);
                        bc.setBrightness(getContext(), mScrollHelper.getValue());
                        mGestureBrightnessPopWindow.showProgress(CommonVideoController.this, mScrollHelper.getValue());
                    }
                } else {
                    // Reached when brightness is disabled, or when both are enabled and the state
                    // is 1.
                    VolumeController vc = VolumeController.getInstance();
                    float current = vc.getVolume();
                    float scrollFactor = -offset * FACTOR_SCROLL_VOLUME / total;
                    mScrollHelper.update(-direction, current, scrollFactor);
                    vc.setVolume(mScrollHelper.getValue(), false);
                    mGestureVolumePopWindow.showProgress(CommonVideoController.this, mScrollHelper.getValue());
                }
            }
        }

        @Override
        public void onFinishScrollVertically(int state) {
            // Both popups are dismissed because either one may have been shown by the last
            // vertical scroll.
            mScrollHelper.stop();
            mGestureVolumePopWindow.dismiss();
            mGestureBrightnessPopWindow.dismiss();
        }

    };

    private CommonGesturePopupLayout mGestureVolumePopWindow;
    private CommonGesturePopupLayout mGestureBrightnessPopWindow;
    private CommonGesturePopupLayout mGestureFastSeekPopWindow;

    /**
     * Thumbnail previews registered by the hierarchy scanner. They receive thumbnails in
     * onThumbnailLoaded and are cleared on reset or removal.
     */
    private final ArrayList<ThumbnailPreview> mThumbSelectors = new ArrayList<>();
    private final ThumbnailPreviewCallback mThumbInfoListener = new ThumbnailPreviewCallback() {

        public MetaDataInfo getMetadataInfoByTime(int imageIndex, long time) {
            NeuPlayer player = getRawPlayer();
            if (player != null) {
                // Looks up metadata for the current bitrate id, or id 0 when no bitrate is
                // selected. Returns null while no player is attached.
                return player.getMetadataInfoByTime(getCurrentBitrate() != null ? getCurrentBitrate().id : 0, imageIndex, time);
            }
            return null;
        }

        public SeekRange getSeekRange() {
            return CommonVideoController.this.getSeekRange();
        }
    };

    /**
     * mRequestedKeepControlBar is what callers asked for. mComputedKeepControlBar also counts
     * active selection and the media-connection rule, and only the computed value blocks
     * hideControlBar.
     */
    private final ArrayList<VisibilityControl> mControlBars = new ArrayList<>();
    private boolean mRequestedKeepControlBar;
    private boolean mComputedKeepControlBar;
    protected boolean mShowingControlBar;

    /**
     * Mirrors whether a delayed MSG_HIDE_CONTROL_BAR is scheduled. setHideControlBarLater only
     * touches the handler when this value changes.
     */
    private boolean mHideControlBarLater = false;

    /**
     * One PlaybackInfo instance is mutated in place, so observers receive the same object every
     * time.
     */
    private final PlaybackInfo mSeekState = new PlaybackInfo();
    private final ArrayList<PlaybackInfoListener> mSeekStateObservers = new ArrayList<>();

    private final SeekState.OnSeekStateChangeListener mOnSeekStateChangeListener = new SeekState.OnSeekStateChangeListener() {
        @Override
        public void onSeekStateChanged(SeekState seekState, int state) {
            // State 0 ends a drag and seeks to the provider's own seek position. States 1 and 2
            // update the drag preview. Any other state is ignored.
            float percent = seekState.getPercent();
            switch (state) {
                case 0:
                    finishSeekGroupDragging(percent, seekState.getSeekPosition());
                    break;

                case 1:
                case 2:
                    trackSeekGroupDragging(seekState, percent);
                    break;
            }
        }
    };

    /**
     * True between a selector's start and finish callbacks. While true, setKeepControlBar keeps
     * the bars visible.
     */
    private final ArrayList<Selector> mSelectors = new ArrayList<>();
    private boolean mSelecting;

    private final Selector.OnSelectorChangeListener mOnSelectorChangeListener = new Selector.OnSelectorChangeListener() {
        @Override
        public void onStartSelecting(Selector selector) {
            mSelecting = true;
            // Reruns the keep computation with the caller's last request so the new selecting
            // state takes effect.
            setKeepControlBar(mRequestedKeepControlBar);
        }

        @Override
        public void onFinishSelecting(Selector selector) {
            mSelecting = false;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    };

    private final BitrateSelector.OnBitrateSelectedListener mOnBitrateChangeListener = new BitrateSelector.OnBitrateSelectedListener() {
        @Override
        public void onBitrateSelected(IdBitrate bitrate) {
            switchBitrate(bitrate);
        }

        // Forwards a bandwidth range choice to setBandwidthRange.
        public void onBandwidthRangeSelected(int minBandwidth, int maxBandwidth) {
            setBandwidthRange(minBandwidth, maxBandwidth);
        }
    };

    private final ClosedCaptionSelector.OnClosedCaptionSelectedListener mOnClosedCaptionChangeListener = new ClosedCaptionSelector.OnClosedCaptionSelectedListener() {
        @Override
        public void onClosedCaptionSelected(int eia) {
            switchClosedCaption(eia);
        }
    };

    private final AudioStreamSelector.OnAudioStreamSelectedListener mOnAudioStreamChangeListener = new AudioStreamSelector.OnAudioStreamSelectedListener() {
        @Override
        public void onAudioStreamSelected(IdLanguage language) {
            switchAudioStream(language);
        }
    };

    private final SubtitleSelector.OnSubtitleSelectedListener mOnSubtitleChangeListener = new SubtitleSelector.OnSubtitleSelectedListener() {
        @Override
        public void onSubtitleSelected(IdLanguage language) {
            switchSubtitle(language);
        }
    };

    private final ArrayList<DebugInformationListener> mDebugRenders = new ArrayList<>();
    /**
     * Sends getDebugInformation to every debug render once per second while canUpdateDebugRenders
     * holds. startUpdateDebugRenders starts it again.
     */
    private final PeriodicUpdater mDebugTimer = new PeriodicUpdater() {

        private static final long INTERVAL_DEBUG = 1000;

        @Override
        protected long onUpdate() {
            // Returns -1 instead of an interval once the debug view, debug mode or the renders are
            // gone.
            if (!canUpdateDebugRenders()) {
                return -1;
            }

            String debugInfo = getDebugInformation();
            for (DebugInformationListener render : mDebugRenders) {
                render.setDebugInformation(debugInfo);
            }
            return INTERVAL_DEBUG;
        }
    };

    /**
     * Adds repeated forward and rewind clicks into one pending offset, previews it as a drag, and
     * seeks once when the click series ends.
     */
    private final MultiClickDetector mFRMultiClickDetector = new MultiClickDetector() {

        private long mOffset;
        private long mDuration;
        private boolean mStarted;

        @Override
        protected void onStartMultiClick() {
            // Stays unstarted outside playback state, without a seek range, or when the range is
            // empty. Clicks and the finish then do nothing.
            boolean started = false;
            if (isInPlaybackState()) {
                SeekRange range = getSeekRange();
                if (range != null) {
                    long duration = range.endTime - range.beginTime;
                    if (duration > 0) {
                        started = true;
                        // The offset is measured from the range start. For example, a range of
                        // 100000 to 160000 with position 130000 gives offset 30000 and duration
                        // 60000.
                        mOffset = getCurrentPosition() - range.beginTime;
                        mDuration = duration;
                    }
                }
            }
            mStarted = started;
        }

        @Override
        protected void onSingleClick(int direction) {
            if (mStarted) {
                // Clamps to the range. With offset 55000, duration 60000 and a +10000 click, 65000
                // is clipped to 60000, a fraction of 1.
                mOffset = Math.min(Math.max(mOffset + direction, 0), mDuration);
                float percent = (float) (mOffset) / mDuration;
                trackSeekGroupDragging(null, percent);
            }
        }

        @Override
        protected void onFinishMultiClick() {
            if (mStarted) {
                // Clears mStarted before seeking so a later finish cannot seek a second time.
                onCancelMultiClick();
                float percent = (float) (mOffset) / (mDuration);
                finishSeekGroupDragging(percent);
            }
        }

        @Override
        protected void onCancelMultiClick() {
            mStarted = false;
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickBoundView(v);
        }
    };

    /**
     * Created with the default Handler constructor, so it uses the looper of the thread that
     * builds this view.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean consumed = true;
            switch (msg.what) {
                case MSG_HIDE_CONTROL_BAR:
                    hideControlBar();
                    break;

                case MSG_REFRESH_COMPONENTS:
                    refreshComponents();
                    break;

                default:
                    consumed = false;
                    break;
            }
            return consumed;
        }
    });

    /**
     * Label under which per-view tag rules are read, and rule strings per view id. Both come from
     * the tags config when one is loaded.
     */
    private String mViewTagsLabel;
    private SparseArray<String> mBuiltInTags = new SparseArray<>();

    /**
     * Registered on the superclass in initialize. It feeds the hierarchy scanner first, then any
     * listener set from outside through setOnHierarchyChangeListener.
     */
    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            mHierarchyScanner.onChildViewAdded(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            mHierarchyScanner.onChildViewRemoved(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
            }
        }

    };

    /**
     * Called for views added or removed anywhere below this layout. A view that implements several
     * interfaces is registered under each of them.
     */
    private final HierarchyScanner mHierarchyScanner = new HierarchyScanner() {
        @Override
        public void onDescendantViewAdded(View view) {
            if (view instanceof VisibilityControl) {
                addControlBar((VisibilityControl) view);
            }

            if (view instanceof Selector) {
                addSelector((Selector) view);
            }

            if (view instanceof PlaybackInfoListener) {
                addSeekStateObserver((PlaybackInfoListener) view);
            }

            if (view instanceof SeekState) {
                addSeekStateProvider((SeekState) view);
            }

            if (view instanceof DebugInformationListener) {
                addDebugRender((DebugInformationListener) view);
            }

            if (view instanceof ThumbnailPreview) {
                addThumbnailSelector((ThumbnailPreview) view);
            }

            // Rules come first from the built-in table keyed by view id, then from the view's tag
            // value under mViewTagsLabel. Both feed one callback, so a later visible, checked,
            // enabled or onclick rule replaces an earlier one.
            TagRuleParser.parseTags(view, getBuiltInTag(view.getId()), mTagsCallback);
            TagRuleParser.parseTags(view, TagRuleParser.findTagValue(view, mViewTagsLabel), mTagsCallback);

            // Views added after the first refresh get the current flags at once with mask -1.
            // Earlier views wait for the first refresh, which applies everything. getTagProperties
            // creates an empty entry when the view has no rules.
            if (getFlags(FLAG_INITIALIZED)) {
                TagProperties properties = getTagProperties(view);
                if (properties != null) {
                    properties.setFlags(view, mCurrentFlags, -1);
                }
            }
        }

        @Override
        public void onDescendantViewRemoved(View view) {
            if (view instanceof VisibilityControl) {
                removeControlBar((VisibilityControl) view);
            }

            if (view instanceof Selector) {
                removeSelector((Selector) view);
            }

            if (view instanceof PlaybackInfoListener) {
                removeSeekStateObserver((PlaybackInfoListener) view);
            }

            if (view instanceof SeekState) {
                removeSeekStateProvider((SeekState) view);
            }

            if (view instanceof DebugInformationListener) {
                removeDebugRender((DebugInformationListener) view);
            }

            if (view instanceof ThumbnailPreview) {
                removeThumbnailSelector((ThumbnailPreview) view);
            }

            // Unbinding texts and dropping conditions stops later refreshes and commits from
            // reaching the removed view.
            unbindText(view);
            removeTagProperties(view);
        }
    };

    private final TagRuleListener mTagsCallback = new TagRuleListener() {
        @Override
        public void onDetected(View view, String name, String value) {
            // onclick binds a method name that is called by reflection. text binds the view to a
            // text key of the editor.
            if ("onclick".equals(name)) {
                bindClickFunction(view, value);
            } else if ("text".equals(name)) {
                bindText(view, value);
            }
        }

        @Override
        public void onDetected(View view, String name, TagRule rule) {
            if ("visible".equals(name)) {
                // Condition rules create a TagProperties entry on demand. Each refresh evaluates
                // them against the shared FLAGS registry.
                getTagProperties(view).visible = new FlagCondition(FLAGS, rule);
            } else if ("checked".equals(name)) {
                getTagProperties(view).checked = new FlagCondition(FLAGS, rule);
            } else if ("enabled".equals(name)) {
                getTagProperties(view).enabled = new FlagCondition(FLAGS, rule);
            }
        }

        @Override
        public void onParseFailed(String type, String name, String input) {
            if (MediaLog.isSinkActive()) {
                MediaLog.logError(TAG, String.format("Failed to parse %s '%s' in tag '%s'", type, name, input));
            }
        }
    };

    /**
     * Flag bits from the latest onUpdateFlags pass.
     */
    private int mCurrentFlags;
    /**
     * Maps a text key to the views bound to it. bindText fills it and CommonTextsEditor.commit
     * reads it.
     */
    private final Map<String, Set<View>> mTexts = new HashMap<>();
    /**
     * Weak keys, so a view dropped without a removal callback is not kept reachable from here.
     */
    private final Map<View, TagProperties> mTagProperties = new WeakHashMap<>();
    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;
    private ControllerStub mFullScreenSystemUiControlBar;
    private CommonTextsEditor mTextsEditor;
    private OnRetryListener mOnRetryListener;

    /**
     * Every constructor ends in initialize, which creates the gesture detector and popups that
     * touch handling needs.
     */
    public CommonVideoController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @SuppressLint("InflateParams")
    private void initialize(Context context, AttributeSet attrs) {

        // The vertical scroll gestures read and write these volume and brightness singletons.
        VolumeController.initialize(context);
        BrightnessController.initialize(context, false);

        mSupportFullscreenControls = true;
        mKeepControlBarsWhenMediaConnectionEnabled = true;
        mHideControlBarsDelay = DEFAULT_HIDE_CONTROL_BARS_DELAY;
        mUpdatePositionInterval = 500;
        mFastForwardRewindOffset = DEFAULT_FAST_FORWARD_REWIND_OFFSET;
        mSupportedGestures = GESTURE_ALL;

        // Runs after the defaults so XML attributes override them, and before setSupportedGestures
        // uses the resulting mask.
        initStyleable(context, attrs);

        CheckableGestureStrategy checkableGestureStrategy = new CheckableGestureStrategy();
        // The volume and fast-seek popups share one checkable gesture strategy. The brightness
        // popup gets none here.
        mGestureVolumePopWindow = (CommonGesturePopupLayout) CommonPopupLayout.inflate(context, LayoutIds.m_gesture_popup_volume);
        mGestureVolumePopWindow.setGestureStrategy(checkableGestureStrategy);

        mGestureBrightnessPopWindow = (CommonGesturePopupLayout) CommonPopupLayout.inflate(context, LayoutIds.m_gesture_popup_brightness);

        mGestureFastSeekPopWindow = (CommonGesturePopupLayout) CommonPopupLayout.inflate(context, LayoutIds.m_gesture_popup_fast_seek);
        mGestureFastSeekPopWindow.setGestureStrategy(checkableGestureStrategy);

        mMediaGestureDetector = new TouchGestureController(context);
        mMediaGestureDetector.setListener(mOnMediaGestureListener);
        // setSupportedGestures dereferences the detector, so it can only run after the line above.
        setSupportedGestures(mSupportedGestures);

        // Goes through super because this class overrides setOnHierarchyChangeListener to store an
        // outside listener instead.
        super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);

        checkAspectRatio(context);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes missing from XML keep the defaults passed as fallbacks.
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.M_CommonVideoController, 0, 0);
            mHideControlBarsDelay = a.getInt(ResourceIds.M_CommonVideoController_m_hideControlBarsDelay, mHideControlBarsDelay);
            mUpdatePositionInterval = a.getInt(ResourceIds.M_CommonVideoController_m_updatePositionInterval, mUpdatePositionInterval);
            mFastForwardRewindOffset = a.getInt(ResourceIds.M_CommonVideoController_m_fastForwardRewindOffset, mFastForwardRewindOffset);
            mSupportedGestures = a.getInt(ResourceIds.M_CommonVideoController_m_supportedGestures, mSupportedGestures);

            // The tags config is loaded only when a resource is given. TagsConfig.load receives
            // flags 2 when m_cacheTagsConfig is true, otherwise 1.
            int tagsRsID = a.getResourceId(ResourceIds.M_CommonVideoController_m_tagsConfig, -1);
            if (tagsRsID != -1) {
                initTags(context, tagsRsID, a.getBoolean(ResourceIds.M_CommonVideoController_m_cacheTagsConfig, false) ? 2 : 1);
            }
            a.recycle();
        }
    }

    private void initTags(Context context, int resID, int flags) {
        TagsConfig config = TagsConfig.load(context, resID, flags);
        // A null config leaves the label and built-in tags as they were.
        if (config != null) {
            mViewTagsLabel = config.getLabel();
            mBuiltInTags = config.getBuiltInTags();
        }
    }

    private void checkAspectRatio(Context context) {
        //Check aspect ratio
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Long side over short side, whatever the orientation. 1080 x 1920 gives 1.777..., which
        // counts as standard. 1080 x 2340 gives about 2.17, above 1.78, so mNoStandardScreen
        // becomes true.
        float ratio = screenWidth < screenHeight ? screenHeight * 1f / screenWidth : screenWidth * 1f / screenHeight;
        mNoStandardScreen = ratio > 1.78f;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Background stubs and localized texts are set up once the children exist. The first
        // refresh then applies flags and tag conditions.
        setupControllerBackground();
        setupLocalization();

        refreshComponents();
    }

    private void setupLocalization() {
        // findAndSetText skips ids that are missing from the inflated layout or are not TextViews.
        findAndSetText(ViewIds.m_loading_text, "nl.player.loading");
        findAndSetText(ViewIds.m_message_text, "nl.player.message");
        findAndSetText(ViewIds.m_error_text, "nl.player.error");
        findAndSetText(ViewIds.m_connection_text, "nl.player.connection");
        findAndSetText(ViewIds.m_loading_text, "nl.player.loading");
        findAndSetText(ViewIds.m_advertisement_stop, "nl.player.advertisementstop");
        findAndSetText(ViewIds.m_ad_see_more, "nl.player.visitadvertiser");
    }

    private void findAndSetText(int id, String key) {
        View v = findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(LocalizedStrings.getString(getContext(), key));
        }
    }

    private void setupControllerBackground() {
        Resources rs = getContext().getResources();
        String pkg = getContext().getPackageName();
        // Identifiers are looked up by name at runtime. getIdentifier returns 0 when the resource
        // is not in the package.
        int logoStub = rs.getIdentifier("m_background_panel_logo_stub", "id", pkg);
        int progressStub = rs.getIdentifier("m_background_panel_progress_stub", "id", pkg);
        int logo = rs.getIdentifier("m_logo", "drawable", pkg);

        ViewStub mLogoStub = logoStub > 0 ? (ViewStub) findViewById(logoStub) : null;
        ViewStub mProgressStub = progressStub > 0 ? (ViewStub) findViewById(ViewIds.m_background_panel_progress_stub) : null;

        // Without a logo drawable the progress stub is inflated. With one, the logo stub is
        // inflated and given that drawable.
        if (logo == 0) {
            if (mProgressStub != null) {
                mProgressStub.inflate();
            }
        } else {
            if (mLogoStub != null) {
                mLogoStub.inflate();

                ImageView imageView = (ImageView) findViewById(ViewIds.m_logo);
                imageView.setImageResource(logo);
            }
        }
    }

    /**
     * Force update views.
     */
    public void refreshComponents() {
        // Drops any pending posted refresh, because this synchronous refresh replaces it.
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        onRefreshComponents();
    }

    /**
     * Post to refresh views.
     */
    public void postRefreshComponents() {
        Handler handler = mHandler;
        // Removing before sending keeps at most one posted refresh, so a burst of load callbacks
        // causes a single refresh.
        handler.removeMessages(MSG_REFRESH_COMPONENTS);
        handler.sendEmptyMessage(MSG_REFRESH_COMPONENTS);
    }

    /**
     * Try to find {@link CommonVideoController} in the specified activity.
     *
     * @param activity The activity.
     * @return Will return the first {@link CommonVideoController} we find. Otherwise return
     * <code>null</code>.
     */
    public static CommonVideoController find(Activity activity) {
        // Searches from the window's decor view.
        return activity != null ? find(activity.getWindow().getDecorView()) : null;
    }

    /**
     * Try to find {@link CommonVideoController} in the specified view.
     *
     * @param view The view.
     * @return Will return the first {@link CommonVideoController} we find. Otherwise return
     * <code>null</code>.
     */
    public static CommonVideoController find(View view) {
        // Depth-first, checking each view before its children, and returns the first match in
        // child order.
        if (view != null) {
            if (view instanceof CommonVideoController) {
                return (CommonVideoController) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    CommonVideoController controller = find(group.getChildAt(i));
                    if (controller != null) {
                        return controller;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Set bitrate urls filter.
     *
     * @param filter The filter.
     */
    public void setBitrateFilter(BitrateFilter filter) {
        // Applies the filter to the bitrate selectors registered at the time of the call.
        mBitrateFilter = filter;
        for (Selector selector : mSelectors) {
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setBitrateFilter(mBitrateFilter);
            }
        }
    }

    /**
     * Set whether fullscreen controls are supported.
     *
     * @param support Whether to support.
     */
    public void setSupportFullScreenControls(boolean support) {
        // Refreshes only on a change, so the support_full flag and its conditions update.
        if (mSupportFullscreenControls != support) {
            mSupportFullscreenControls = support;
            refreshComponents();
        }
    }

    /**
     * Set whether to keep control bars visible when media connection enabled.
     *
     * @param keep <code>true</code> to keep visible. Otherwise set <code>false</code>.
     */
    public void setKeepControlBarsWhenMediaConnectionEnabled(boolean keep) {
        if (mKeepControlBarsWhenMediaConnectionEnabled != keep) {
            mKeepControlBarsWhenMediaConnectionEnabled = keep;
            // Recomputes keep with the last requested value so the new rule takes effect at once.
            setKeepControlBar(mRequestedKeepControlBar);
        }
    }

    /**
     * Set offset position in milliseconds used for {@link #rewind()} and {@link #forward()}.
     *
     * @param offset The offset.
     */
    public void setFastForwardRewindOffset(int offset) {
        if (offset <= 0) {
            throw new IllegalArgumentException("Offset must greater than 0.");
        }
        mFastForwardRewindOffset = offset;
    }

    /**
     * Set the supported gestures.
     *
     * @param gestures Mask from <code>GESTURE_</code> constants.
     */
    public void setSupportedGestures(int gestures) {
        // Each GESTURE_ bit turns one detector feature on or off, and the double-click bit drives
        // setSingleTapConfirmed. Vertical scroll stays on while either the volume or the
        // brightness bit is set. For example, GESTURE_ALL & ~GESTURE_SCROLL_VERTICAL_VOLUME still
        // allows vertical scroll for brightness.
        mSupportedGestures = gestures;
        TouchGestureController tc = mMediaGestureDetector;
        tc.setSingleTapConfirmed((gestures & GESTURE_DOUBLE_CLICK_PAUSE) != 0);
        tc.setPinchEnabled((gestures & GESTURE_PINCH_FULL_SCREEN) != 0);
        tc.setHorizontalScrollEnabled((gestures & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);
        tc.setVerticalScrollEnabled((gestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0 || (gestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0);
    }

    /**
     * Enable gestures using specified mask.
     *
     * @param gestures Mask from <code>GESTURE_</code> constants.
     */
    public void addSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures | gestures);
    }

    /**
     * Disable gestures using specified mask.
     *
     * @param gestures Mask from <code>GESTURE_</code> constants.
     */
    public void removeSupportedGestures(int gestures) {
        // Example: with mask 3, removeSupportedGestures(1) leaves 2, pinch only.
        setSupportedGestures(mSupportedGestures & ~gestures);
    }

    /**
     * Set custom time format for all time-related displays such as <code>play time</code> and
     * <code>duration</code>.
     *
     * @param format The format.
     */
    public void setTimeFormat(TimeTextFormatter format) {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mMediaTimeFormat = format;
    }

    /**
     * Get shared time format for all time-related displays such as <code>play time</code> and
     * <code>duration</code>.
     *
     * @return format The format.
     */
    public TimeTextFormatter getTimeFormat() {
        // Created lazily from the context when no custom format has been set.
        if (mMediaTimeFormat == null) {
            mMediaTimeFormat = new DefaultTimeFormatter(getContext());
        }
        return mMediaTimeFormat;
    }

    /**
     * Force showing loading indicator.
     */
    public void showLoading() {
        // Controller state 2 maps to FLAG_IN_LOADING_STATE in onUpdateFlags.
        setControllerState(2);
    }

    /**
     * Similar to {@link #showLoading()} but
     * also change loading text to the specified <code>message</code>.
     *
     * @param message Loading text.
     */
    public void showLoading(CharSequence message) {
        // The text is committed first so the loading view already shows the message when the state
        // changes.
        editTexts().setLoadingText(message).commit();
        showLoading();
    }

    /**
     * Show message indicator.
     */
    public void showMessage() {
        // onUpdateFlags reports state 1 as idle.
        setControllerState(1);
    }

    /**
     * Show message indicator with the specified message.
     *
     * @param message The message.
     */
    public void showMessage(CharSequence message) {
        editTexts().setMessageText(message).commit();
        showMessage();
    }

    /**
     * Whether the debug view will be available.
     *
     * @param enabled <code>true</code> to enable the debug view.
     */
    public void setDebugViewEnabled(boolean enabled) {
        mDebugViewEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do.
        mMediaGestureDetector.onHideTouch(this, ev);
        // While the bars are visible, a touch cancels the pending auto-hide, and lifting or
        // cancelling starts it again.
        if (mShowingControlBar) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    setHideControlBarLater(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setHideControlBarLater(true);
                    break;
            }
        }
        super.dispatchTouchEvent(ev);
        // Always reports the event as handled, whatever the children returned.
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child takes reach the gesture detector here.
        return mMediaGestureDetector.onTouchGesture(this, event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onBindVideoView(VideoView view) {
        super.onBindVideoView(view);
        // Routes the video view's touches into the gesture detector.
        view.setOnTouchListener(mOnTouchListener);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onUnbindVideoView() {
        // Detaches the listener only while a video view is bound, and before the superclass
        // unbinds it.
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
        }
        super.onUnbindVideoView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshComponents();
    }

    @Override
    protected void onSeek(long position) {
        super.onSeek(position);
        refreshComponents();
    }

    @Override
    protected void onSeekLive() {
        super.onSeekLive();
        refreshComponents();
    }

    @Override
    protected void onSeekCompleted() {
        super.onSeekCompleted();
        refreshComponents();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        refreshComponents();
    }

    @Override
    protected void onReset(boolean error) {
        super.onReset(error);
        // On reset, open selections are closed and thumbnail previews are emptied.
        for (Selector selector : mSelectors) {
            selector.finishSelecting();
        }

        for (ThumbnailPreview previewer : mThumbSelectors) {
            previewer.clear();
        }
    }

    @Override
    protected void onPositionUpdate(long position) {
        // Updates the shared seek state on each position tick without a full flag refresh.
        updateSeekState(position);
    }

    @Override
    protected void onBitrateLoaded(List<IdBitrate> bitrates, int selected) {
        super.onBitrateLoaded(bitrates, selected);
        // Each load callback forwards to the matching selector type only, then posts one coalesced
        // refresh so flags such as multi_bitrate update.
        for (Selector selector : mSelectors) {
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).loadBitrates(bitrates, selected);
            }
        }
        postRefreshComponents();
    }

    @Override
    protected void onAudioStreamLoaded(List<IdLanguage> streams, int selected) {
        super.onAudioStreamLoaded(streams, selected);
        for (Selector selector : mSelectors) {
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).loadAudioStreams(streams, selected);
            }
        }
        postRefreshComponents();
    }

    @Override
    protected void onSubtitleLoaded(List<IdLanguage> subtitles, int selected) {
        super.onSubtitleLoaded(subtitles, selected);
        for (Selector selector : mSelectors) {
            if (selector instanceof SubtitleSelector) {
                ((SubtitleSelector) selector).loadSubtitles(subtitles, selected);
            }
        }
        postRefreshComponents();
    }

    /**
     * Null is ignored. Duplicates are kept as separate entries.
     */
    public void addThumbnailSelector(ThumbnailPreview selector) {
        if (selector != null) {
            mThumbSelectors.add(selector);
        }
    }

    public void removeThumbnailSelector(ThumbnailPreview selector) {
        if (selector != null) {
            // The preview is cleared before it is removed from the list.
            selector.clear();
            mThumbSelectors.remove(selector);
        }
    }

    @Override
    protected void onThumbnailLoaded(List<IdThumbnail> thumbnails) {
        super.onThumbnailLoaded(thumbnails);
        for (ThumbnailPreview selector : mThumbSelectors) {
            // Thumbnail images are resolved against the directory of the current media URL.
            selector.loadThumbnails(thumbnails, parseImageServer(getMediaRequest().getUrl()), mThumbInfoListener);
        }
        postRefreshComponents();
    }

    private String parseImageServer(String path) {
        String imageServer;
        // Example: media/vod/index.m3u8 gives media/vod/. A path with no slash, or with one only
        // at index 0, gets a slash appended to the whole path.
        int index = path.lastIndexOf("/");
        if (index > 0) {
            imageServer = path.substring(0, index) + "/";
        } else {
            imageServer = path + "/";
        }
        return imageServer;
    }

    @Override
    protected void onClosedCaptionDetected(int eia) {
        super.onClosedCaptionDetected(eia);
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).showClosedCaption(eia);
            }
        }
        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionSwitched(int eia) {
        super.onClosedCaptionSwitched(eia);
        // Only marks the selection; no refresh is posted here.
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).selectClosedCaption(eia);
            }
        }
    }

    @Override
    protected void onDebugModeChanged(boolean debug) {
        super.onDebugModeChanged(debug);
        refreshComponents();
        // The debug timer starts on entering debug mode. It stops on its own once
        // canUpdateDebugRenders fails.
        if (debug) {
            startUpdateDebugRenders();
        }
    }

    @Override
    protected void onBufferStateChanged(boolean isBuffering) {
        super.onBufferStateChanged(isBuffering);
        refreshComponents();
    }

    @Override
    protected void onConnectionChanged(MediaConnection connection, boolean connected) {
        super.onConnectionChanged(connection, connected);
        // The connection state feeds the keep computation, so keep is recomputed before the
        // refresh.
        setKeepControlBar(mRequestedKeepControlBar);
        refreshComponents();
    }

    @Override
    protected void onConnectionStatusUpdated() {
        super.onConnectionStatusUpdated();
        refreshComponents();
    }

    @Override
    protected void onFullScreenChanged(boolean fullscreen) {
        super.onFullScreenChanged(fullscreen);
        refreshComponents();
    }

    @Override
    protected void onFullScreenSystemUiEnabled() {
        super.onFullScreenSystemUiEnabled();

        // One stub bar is created on the first enable and registered as a control bar. Later
        // enable and disable calls only switch its supported state.
        ControllerStub bar = mFullScreenSystemUiControlBar;
        if (bar == null) {
            bar = new ControllerStub(this);
            bar.setSupported(true);
            addControlBar(bar);
            mFullScreenSystemUiControlBar = bar;
        } else {
            bar.setSupported(true);
        }
    }

    @Override
    protected void onFullScreenSystemUiDisabled() {
        super.onFullScreenSystemUiDisabled();

        ControllerStub bar = mFullScreenSystemUiControlBar;
        if (bar != null) {
            bar.setSupported(false);
        }
    }

    @Override
    protected void onFullScreenSystemUiShown() {
        super.onFullScreenSystemUiShown();
        // Shows the bars when the system UI appears in fullscreen.
        showControlBar();
    }

    @Override
    protected void onControllerStateChanged(int state) {
        super.onControllerStateChanged(state);
        refreshComponents();
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);
        refreshComponents();
    }

    @Override
    protected void onAdStitchingStart(AdStitching ad) {
        super.onAdStitchingStart(ad);
        // The bars are hidden for the ad. showControlBar refuses to show them while an ad plays.
        postRefreshComponents();
        hideControlBar();
    }

    @Override
    protected void onAdStitchingEnd() {
        super.onAdStitchingEnd();
        postRefreshComponents();
    }

    /**
     * Callback when clicked bound views.
     *
     * @param view The view to click.
     */
    protected void onClickBoundView(View view) {

    }


    protected void onRefreshComponents() {
        // Flags are rebuilt from zero each time, so any bit that onUpdateFlags no longer sets ends
        // up cleared.
        int oldFlags = mCurrentFlags;
        mCurrentFlags = 0;
        onUpdateFlags();
        int newFlags = mCurrentFlags;
        // XOR gives the changed bits. Old 0b0110 and new 0b0011 give 0b0101, so only conditions on
        // those two bits are evaluated again.
        int mask = oldFlags ^ newFlags;
        // The initialized bit changes only on the first refresh, and then every condition is
        // applied regardless of change.
        if ((mask & FLAG_INITIALIZED) != 0) {
            mask = 0xffffffff;
        }
        if (mask != 0) {
            for (Map.Entry<View, TagProperties> entry : mTagProperties.entrySet()) {

                View v = entry.getKey();
                entry.getValue().setFlags(v, newFlags, mask);

                // The closed-caption view is hidden whenever subtitles exist. This runs after its
                // own conditions, so it overrides its visible rule.
                if (v.getId() == ViewIds.m_closed_caption) {
                    if (hasSubtitles()) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }

        PlaybackInfo info = mSeekState;
        // isBuffering is taken from the playback-state flag here. updateSeekState uses it to
        // choose between computing range values and publishing only the label.
        info.isBuffering = getFlags(FLAG_IN_PLAYBACK_STATE);
        info.isCompleted = getFlags(FLAG_IS_COMPLETED);
        info.isLive = getFlags(FLAG_IS_LIVE);

        updateSeekState(getCurrentPosition());
    }

    /**
     * Add a control bar whose visibility is controlled by controller.
     *
     * @param bar The control bar to add.
     */
    public void addControlBar(VisibilityControl bar) {
        // Null is ignored. A new bar is brought to the current shown or hidden state at once.
        if (bar != null) {
            mControlBars.add(bar);
            if (!mShowingControlBar) {
                bar.hide(true);
            } else {
                bar.show(true);
            }
        }
    }

    /**
     * Remove a control bar.
     *
     * @param bar The control bar to remove.
     */
    public void removeControlBar(VisibilityControl bar) {
        if (bar != null) {
            mControlBars.remove(bar);
        }
    }

    /**
     * Get all registered control bars.
     *
     * @return The list of control bars.
     */
    public List<VisibilityControl> getControlBars() {
        return mControlBars;
    }

    /**
     * If set to <code>true</code>, or user is picking data, or {@linkplain #setKeepControlBarsWhenMediaConnectionEnabled(boolean) media connection is
     * enabled}, controller won't hide control bars. Otherwise control bars won't be hidden
     * immediately, but will be hidden after a given delay. Default value is <code>false</code>.
     *
     * @param keep <code>true</code> to keep.
     */
    public void setKeepControlBar(boolean keep) {
        mRequestedKeepControlBar = keep;
        // && binds tighter than ||, so this reads: keep, or selecting, or both the connection rule
        // and an enabled media connection.
        boolean computed = keep || mSelecting || mKeepControlBarsWhenMediaConnectionEnabled
                && isMediaConnectionEnabled();
        mComputedKeepControlBar = computed;
        // When kept, the bars are shown without arming the hide timer. Otherwise visible bars get
        // the timer armed again.
        if (computed) {
            showControlBar(false, true);
        } else if (mShowingControlBar) {
            setHideControlBarLater(true);
        }
    }

    /**
     * Show control bars animated. User may set {@link #setKeepControlBar(boolean) keep} to
     * <code>false</code> to hide controller later.
     */
    public void showControlBar() {
        showControlBar(true, true);
    }

    /**
     * Show control bars.
     *
     * @param later    Whether to hide control bars later.
     * @param animated Whether the operation should be animated.
     */
    protected void showControlBar(boolean later, boolean animated) {
        // The timer is set before the shown check, so calling this on bars that are already
        // visible still starts or cancels the auto-hide.
        setHideControlBarLater(later);
        // Nothing is shown during an ad. The shown flag stays false if no bar reports itself
        // available.
        if (!mShowingControlBar && !isAdStitchingPlaying()) {
            showFromVideoView();
            boolean available = false;
            for (VisibilityControl bar : mControlBars) {
                if (bar.isAvailable()) {
                    available = true;
                    break;
                }
            }
            if (available) {
                mShowingControlBar = true;
                for (VisibilityControl bar : mControlBars) {
                    bar.show(animated);
                }
            }
        }
    }

    /**
     * Hide control bars animated.
     */
    public void hideControlBar() {
        hideControlBar(true);
    }

    /**
     * Hide control bars.
     *
     * @param animated Whether the operation should be animated.
     */
    protected void hideControlBar(boolean animated) {
        // Cancels any pending hide first. A computed keep then blocks the hiding, which leaves the
        // bars up with no timer.
        setHideControlBarLater(false);
        if (mShowingControlBar && !mComputedKeepControlBar) {
            mShowingControlBar = false;
            for (VisibilityControl bar : mControlBars) {
                bar.hide(animated);
            }
        }
    }

    /**
     * Check if we can hide controller.
     *
     * @return <code>true</code> if we can hide.
     */
    protected boolean canHideController() {
        // Any visible direct child blocks hiding. With no children the result is true.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    protected void setHideControlBarLater(boolean later) {
        // Repeated calls with the same value do not reschedule, so they do not restart a running
        // countdown.
        if (mHideControlBarLater != later) {
            mHideControlBarLater = later;

            Handler handler = mHandler;
            handler.removeMessages(MSG_HIDE_CONTROL_BAR);

            if (later) {
                int delay = mHideControlBarsDelay;
                if (delay > 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROL_BAR), delay);
                }
            }
        }
    }

    /**
     * Add an observer to observe media info.
     *
     * @param observer The observer.
     */
    public void addSeekStateObserver(PlaybackInfoListener observer) {
        if (observer != null) {

            // The observer receives the current state before it joins the list.
            observer.onPlaybackInfo(mSeekState);
            mSeekStateObservers.add(observer);
        }
    }

    /**
     * Remove an observer.
     *
     * @param observer The observer.
     */
    public void removeSeekStateObserver(PlaybackInfoListener observer) {
        if (observer != null) {
            mSeekStateObservers.remove(observer);
        }
    }

    /**
     * Add an provider to provide media info.
     *
     * @param provider The provider.
     */
    public void addSeekStateProvider(SeekState provider) {
        if (provider != null) {
            // The shared listener routes the provider's state changes to the drag tracking and
            // finish methods.
            provider.setOnSeekStateChangeListener(mOnSeekStateChangeListener);
        }
    }

    /**
     * Remove an provider.
     *
     * @param provider The provider.
     */
    public void removeSeekStateProvider(SeekState provider) {
        if (provider != null) {
            provider.setOnSeekStateChangeListener(null);
        }
    }

    /**
     * Notify all observers that current media info is changed.
     */
    public void notifySeekStateChanged() {
        PlaybackInfo info = mSeekState;
        for (PlaybackInfoListener listener : mSeekStateObservers) {
            listener.onPlaybackInfo(info);
        }
    }

    /**
     * Get current media info.
     *
     * @return The media information.
     */
    public PlaybackInfo getSeekState() {
        return mSeekState;
    }

    public void updateSeekState(long position) {
        TimeTextFormatter format = getTimeFormat();
        PlaybackInfo info = mSeekState;
        // Outside the range branch, only the formatter label is published, in title, subtitle and
        // description.
        if (!info.isBuffering) {
            CharSequence label = format.getLabel();
            info.title = label;
            info.subtitle = label;
            info.description = label;
            notifySeekStateChanged();
        } else {
            SeekRange range = getSeekRange();

            boolean isLive = info.isLive;
            // bufferedPosition holds the range start, duration the range end, and currentPosition
            // the span between them. A range of 100000 to 160000 gives a span of 60000.
            long bufferedPosition = range != null ? range.beginTime : 0;
            info.bufferedPosition = bufferedPosition;
            long duration = range != null ? range.endTime : 0;
            info.duration = duration;
            long currentPosition = duration - bufferedPosition;
            info.currentPosition = currentPosition;

            // A positive span means there is seekable content. Otherwise the else branch resets
            // the seeking fields.
            if (currentPosition > 0) {

                info.isSeeking = true;

                info.title = format.formatPosition(currentPosition, isLive);

                long runningTime;
                float percent;
                if (!info.isCompleted) {
                    // Live media is measured from the range end: position 150000 with end 160000
                    // gives runningTime -10000 and percent 1 - 10000/60000 = 0.833. On-demand
                    // media is measured from the start: a range of 0 to 120000 at 30000 gives
                    // 30000 and 0.25.
                    if (isLive) {
                        runningTime = position - duration;
                        percent = 1 + (float) runningTime / currentPosition;
                    } else {
                        runningTime = position - bufferedPosition;
                        percent = (float) runningTime / currentPosition;
                    }
                } else {
                    // When completed, the position is pinned to the range end at 100%. Live then
                    // shows zero distance from the end, and VOD shows the full span.
                    runningTime = isLive ? 0 : currentPosition;
                    position = duration;
                    percent = 1;
                }

                // The description is the running time. The subtitle repeats it unless a drag is in
                // progress.
                CharSequence description = format.formatDuration(runningTime, isLive);

                CharSequence subtitle;

                info.liveEdge = position;
                info.watchedTime = runningTime;
                info.description = description;

                // While dragging, the fraction in playbackSpeed overrides the playhead. An
                // on-demand span of 120000 at fraction 0.5 gives duringTime 60000 and seekPosition
                // start + 60000. Live subtracts the span, giving 60000 - 120000 = -60000.
                if (info.dragging) {
                    long duringTime = (long) (info.playbackSpeed * currentPosition);
                    runningTime = isLive ? duringTime - currentPosition : duringTime;
                    position = bufferedPosition + duringTime;
                    subtitle = format.formatDuration(runningTime, isLive);
                } else {
                    // When not dragging, the played fraction is stored in playbackSpeed. The
                    // horizontal scroll gesture later reads it as its start value.
                    info.playbackSpeed = percent;
                    subtitle = description;
                }
                info.seekPosition = position;
                info.bytesLoaded = runningTime;
                info.subtitle = subtitle;

                notifySeekStateChanged();
            } else {
                // No seekable span: the playhead is reported as it is, measured from the range
                // start, and volume and playbackSpeed are reset to 1.
                long runningTime = position - bufferedPosition;
                info.isSeeking = false;
                info.liveEdge = position;
                info.seekPosition = position;
                info.watchedTime = runningTime;
                info.bytesLoaded = runningTime;

                info.volume = 1f;
                info.playbackSpeed = 1;

                info.title = format.formatPosition(currentPosition, isLive);

                CharSequence label;

                // Feature bit 1 selects a running-time label instead of the plain formatter label.
                if (checkExtraFeatures(1)) {
                    label = format.formatDuration(runningTime, false);
                } else {
                    label = format.getLabel();
                }
                info.description = label;
                info.subtitle = label;

                notifySeekStateChanged();
            }
        }

    }

    public void trackSeekGroupDragging(SeekState from, float percent) {
        PlaybackInfo info = mSeekState;
        // playbackSpeed carries the drag fraction. seekState is the dragging provider, or null for
        // gestures and forward/rewind clicks.
        info.playbackSpeed = percent;
        info.dragging = true;
        info.seekState = from;
        updateSeekState(getCurrentPosition());
    }

    public void finishSeekGroupDragging(float percent) {
        // -1 tells the private overload to derive the position from the fraction.
        finishSeekGroupDragging(percent, -1);
    }

    /**
     * Seeks to the given position, or to the dragged percent of the seek range when the
     * position is negative.
     */
    private void finishSeekGroupDragging(float percent, long position) {
        PlaybackInfo info = mSeekState;
        info.playbackSpeed = percent;
        info.dragging = false;
        info.seekState = null;

        SeekRange range = getSeekRange();

        // Without a seek range, nothing is sought and the state is not updated. With an empty
        // range, the state is updated but no seek happens.
        if (range != null) {
            long start = range.beginTime;
            long duration = range.endTime - start;
            if (duration > 0) {
                if (position < 0) {
                    // Example: a range of 0 to 120000 at fraction 0.25 gives start + 30000 =
                    // 30000.
                    position = start + (long) (duration * percent);
                }
                seekTo(position);
            }
            updateSeekState(getCurrentPosition());
        }
    }

    /**
     * Add an auxiliary selector which can select bitrate, language etc.
     *
     * @param selector The selector to add.
     */
    public void addSelector(Selector selector) {
        if (selector != null) {
            // Each selector gets the shared start/finish listener plus the typed listener for each
            // interface it implements.
            selector.setOnSelectorChangeListener(mOnSelectorChangeListener);
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setOnBitrateChangeListener(mOnBitrateChangeListener);
            }
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(mOnClosedCaptionChangeListener);
            }
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).setOnAudioStreamChangeListener(mOnAudioStreamChangeListener);
            }
            if (selector instanceof SubtitleSelector) {
                ((SubtitleSelector) selector).setOnSubtitleChangeListener(mOnSubtitleChangeListener);
            }
            mSelectors.add(selector);
        }
    }

    /**
     * Remove an auxiliary selector.
     *
     * @param selector The selector to remove.
     */
    public void removeSelector(Selector selector) {
        if (selector != null) {
            selector.setOnSelectorChangeListener(null);
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setOnBitrateChangeListener(null);
            }
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(null);
            }
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).setOnAudioStreamChangeListener(null);
            }
            mSelectors.remove(selector);
        }
    }

    /**
     * Add a renderer to display debug information.
     *
     * @param render The renderer.
     */
    public void addDebugRender(DebugInformationListener render) {
        if (render != null) {
            mDebugRenders.add(render);
            // Adding a render can start the one-second debug timer if debug mode is already on.
            startUpdateDebugRenders();
        }
    }

    /**
     * Remove a renderer.
     *
     * @param render The renderer to remove.
     */
    public void removeDebugRender(DebugInformationListener render) {
        if (render != null) {
            mDebugRenders.remove(render);
        }
    }

    private void startUpdateDebugRenders() {
        if (canUpdateDebugRenders()) {
            if (!mDebugTimer.isUpdating()) {
                mDebugTimer.startUpdate();
            }
        }
    }

    private boolean canUpdateDebugRenders() {
        // All three are required: the debug view enabled, debug mode on, and at least one render
        // registered.
        return mDebugViewEnabled && isInDebugMode() && !mDebugRenders.isEmpty();
    }

    /**
     * Toggle pause/resume state.
     */
    public void togglePauseResume() {
        // Decides from the player's current playing state, so two calls in a row pause and then
        // resume.
        if (isPlaying()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    /**
     * Toggle fullscreen state.
     */
    public void toggleFullscreen() {
        setFullScreen(!isFullScreen());
    }

    /**
     * Toggle aspect ratio mode fill state.
     */
    public void toggleAspectRatio() {
        // Aspect mode 1 is fill and 0 is the other mode. The refresh updates the aspect_ratio_fill
        // flag.
        setAspectRatioMode(isAspectRatioFill() ? 0 : 1);
        refreshComponents();
    }

    private boolean isAspectRatioFill() {
        return getAspectRatioMode() == 1;
    }

    /**
     * Go back. The controller will exit fullscreen mode at first
     * if it is in fullscreen mode.
     *
     * @return <code>true</code> if consumed. Otherwise <code>false</code>.
     */
    public boolean back() {
        // Returns true only when it left fullscreen, so callers can fall back to their own back
        // handling otherwise.
        boolean full = isFullScreen();
        if (full) {
            setFullScreen(false);
        }
        return full;
    }

    /**
     * Retry to resume. If you set a custom
     * {@link OnRetryListener} and it returns <code>true</code>, nothing will happen.
     */
    public void retry() {
        OnRetryListener listener = mOnRetryListener;
        if (listener == null || !listener.onRetry(this)) {
            resumeMedia();
        }
    }

    /**
     * Forward for a fixed duration if in playback state, otherwise do nothing.
     */
    public void forward() {
        // The click goes through the multi-click detector, so rapid clicks add up before a single
        // seek.
        mFRMultiClickDetector.onClick(mFastForwardRewindOffset);
    }

    /**
     * Rewind for a fixed duration if in playback state, otherwise do nothing.
     */
    public void rewind() {
        mFRMultiClickDetector.onClick(-mFastForwardRewindOffset);
    }

    public void onClickAdStitching() {
        // setAdStitchingFullScreenClickable gates this full-screen click path. The see-more path
        // has no such gate.
        if (mAdStitchingFullScreenClickable) {
            onClickAdStitchingSeeMore();
        }
    }

    public void onClickAdStitchingSeeMore() {
        if (mOnAdStitchingClickListener != null && isAdStitchingPlaying()) {
            if (mAdStitching != null) {
                // The tracking URL is fetched on a new thread so the network call stays off the UI
                // thread. The click listener below runs at once without waiting for the fetch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerUtils.fetchUrl(AdStitching.ClickTracker.toTrackingUrl(mAdStitching));
                    }
                }).start();
            }
            mOnAdStitchingClickListener.onAdClick(mAdStitching);
        }
    }

    /**
     * Routes clicks to onClickBoundView, which subclasses override.
     */
    protected final void bindOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(mOnClickListener);
        }
    }

    protected final void addBuiltInTag(int id, String value) {
        SparseArray<String> tags = mBuiltInTags;
        // Created lazily when no array is present.
        if (tags == null) {
            tags = new SparseArray<>();
            mBuiltInTags = tags;
        }
        tags.put(id, value);
    }

    protected final String getBuiltInTag(int id) {
        SparseArray<String> tags = mBuiltInTags;
        String value = null;
        // Views without an id never match a built-in tag.
        if (id != View.NO_ID && tags != null) {
            value = tags.get(id);
        }
        return value;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Leaves the internal listener from initialize in place. The given listener is called
        // after the hierarchy scanner.
        mOnHierarchyChangeListener_Stub = listener;
    }

    public CommonTextsEditor editTexts() {
        CommonTextsEditor editor = mTextsEditor;
        if (editor == null) {
            // The editor is created once through the overridable factory and then reused. Each
            // call starts a new edit.
            editor = createTextsEditor();
            mTextsEditor = editor;
        }
        return editor.edit();
    }

    protected CommonTextsEditor createTextsEditor() {
        return new CommonTextsEditor();
    }

    protected void bindText(View view, String value) {
        if (value != null) {
            // Values are trimmed, and blank values bind nothing.
            value = value.trim();
            if (value.length() != 0) {
                Map<String, Set<View>> texts = mTexts;
                Set<View> binders = texts.get(value);
                if (binders == null) {
                    binders = new HashSet<>();
                    texts.put(value, binders);
                }
                binders.add(view);

                // A view bound after texts were set receives the stored text at once.
                CommonTextsEditor editor = mTextsEditor;
                if (editor != null) {
                    CharSequence value2 = editor.getText(value);
                    if (value2 != null) {
                        setText(view, value2);
                    }
                }
            }
        }
    }

    protected void unbindText(View view) {
        if (view != null) {
            Map<String, Set<View>> texts = mTexts;

            String key = null;
            // Removes the view from every key's set. key ends up as the last key whose set this
            // call emptied, and that key is then removed from the map.
            for (Map.Entry<String, Set<View>> entry : texts.entrySet()) {
                Set<View> set = entry.getValue();
                key = set.remove(view) && set.isEmpty() ? entry.getKey() : key;
            }
            if (key != null) {
                texts.remove(key);
            }
        }
    }

    protected void bindClickFunction(View view, String function) {
        if (view != null) {
            // Replaces any click listener the view had, including one set by bindOnClickListener.
            view.setOnClickListener(new OnFunctionClickListener(this, function));
        }
    }

    protected void setFlags(int flag, boolean value) {
        if (value) {
            mCurrentFlags |= flag;
        } else {
            mCurrentFlags &= ~flag;
        }
    }

    protected boolean getFlags(int flags) {
        // True when any of the given bits is set.
        return (mCurrentFlags & flags) != 0;
    }

    private TagProperties getTagProperties(View view) {
        return getTagProperties(view, true);
    }

    private TagProperties getTagProperties(View view, boolean create) {
        Map<View, TagProperties> map = mTagProperties;
        TagProperties properties = map.get(view);
        if (create && properties == null) {
            properties = new TagProperties();
            map.put(view, properties);
        }
        return properties;
    }

    private void removeTagProperties(View view) {
        mTagProperties.remove(view);
    }

    protected void onUpdateFlags() {
        // At most one of the four state flags is set, since each is an equality test against 1, 2,
        // 4 or 8.
        final int state = getControllerState();
        final boolean inDebugMode = isInDebugMode();

        final boolean inIdleState = state == 1;
        final boolean inLoadingState = state == 2;
        final boolean inErrorState = state == 4;
        final boolean inPlaybackState = state == 8;

        final boolean isPlaying = isPlaying();
        final boolean isBuffering = isBuffering();
        final boolean isCompleted = isCompleted();
        final boolean isLive = isLive();

        final boolean isMbr = isMbr();
        final boolean hasCC = hasClosedCaption();
        final boolean multiAudio = isMultiAudioStreams();

        final boolean isFullScreen = isFullScreen();
        final boolean supportFullscreen = mSupportFullscreenControls;
        final boolean isLandscape = isLandscape();
        final boolean isExpanded = isFullScreen && isLandscape;

        final boolean isConnectionAvailable = isMediaConnectionEnabled();

        final boolean isAdStitchingPlaying = isAdStitchingPlaying();

        final boolean hasSubtitles = hasSubtitles();

        final boolean isAspectRatioFill = isAspectRatioFill();

        // Overrides should call super so these base bits, FLAG_INITIALIZED included, are still set
        // after the reset to zero in onRefreshComponents.
        setFlags(FLAG_INITIALIZED, true);
        setFlags(FLAG_TRUE, true);
        setFlags(FLAG_FALSE, false);

        setFlags(FLAG_IN_DEBUG_MODE, inDebugMode);
        setFlags(FLAG_IN_IDLE_STATE, inIdleState);
        setFlags(FLAG_IN_LOADING_STATE, inLoadingState);
        setFlags(FLAG_IN_ERROR_STATE, inErrorState);
        setFlags(FLAG_IN_PLAYBACK_STATE, inPlaybackState);

        setFlags(FLAG_IS_PLAYING, isPlaying);
        setFlags(FLAG_IS_BUFFERING, isBuffering);
        setFlags(FLAG_IS_COMPLETED, isCompleted);
        setFlags(FLAG_IS_LIVE, isLive);
        setFlags(FLAG_IS_MBR, isMbr);
        setFlags(FLAG_IS_CC_DETECTED, hasCC);
        setFlags(FLAG_IS_MULTI_AUDIO, multiAudio);

        setFlags(FLAG_IS_FULLSCREEN, isFullScreen);
        setFlags(FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS, supportFullscreen);
        setFlags(FLAG_IS_LANDSCAPE, isLandscape);
        setFlags(FLAG_IS_EXPANDED, isExpanded);

        setFlags(FLAG_IS_CONNECTION_ENABLED, isConnectionAvailable);

        setFlags(FLAG_IN_AD_PLAYING_STATE, isAdStitchingPlaying);
        setFlags(FLAG_IS_SUBTITLES_DETECTED, hasSubtitles);
        setFlags(FLAG_IS_ASPECT_RATIO_FILL, isAspectRatioFill);

        setFlags(FLAG_IS_16_9_SCREEN, !mNoStandardScreen);
    }

    private boolean hasSubtitles() {
        // False when there is no subtitle list or the list is empty.
        return getSubtitles() != null && !getSubtitles().isEmpty();
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }

    public void setAdStitchingFullScreenClickable(boolean enabled) {
        mAdStitchingFullScreenClickable = enabled;
    }

    /**
     * Defaults to true, so full-screen ad clicks open the ad unless this is turned off.
     */
    private boolean mAdStitchingFullScreenClickable = true;

    /**
     * The default handler opens the ad URL with an ACTION_VIEW intent. Ads without a URL are
     * ignored.
     */
    private OnAdStitchingClickListener mOnAdStitchingClickListener = new OnAdStitchingClickListener() {
        @Override
        public void onAdClick(AdStitching ad) {
            if (ad != null && !TextUtils.isEmpty(ad.getUrl())) {
                Uri uri = Uri.parse(ad.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        }
    };

    public void setOnAdStitchingClickListener(OnAdStitchingClickListener onAdClickListener) {
        mOnAdStitchingClickListener = onAdClickListener;
    }

    /**
     * Receives see-more clicks while an ad plays, after the tracking fetch thread has been
     * started.
     */
    public interface OnAdStitchingClickListener {
        void onAdClick(AdStitching ad);
    }

    /**
     * Interface definition for a callback to be invoked when user retry to resume.
     */
    public interface OnRetryListener {

        /**
         * Do the retry operation.
         *
         * @param controller The controller.
         * @return <code>true</code> if handled; otherwise the controller resumes the media.
         */
        boolean onRetry(CommonVideoController controller);
    }

    /**
     * Per-view conditions from tag rules. A null condition leaves that view property alone.
     */
    private static class TagProperties {

        FlagCondition visible;
        FlagCondition checked;
        FlagCondition enabled;

        void setFlags(View view, int flags, int mask) {
            // Each condition is evaluated only when isChanged accepts the mask. Refreshes pass the
            // changed bits and newly added views pass -1.
            if (visible != null && visible.isChanged(mask)) {
                setVisible(view, visible.evaluate(flags));
            }

            if (checked != null && checked.isChanged(mask)) {
                setChecked(view, checked.evaluate(flags));
            }

            if (enabled != null && enabled.isChanged(mask)) {
                setEnabled(view, enabled.evaluate(flags));
            }
        }
    }

    /**
     * A wrapper which can execute default onClick function using Java reflection.
     */
    public static class OnFunctionClickListener implements View.OnClickListener {

        /**
         * Target whose public no-argument method is invoked by name.
         */
        private final Object mTarget;
        private final String mFunction;

        public OnFunctionClickListener(Object target, String function) {
            mTarget = target;
            mFunction = function;
        }

        @Override
        public void onClick(View w) {
            Object target = mTarget;
            // Example: togglePauseResume() becomes togglePauseResume. getMethod finds only public
            // methods, inherited ones included, that take no arguments.
            String name = generateFunction(mFunction);
            try {
                Class<?> cls = target.getClass();
                Method method = cls.getMethod(name);
                method.invoke(target);
            } catch (Exception e) {
                // Any failure, such as a missing method or an exception thrown by the invoked
                // method, is only logged.
                if (MediaLog.isSinkActive()) {
                    MediaLog.logError(TAG, "Failed to execute function: " + name);
                }
            }
        }

        private static String generateFunction(String function) {
            int index = function.lastIndexOf('(');
            // Cuts at the last open parenthesis, so any arguments written in the rule are dropped.
            if (index != -1) {
                function = function.substring(0, index);
            }
            return function.trim();
        }
    }

    /**
     * Inner editor that maps text keys to texts. Views bound to a key by text tag rules receive
     * its value on commit, or when they are bound later.
     */
    public class CommonTextsEditor {

        /**
         * Predefined keys. Text rule values are trimmed and then matched against these strings
         * literally.
         */
        public static final String KEY_LOADING_TEXT = "${loadingText}";
        public static final String KEY_MESSAGE_TEXT = "${messageText}";
        public static final String KEY_ERROR_TEXT = "${errorText}";
        public static final String KEY_CONNECTION_TEXT = "${connectionText}";
        public static final String KEY_DESCRIPTION_TEXT = "${descriptionText}";
        public static final String KEY_TITLE_TEXT = "${titleText}";

        /**
         * Stored in place of null, so a key set to null still pushes an empty text to its views.
         */
        private static final String NONE = "";

        private final Map<String, CharSequence> mMap = new HashMap<String, CharSequence>();
        /**
         * Keys changed since the last commit.
         */
        private final Set<String> mChanges = new HashSet<String>();
        private boolean mEditing = false;

        protected CommonTextsEditor() {

        }

        /**
         * Call this to start modifying config.
         *
         * @return The editor. You may set item values then call {@link #commit()} to save.
         */
        public CommonTextsEditor edit() {
            mEditing = true;
            return this;
        }

        /**
         * Save changes.
         */
        public void commit() {
            mEditing = false;
            // Pushes only the changed keys to their bound views, then clears the change set.
            // edit() must be called again before any further setText.
            Set<String> changes = mChanges;
            if (!changes.isEmpty()) {
                Map<String, CharSequence> map = mMap;
                Map<String, Set<View>> binders = CommonVideoController.this.mTexts;
                for (String key : changes) {
                    CharSequence value = map.get(key);
                    if (value != null) {
                        Set<View> views = binders.get(key);
                        if (views != null) {
                            Iterator<View> iterator = views.iterator();
                            while (iterator.hasNext()) {
                                View view = iterator.next();
                                CommonVideoController.setText(view, value);
                            }
                        }
                    }
                }
                changes.clear();
            }
        }

        /**
         * Add custom key-value which will be rendered by {@link CommonVideoController}. Use the
         * <code>KEY_</code> constants for predefined texts.
         *
         * @param key  Predefined or custom usage.
         * @param text The text to show.
         * @return The editor. Remember to call {@link #commit()} to save.
         */
        public CommonTextsEditor setText(String key, CharSequence text) {
            if (!mEditing) {
                throw new IllegalStateException("Please call edit() first.");
            }
            if (key != null) {
                key = key.trim();
                if (key.length() != 0) {
                    if (text == null) {
                        text = NONE;
                    }
                    // Compares by reference: putting a different object marks the key as changed
                    // even when its content is equal, and putting the same object does not.
                    if (mMap.put(key, text) != text) {
                        mChanges.add(key);
                    }
                }
            }
            return this;
        }

        public CharSequence getText(String key) {
            // Returns the stored value even before it is committed.
            return mMap.get(key);
        }

        /**
         * Equivalent to {@code editTexts().setText(KEY_TITLE_TEXT, text)}.
         *
         * @param title The title.
         * @return The editor. Remember to call {@link #commit()} to save.
         */
        public CommonTextsEditor setTitleText(CharSequence title) {
            return setText(KEY_TITLE_TEXT, title);
        }

        /**
         * Equivalent to {@code editTexts().setText(KEY_DESCRIPTION_TEXT, text)}.
         *
         * @param description The description.
         * @return The editor. Remember to call {@link #commit()} to save.
         */
        public CommonTextsEditor setDescriptionText(CharSequence description) {
            return setText(KEY_DESCRIPTION_TEXT, description);
        }

        public CommonTextsEditor setErrorText(CharSequence text) {
            return setText(KEY_ERROR_TEXT, text);
        }

        public CommonTextsEditor setLoadingText(CharSequence text) {
            return setText(KEY_LOADING_TEXT, text);
        }

        public CommonTextsEditor setMessageText(CharSequence text) {
            return setText(KEY_MESSAGE_TEXT, text);
        }

        public CommonTextsEditor setConnectionText(CharSequence text) {
            return setText(KEY_CONNECTION_TEXT, text);
        }
    }

}
