/*
 * Runs the app's two ad flows through the ad SDK, whose app id init hands over. open loads a
 * splash ad into the given container and, on dismissal or on a load error, starts MainActivity and
 * finishes the calling activity. cp loads a full-screen video ad and shows it as soon as it
 * arrives; its errors are only logged. Each load builds its own TTAdNative, so no ad state is kept
 * between calls.
 */
package com.lanrilia.gobang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lanrilia.gobang.activity.MainActivity;

/**
 * The ads: the splash ad of the open screen and the full-screen video ad.
 */
public class Csj {
    private static final String TAG = "Csj";
    private static final String APP_ID = "gobang";
    private static final String SPLASH_CODE = "splash";
    private static final String FULL_SCREEN_CODE = "full_screen";
    /**
     * Passed as the timeout of the splash load only; the full-screen load in cp gets none.
     */
    private static final int AD_TIME_OUT = 4000;

    public static void init(Context context) {
        TTAdSdk.init(context, APP_ID);
    }

    /**
     * Shows the splash ad in container, then goes on to MainActivity and finishes the splash.
     */
    public void open(Activity activity, LinearLayout layout, FrameLayout container) {
        TTAdNative adNative = TTAdSdk.createAdNative(activity);
        adNative.loadSplashAd(new AdSlot(SPLASH_CODE), new TTAdNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // The layout is made visible only when an ad has arrived; on error it stays as it
                // was.
                layout.setVisibility(View.VISIBLE);
                // Clears the container first, so a repeated load does not stack a second splash
                // view on the first.
                container.removeAllViews();
                container.addView(ad.getSplashView());
                ad.setDismissListener(() -> toMain(activity));
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "splash: " + code + " " + message);
                // A failed splash still leads on to the main screen, so the app never stops on the
                // splash.
                toMain(activity);
            }
        }, AD_TIME_OUT);
    }

    private void toMain(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing the splash keeps Back on MainActivity from returning to it.
        activity.finish();
    }

    /**
     * Loads the full-screen video ad and shows it when one is filled.
     */
    public void cp(Activity activity) {
        TTAdSdk.createAdNative(activity).loadFullScreenVideoAd(new AdSlot(FULL_SCREEN_CODE), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Shown over the activity passed in, with no check that it is still in front.
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onError(int code, String message) {
                // Nothing else happens on failure; the calling screen carries on without an ad.
                Log.i(TAG, "full screen: " + code + " " + message);
            }
        });
    }
}
