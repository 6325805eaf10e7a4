package com.draravex.mk.BlindCameraFree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
