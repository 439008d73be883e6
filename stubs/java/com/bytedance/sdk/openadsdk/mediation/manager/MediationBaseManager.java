package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stand-in for the CSJ ad SDK's mediation manager of a loaded ad,
 * com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager: ready until destroyed;
 * the stand-in's eCPM info names the slot it was loaded for.
 */
public interface MediationBaseManager {
    boolean isReady();

    MediationAdEcpmInfo getShowEcpm();

    void destroy();
}
