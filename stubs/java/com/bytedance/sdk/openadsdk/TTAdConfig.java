package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ ad SDK's TTAdConfig (com.bytedance.sdk.openadsdk): the settings given to
 * TTAdSdk.init; the stand-in reads none of them, so none is kept.
 */
public final class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
