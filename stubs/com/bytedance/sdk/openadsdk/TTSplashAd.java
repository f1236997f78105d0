// Stand-in for the Pangle ad SDK: a splash ad, never filled by the stand-in.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setDismissListener(Runnable listener);
}
