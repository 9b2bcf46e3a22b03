package com.garlavo.android.nltracking_plugin.api;

public final class BuildConfig
{
}
