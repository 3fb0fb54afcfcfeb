// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, an ad service, not rebuilt): the load type
// the app passes to AdSlot.Builder.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
