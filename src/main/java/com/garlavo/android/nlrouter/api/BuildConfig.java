package com.garlavo.android.nlrouter.api;

public final class BuildConfig {
}
