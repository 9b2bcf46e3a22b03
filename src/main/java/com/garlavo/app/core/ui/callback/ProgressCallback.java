package com.garlavo.app.core.ui.callback;

/**
 * Error callback that can also hide progress and report progress failures.
 */
public interface ProgressCallback extends ErrorCallback {

    /**
     * hide some progressive element.
     */
    void hideProgress();

    /**
     * show some error message.
     *
     * @param error the error
     */
    void onProgressError(String error);
}
