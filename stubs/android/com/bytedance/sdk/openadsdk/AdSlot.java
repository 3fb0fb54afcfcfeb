// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, an ad service, not rebuilt): the request of
// one ad. The stand-in serves every code id and load type alike; it keeps only the express size.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    /** Size of an express ad's view in dp; 0 leaves that side to the container. */
    final float expressWidth;
    final float expressHeight;

    private AdSlot(float expressWidth, float expressHeight) {
        this.expressWidth = expressWidth;
        this.expressHeight = expressHeight;
    }

    public static class Builder {
        private float expressWidth;
        private float expressHeight;

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressWidth = width;
            expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(expressWidth, expressHeight);
        }
    }
}
