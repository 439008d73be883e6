package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ ad SDK's TTAdConstant (com.bytedance.sdk.openadsdk): the constants used. */
public interface TTAdConstant {
    int VERTICAL = 1;
}
