/*
 * Reports the load outcome: success, ordinary failure, or refusal for low bandwidth.
 */
package com.garlavo.android.nlwidgetkit.imageview;

public interface LoadCallback {

    void onSuccess();

    void onFailure();

    void onLowBandwidthError();

}
