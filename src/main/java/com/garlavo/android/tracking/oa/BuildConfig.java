package com.garlavo.android.tracking.oa;

public final class BuildConfig {
    public BuildConfig() {
    }
}
