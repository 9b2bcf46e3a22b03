package com.garlavo.speedway.ui.callback2;

public interface ErrorCallback {

    /**
     * This method will be called when a failure was happened.
     *
     * @param failure The reason of the failure.
     */
    void onError(Throwable failure);

    /**
     * Called with a plain text message to show, as opposed to a failure.
     */
    void onMessage(String text);
}
