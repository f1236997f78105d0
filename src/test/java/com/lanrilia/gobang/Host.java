package com.lanrilia.gobang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * The host's part that Robolectric leaves out (Picasso's provider, media info for MediaPlayer),
 * and the server stand-in at the address of the app's server_url setting.
 */
public final class Host extends ExternalResource {
    public AppServer server;

    @Override
    protected void before() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MyApplication.setPaySwitch("0");
        MyApplication.setAdvertisingSwitch("0");
        MyApplication.setMemberFlag("0");
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        server = new AppServer(URI.create(url).getPort());
    }

    /** Stops the server stand-in, so that the app can't reach it. */
    public void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    @Override
    protected void after() {
        stopServer();
    }

    /** Whether the activity has started the other one since the last call (other intents are passed over). */
    public static boolean started(Activity activity, Class<?> other) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(other.getName())) return true;
        }
        return false;
    }

    /** Lets the main looper run until the condition holds, for up to five seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
