// Stand-in for the Pangle ad SDK: a full-screen video ad, never filled by the stand-in.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void showFullScreenVideoAd(Activity activity);
}
