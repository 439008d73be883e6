package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stand-in for the CSJ ad SDK's mediation manager of a feed ad,
 * com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager (the stand-in's feed ads
 * are express ads).
 */
public interface MediationNativeManager extends MediationBaseManager {
    boolean isExpress();
}
