// Stand-in for the Pangle ad SDK: names the ad placement of a request.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private final String codeId;

    public AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
