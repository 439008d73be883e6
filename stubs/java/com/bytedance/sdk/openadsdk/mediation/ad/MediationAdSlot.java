package com.bytedance.sdk.openadsdk.mediation.ad;

/**
 * Stand-in for the CSJ ad SDK's mediation (GroMore) slot options,
 * com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot: the stand-in keeps only the reward
 * amount and name, which its reward ads report; the other options are accepted and dropped.
 */
public class MediationAdSlot {
    private int rewardAmount;
    private String rewardName;

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public static class Builder {
        private final MediationAdSlot slot = new MediationAdSlot();

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder setRewardName(String name) {
            slot.rewardName = name;
            return this;
        }

        public MediationAdSlot build() {
            return slot;
        }
    }
}
