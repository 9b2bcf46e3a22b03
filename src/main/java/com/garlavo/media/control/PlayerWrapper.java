/*
 * Player that forwards queries to an attached delegate. When that delegate is a
 * MediaPlayerManager, its callbacks are routed through one ListenerDispatcher that fans each event
 * out to sets of listeners. attach must run before listeners are added, because add and remove do
 * nothing while no dispatcher exists, and each attach or detach drops the previous dispatcher
 * along with every listener in it. Wrapping another PlayerWrapper shares that wrapper's dispatcher
 * instead of creating a new one. isFullScreen and the single-listener setters of Player throw.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerWrapper implements Player {

    /**
     * Target of every forwarded query; null until attach and again after detach.
     */
    private Player delegate;
    /**
     * Set only when the delegate is a MediaPlayerManager; this wrapper then owns that player and
     * releases it on detach.
     */
    private MediaPlayerManager mediaPlayer;
    /**
     * Null when nothing is attached, or when the delegate is neither of the two kinds that attach
     * handles.
     */
    private ListenerDispatcher listeners;

    public PlayerWrapper() {
    }

    public PlayerWrapper attach(Player player) {
        // Detaching first releases and unhooks any MediaPlayerManager attached earlier, so the
        // previous player stops sending callbacks here.
        detach();
        delegate = player;
        // Any other Player type leaves listeners null, so add and remove calls are ignored for it.
        if (player instanceof MediaPlayerManager) {
            mediaPlayer = (MediaPlayerManager) player;
            // Each attach creates a new dispatcher, so listeners added before this call are not
            // carried over and must be added again.
            listeners = new ListenerDispatcher();
            registerListeners(mediaPlayer, listeners);
        } else if (player instanceof PlayerWrapper) {
            // a wrapped wrapper shares its listener sets
            listeners = ((PlayerWrapper) player).listeners;
        }
        // Returning this allows new PlayerWrapper().attach(player) in one expression.
        return this;
    }

    public void detach() {
        delegate = null;
        listeners = null;
        // Only an owned MediaPlayerManager is released; a wrapped PlayerWrapper is left untouched,
        // because mediaPlayer stays null for it.
        if (mediaPlayer != null) {
            // Media is released before the callbacks are unhooked, so any callback fired during
            // release still reaches the old dispatcher object.
            mediaPlayer.releaseMedia();
            registerListeners(mediaPlayer, null);
            mediaPlayer = null;
        }
    }

    // region calls forwarded to the delegate
    @Override
    public MediaConfigurator getConfigurator() {
        // With nothing attached, each query returns a neutral value: null for objects, 0 for
        // numbers and false for isLive.
        return delegate != null ? delegate.getConfigurator() : null;
    }

    @Override
    public void releaseMedia() {
        // Forwards to any delegate, including a wrapped PlayerWrapper, without detaching; only
        // detach also unhooks callbacks.
        if (delegate != null) delegate.releaseMedia();
    }

    @Override
    public boolean isLive() {
        return delegate != null && delegate.isLive();
    }

    @Override
    public MediaSource getMediaRequest() {
        return delegate != null ? delegate.getMediaRequest() : null;
    }

    @Override
    public long getCurrentPosition() {
        return delegate != null ? delegate.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return delegate != null ? delegate.getDuration() : 0;
    }

    @Override
    public int getDropFrameCount() {
        return delegate != null ? delegate.getDropFrameCount() : 0;
    }

    @Override
    public String getMultiCDNBytesString() {
        return delegate != null ? delegate.getMultiCDNBytesString() : null;
    }

    @Override
    public PlayerError getLastError() {
        return delegate != null ? delegate.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return delegate != null ? delegate.getCodecInformation() : null;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return delegate != null ? delegate.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return delegate != null ? delegate.getCurrentBitrate() : null;
    }

    @Override
    public int getBandwidth() {
        return delegate != null ? delegate.getBandwidth() : 0;
    }

    // endregion

    // region listeners

    @Deprecated
    @Override
    public boolean isFullScreen() {
        // Not forwarded; this throws even when a delegate is attached.
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        // Use addPreparedListener instead, which allows several listeners rather than one.
        throw new UnsupportedOperationException();
    }

    public void addPreparedListener(PreparedListener listener) {
        // A null listener, or a call made before attach, is ignored. Adding the same listener
        // twice keeps one entry, and listeners run in the order they were first added.
        if (listener != null && listeners != null) {
            listeners.preparedListeners.add(listener);
        }
    }

    public void removePreparedListener(PreparedListener listener) {
        if (listener != null && listeners != null) {
            // Removing a listener that was never added, or removing one after detach, does
            // nothing.
            listeners.preparedListeners.remove(listener);
        }
    }

    @Deprecated
    @Override
    public void setOnID3DataStreamUpdateListener(Id3DataListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnCuePointEventListener(CuePointListener listener) {
        // Cue point, restart, full-screen and ad-stitcher listeners have no add method here, and
        // their setters throw like the others.
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnCodecInformationReadyListener(CodecInformationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addCompletionListener(CompletionListener listener) {
        if (listener != null && listeners != null) {
            listeners.completionListeners.add(listener);
        }
    }

    public void removeCompletionListener(CompletionListener listener) {
        if (listener != null && listeners != null) {
            listeners.completionListeners.remove(listener);
        }
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addErrorListener(ErrorListener listener) {
        if (listener != null && listeners != null) {
            // Error listeners receive the player's error text through the dispatcher's onError2.
            listeners.errorListeners.add(listener);
        }
    }

    public void removeErrorListener(ErrorListener listener) {
        if (listener != null && listeners != null) {
            listeners.errorListeners.remove(listener);
        }
    }

    @Override
    public void setOnRequestRestartListener(RestartListener listener) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void setOnFullScreenChangedListener(FullScreenListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnAdStitcherUpdateListener(AdStitcherUpdateListener listener) {
        throw new UnsupportedOperationException();
    }

    // endregion

    // routes all player callbacks through the dispatcher; null unregisters them
    private static void registerListeners(MediaPlayerManager player, ListenerDispatcher listeners) {
        // Each setter gets the same dispatcher object, which implements all of these callback
        // interfaces.
        player.setEventListener(listeners);
        player.setOnPreparedListener(listeners);
        player.setOnID3DataStreamUpdateListener(listeners);
        player.setOnCodecInformationReadyListener(listeners);
        player.setOnCompletionListener(listeners);
        player.setOnErrorListener(listeners);
        player.setOnRequestRestartListener(listeners);
    }

    /**
     * Holds one ordered set per callback kind and calls each member in insertion order. Only the
     * prepared, completion and error sets are filled through PlayerWrapper's add and remove
     * methods. Adding or removing a listener from inside a callback of the same kind throws
     * ConcurrentModificationException, because that set is being iterated at the time.
     */
    private static class ListenerDispatcher implements
            PlayerListener,
            CodecInformationListener,
            CompletionListener,
            ErrorListener,
            Id3DataListener,
            PreparedListener,
            RestartListener {

        /**
         * LinkedHashSet keeps insertion order for dispatch and drops duplicates.
         */
        Set<PreparedListener> preparedListeners = new LinkedHashSet<>();
        Set<Id3DataListener> id3Listeners = new LinkedHashSet<>();
        Set<CodecInformationListener> codecListeners = new LinkedHashSet<>();
        Set<CompletionListener> completionListeners = new LinkedHashSet<>();
        Set<ErrorListener> errorListeners = new LinkedHashSet<>();
        Set<RestartListener> restartListeners = new LinkedHashSet<>();
        Set<PlayerListener> playerListeners = new LinkedHashSet<>();

        @Override
        public void onPrepared2() {
            for (PreparedListener listener : preparedListeners) {
                // A listener that throws stops the loop, so the listeners after it miss the event.
                listener.onPrepared2();
            }
        }

        @Override
        public void onId3Data(long positionUs, long size, byte[] data, int id3size) {
            for (Id3DataListener listener : id3Listeners) {
                // The same data array goes to every listener, so changes one listener makes are
                // seen by the next.
                listener.onId3Data(positionUs, size, data, id3size);
            }
        }

        @Override
        public void onCodecInformationReady2(Map<String, String> information) {
            for (CodecInformationListener listener : codecListeners) {
                // The same information map is passed to each listener in turn.
                listener.onCodecInformationReady2(information);
            }
        }

        @Override
        public void onCompleted() {
            for (CompletionListener listener : completionListeners) {
                listener.onCompleted();
            }
        }

        @Override
        public void onError2(CharSequence error) {
            for (ErrorListener listener : errorListeners) {
                listener.onError2(error);
            }
        }

        @Override
        public boolean shouldRestart(Long seekToPosition) {
            boolean preventPlayerAutostart = false;
            for (RestartListener listener : restartListeners) {
                // The listener is called before the OR, so every listener is asked even after one
                // has returned true. For example, answers false, true and false make three calls
                // and return true.
                preventPlayerAutostart = listener.shouldRestart(seekToPosition) || preventPlayerAutostart;
            }
            // With no listeners the result is false.
            return preventPlayerAutostart;
        }

        @Override
        public void onBandwidthChanged(int bandwidthInBps) {
            for (PlayerListener listener : playerListeners) {
                listener.onBandwidthChanged(bandwidthInBps);
            }
        }

        @Override
        public void onMediaRequestChanged(MediaSource request) {
            for (PlayerListener listener : playerListeners) {
                listener.onMediaRequestChanged(request);
            }
        }

        @Override
        public void onMediaRequestRemoved(MediaSource request) {
            for (PlayerListener listener : playerListeners) {
                listener.onMediaRequestRemoved(request);
            }
        }

        @Override
        public void onLiveChanged(boolean live) {
            for (PlayerListener listener : playerListeners) {
                listener.onLiveChanged(live);
            }
        }

        @Override
        public void onAdStitchingChanged(boolean adStitching) {
            for (PlayerListener listener : playerListeners) {
                listener.onAdStitchingChanged(adStitching);
            }
        }

        @Override
        public void onPositionChanged(long positionInMs) {
            // Position updates go to every PlayerListener, and repeated values are not filtered
            // out.
            for (PlayerListener listener : playerListeners) {
                listener.onPositionChanged(positionInMs);
            }
        }

        @Override
        public void onStarted() {
            for (PlayerListener listener : playerListeners) {
                listener.onStarted();
            }
        }

        @Override
        public void onStopped() {
            for (PlayerListener listener : playerListeners) {
                listener.onStopped();
            }
        }

        @Deprecated
        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            for (PlayerListener listener : playerListeners) {
                listener.onSeekRangeChanged(seekRange);
            }
        }

        @Override
        public void onBitratesChanged(List<DataType.IdBitrate> bitrates, int index) {
            for (PlayerListener listener : playerListeners) {
                listener.onBitratesChanged(bitrates, index);
            }
        }

        @Deprecated
        @Override
        public void onLegacyBandwidthChanged(int bandwidthInBps) {
            // Deprecated events are relayed like all the others.
            for (PlayerListener listener : playerListeners) {
                listener.onLegacyBandwidthChanged(bandwidthInBps);
            }
        }

        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            for (PlayerListener listener : playerListeners) {
                listener.onBitrateSelected(bitrate);
            }
        }

        @Override
        public void onSubtitleLanguagesChanged(List<DataType.IdLanguage> languages, int index) {
            for (PlayerListener listener : playerListeners) {
                listener.onSubtitleLanguagesChanged(languages, index);
            }
        }

        @Override
        public void onLanguageSelected(DataType.IdLanguage language) {
            for (PlayerListener listener : playerListeners) {
                listener.onLanguageSelected(language);
            }
        }

        @Override
        public void onAudioLanguagesChanged(List<DataType.IdLanguage> languages, int index) {
            for (PlayerListener listener : playerListeners) {
                listener.onAudioLanguagesChanged(languages, index);
            }
        }

        @Override
        public void onLanguageDeselected(DataType.IdLanguage language) {
            for (PlayerListener listener : playerListeners) {
                listener.onLanguageDeselected(language);
            }
        }

        @Override
        public void onThumbnailsChanged(List<DataType.IdThumbnail> thumbnails) {
            for (PlayerListener listener : playerListeners) {
                listener.onThumbnailsChanged(thumbnails);
            }
        }

        @Override
        public void onPausedChanged(boolean paused) {
            for (PlayerListener listener : playerListeners) {
                listener.onPausedChanged(paused);
            }
        }

        @Override
        public void onFullScreenStateChanged(boolean fullScreen) {
            for (PlayerListener listener : playerListeners) {
                listener.onFullScreenStateChanged(fullScreen);
            }
        }

        @Override
        public void onDurationChanged(long durationInMs) {
            for (PlayerListener listener : playerListeners) {
                listener.onDurationChanged(durationInMs);
            }
        }

        @Override
        public void onCaptionChanged(int captionType) {
            for (PlayerListener listener : playerListeners) {
                listener.onCaptionChanged(captionType);
            }
        }

        @Override
        public void onDroppedFramesChanged(int droppedFrameCount) {
            for (PlayerListener listener : playerListeners) {
                listener.onDroppedFramesChanged(droppedFrameCount);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            for (PlayerListener listener : playerListeners) {
                listener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onStateChanged(MediaConnection state, boolean fromUser) {
            for (PlayerListener listener : playerListeners) {
                listener.onStateChanged(state, fromUser);
            }
        }

        @Override
        public void onSourceChanged(MediaLoader loader) {
            for (PlayerListener listener : playerListeners) {
                listener.onSourceChanged(loader);
            }
        }

        @Override
        public void onMuteChanged(boolean muted) {
            for (PlayerListener listener : playerListeners) {
                listener.onMuteChanged(muted);
            }
        }

        @Override
        public void onSeekingChanged(boolean seeking) {
            for (PlayerListener listener : playerListeners) {
                listener.onSeekingChanged(seeking);
            }
        }
    }
}
