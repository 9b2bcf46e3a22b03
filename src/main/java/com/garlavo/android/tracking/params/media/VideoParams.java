/*
 * Media parameters whose _mediaType is stored as null. The protected constructor limits direct
 * creation to subclasses and this package.
 */
package com.garlavo.android.tracking.params.media;

public class VideoParams extends MediaParams {

    protected VideoParams() {
        super((String) null);
    }
}
