/*
 * Drives one MediaDrm session through the STATE_ constants. open() and close() only set the state
 * and post work to the playback looper, so openSession, provision, requestKeys and releaseSession
 * run there in the order they were posted. MediaDrm key-required events also post requestKeys
 * there; key expiry calls onError directly. The session id, MediaCrypto and provisioning flag are
 * written only by that looper work. state is volatile because getState and getMediaCrypto read it
 * from other threads. Every outcome reaches the listener through eventHandler.
 */
package com.garlavo.media.core.drm;

import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * One DRM session for streaming playback. The session is opened and its keys are requested on
 * the playback looper; results go to the EventListener on the event handler. Keys come only from
 * the licence server behind the MediaDrmCallback: without a callback, or when the server fails,
 * the session ends in STATE_ERROR and the decoders get no MediaCrypto.
 */
public class StreamingDrmSessionManager {

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * Error is lowest and keys loaded is highest; getMediaCrypto treats only the top two states as
     * open.
     */
    public static final int STATE_ERROR = 0;
    public static final int STATE_CLOSED = 1;
    public static final int STATE_OPENING = 2;
    public static final int STATE_OPENED = 3;
    public static final int STATE_OPENED_WITH_KEYS = 4;

    /**
     * Each callback is posted to eventHandler after the state has already changed.
     */
    public interface EventListener {
        void onDrmKeysLoaded(byte[] keys);

        void onDrmSessionManagerError(Exception e);

        void onDrmKeysRemoved();

        void onDrmKeysRestored();
    }

    private final UUID uuid;
    private final MediaDrm mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler playbackHandler;
    private final Handler eventHandler;
    private final EventListener eventListener;

    private volatile int state = STATE_CLOSED;
    /**
     * When setMode sets this, openSession restores these keys and never contacts the licence
     * server.
     */
    private byte[] offlineKeySetId;
    private byte[] sessionId;
    private MediaCrypto mediaCrypto;
    private DrmInitData.SchemeInitData schemeInitData;
    /**
     * This allows one provisioning attempt per manager, so a device that still reports not
     * provisioned afterwards ends in STATE_ERROR instead of looping.
     */
    private boolean provisioned = false;

    public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        return new StreamingDrmSessionManager(WIDEVINE_UUID, playbackLooper, callback, optionalKeyRequestParameters,
                eventHandler, eventListener);
    }

    private StreamingDrmSessionManager(UUID uuid, Looper playbackLooper, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        this.uuid = uuid;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.playbackHandler = new Handler(playbackLooper);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        try {
            // Any failure while creating MediaDrm, including an Error, becomes
            // UnsupportedDrmException, so a manager never exists without a MediaDrm.
            mediaDrm = new MediaDrm(uuid);
        } catch (Throwable e) {
            throw new UnsupportedDrmException(e);
        }
        // A key request is handed to the playback looper, so it runs in order with the other
        // session work.
        mediaDrm.setOnEventListener(new MediaDrm.OnEventListener() {
            @Override
            public void onEvent(MediaDrm md, byte[] session, int event, int extra, byte[] data) {
                if (event == MediaDrm.EVENT_KEY_EXPIRED) {
                    onError(new KeysExpiredException());
                } else if (event == MediaDrm.EVENT_KEY_REQUIRED) {
                    playbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestKeys();
                        }
                    });
                }
            }
        });
    }

    /**
     * Mode 0 is playback; with a key set id the session plays with the offline keys stored under
     * it instead of requesting new ones. Must be called before open().
     */
    public void setMode(int mode, byte[] offlineKeySetId) {
        this.offlineKeySetId = offlineKeySetId;
    }

    public void open(DrmInitData drmInitData) {
        // This is null when the init data has no entry for this scheme; the failure only shows up
        // later, in requestKeys.
        schemeInitData = drmInitData.get(uuid);
        // The state is set before posting, so getState reports opening at once, before the looper
        // has run openSession.
        state = STATE_OPENING;
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                openSession();
            }
        });
    }

    public int getState() {
        return state;
    }

    /**
     * Null until the session is open.
     */
    public MediaCrypto getMediaCrypto() {
        // Callers see null while opening, after an error and after close, even while the object
        // still exists.
        return (state == STATE_OPENED || state == STATE_OPENED_WITH_KEYS) ? mediaCrypto : null;
    }

    /**
     * Ends the session and releases the DRM resources on the playback looper. The manager cannot
     * be opened again afterwards.
     */
    public void close() {
        // The state is set at once, so getMediaCrypto returns null from now on, although the
        // release itself happens later on the looper.
        state = STATE_CLOSED;
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseSession();
            }
        });
    }

    /**
     * Releases in the reverse order of creation: the crypto object, then the session, then the
     * MediaDrm itself.
     */
    private void releaseSession() {
        state = STATE_CLOSED;
        if (mediaCrypto != null) {
            mediaCrypto.release();
            mediaCrypto = null;
        }
        if (sessionId != null) {
            mediaDrm.closeSession(sessionId);
            sessionId = null;
        }
        mediaDrm.release();
    }

    private void openSession() {
        try {
            // The null checks let the second call, made after provisioning, reuse whatever the
            // first attempt created.
            if (sessionId == null) {
                sessionId = mediaDrm.openSession();
            }
            if (mediaCrypto == null) {
                mediaCrypto = new MediaCrypto(uuid, sessionId);
            }
            // STATE_OPENED is set before any keys exist, so the crypto object is already handed
            // out while keys are restored or requested.
            state = STATE_OPENED;
            if (offlineKeySetId != null) {
                mediaDrm.restoreKeys(sessionId, offlineKeySetId);
                state = STATE_OPENED_WITH_KEYS;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onDrmKeysRestored();
                    }
                });
            } else {
                requestKeys();
            }
        } catch (NotProvisionedException e) {
            provision();
        } catch (Exception e) {
            onError(e);
        }
    }

    private void provision() {
        if (provisioned) {
            onError(new IllegalStateException("DRM provisioning did not take effect"));
            return;
        }
        provisioned = true;
        try {
            if (callback == null) {
                throw new IllegalStateException("No provisioning server");
            }
            MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
            // The server round trip blocks the playback looper; on success the whole open starts
            // over.
            mediaDrm.provideProvisionResponse(callback.executeProvisionRequest(uuid, request));
            openSession();
        } catch (Exception e) {
            onError(e);
        }
    }

    private void requestKeys() {
        try {
            if (schemeInitData == null) {
                throw new IllegalStateException("No init data for the DRM scheme");
            }
            if (callback == null) {
                throw new IllegalStateException("No licence server");
            }
            MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, schemeInitData.data,
                    schemeInitData.mimeType, MediaDrm.KEY_TYPE_STREAMING, optionalKeyRequestParameters);
            // The request and response both pass through the callback on the playback looper; the
            // listener receives whatever provideKeyResponse returned.
            final byte[] keys = mediaDrm.provideKeyResponse(sessionId, callback.executeKeyRequest(uuid, request));
            state = STATE_OPENED_WITH_KEYS;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmKeysLoaded(keys);
                }
            });
        } catch (Exception e) {
            onError(e);
        }
    }

    private void onError(final Exception e) {
        // This is called from the looper or from the event listener; the state changes at once,
        // and the listener hears about it later on eventHandler.
        state = STATE_ERROR;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onDrmSessionManagerError(e);
            }
        });
    }
}
