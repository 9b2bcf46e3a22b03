package com.garlavo.android.nlwidgetkit.imageview;

public final class BuildConfig {
}
