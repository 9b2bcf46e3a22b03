package com.garlavo.app.core.ui.callback;

/**
 * Receiver for failures, either as an exception or as ready-to-show text.
 */
public interface ErrorCallback {
    /**
     * call back error with throwable object. the implements of this class should do something for it.
     *
     * @param throwable the throwable object. can get error message or do something for it.
     */
    void showError(Throwable throwable);

    /**
     * call back error with message. the implements of this class should do something for it.
     *
     * @param error the error.
     */
    void showError(String error);
}
