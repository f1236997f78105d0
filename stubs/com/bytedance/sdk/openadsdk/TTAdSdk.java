// Stand-in for the Pangle ad SDK, which is not served here: it only lets the app's ad code run.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static String appId;

    private TTAdSdk() {
    }

    public static void init(Context context, String appId) {
        TTAdSdk.appId = appId;
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative(appId);
    }
}
