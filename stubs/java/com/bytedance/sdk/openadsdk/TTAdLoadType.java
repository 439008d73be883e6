package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ ad SDK's TTAdLoadType (com.bytedance.sdk.openadsdk): a load for now or ahead. */
public enum TTAdLoadType {
    PRELOAD, LOAD
}
