/*
 * Holds an ad's landing URL and, apart from it, the URL that counts its clicks; the tracking URL
 * is reached only through ClickTracker, which also maps a missing ad to null.
 */
package com.garlavo.media.control.assist;

/**
 * An advertisement stitched into the stream: the page its click opens and the URL that counts
 * the click.
 */
public class AdStitching {

    private final String url;
    private final String clickTrackingUrl;

    public AdStitching(String url, String clickTrackingUrl) {
        this.url = url;
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public String getUrl() {
        return url;
    }

    public static class ClickTracker {
        /**
         * The URL to GET when the ad is clicked; null for no ad.
         */
        public static String toTrackingUrl(AdStitching ad) {
            return ad != null ? ad.clickTrackingUrl : null;
        }
    }
}
