package com.telnetro.ecal.alerts;

import android.content.res.AssetManager;

/**
 * Holds the application's assets, handed over once when the application starts.
 */
public final class AssetLoader {

    public static AssetManager assets;

    private AssetLoader() {
    }

    public static void init(AssetManager manager) {
        assets = manager;
    }
}
