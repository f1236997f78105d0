// Stand-in for the Pangle ad SDK: every ad request is answered with no fill.
package com.bytedance.sdk.openadsdk;

public final class TTAdNative {
    public static final int NO_FILL = 20001;

    public interface SplashAdListener {
        void onSplashAdLoad(TTSplashAd ad);

        void onError(int code, String message);
    }

    public interface FullScreenVideoAdListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onError(int code, String message);
    }

    private final String appId;

    TTAdNative(String appId) {
        this.appId = appId;
    }

    private String noFill(AdSlot slot) {
        return appId == null ? "sdk not initialised" : "no fill for " + slot.getCodeId();
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        // Fails every request at once and ignores the timeout, whereas the real SDK fetches an ad
        // and can call onSplashAdLoad.
        listener.onError(NO_FILL, noFill(slot));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        listener.onError(NO_FILL, noFill(slot));
    }
}
