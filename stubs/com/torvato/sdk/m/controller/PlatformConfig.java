// Stand-in for the SDK host framework's PlatformConfig: the channel settings, which the host hands in.
package com.torvato.sdk.m.controller;

import android.os.Bundle;

public class PlatformConfig {

    private final Bundle settings;

    public PlatformConfig(Bundle settings) {
        this.settings = settings != null ? settings : new Bundle();
    }

    /**
     * The value as given, null when absent.
     */
    public String getPropOrigialValue(String key) {
        return settings.getString(key);
    }
}
