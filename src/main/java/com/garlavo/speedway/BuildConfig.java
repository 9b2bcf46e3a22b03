package com.garlavo.speedway;

public final class BuildConfig {
}
