package com.lanrilia.gobang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * The host's part that Robolectric leaves out (Picasso's provider, media info for MediaPlayer),
 * and the server stand-in at the address of the app's server_url setting.
 */
public final class Host extends ExternalResource {
    public AppServer server;
    private HttpServer other;
    /** How many requests the server in the stand-in's place has answered. */
    public final AtomicInteger replies = new AtomicInteger();
    private int port;

    @Override
    protected void before() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MyApplication.setPaySwitch("0");
        MyApplication.setAdvertisingSwitch("0");
        MyApplication.setMemberFlag("0");
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        port = URI.create(url).getPort();
        server = new AppServer(port);
    }

    /** Stops the server stand-in, or the one in its place, so that the app can't reach it. */
    public void stopServer() {
        if (server != null) server.stop();
        if (other != null) other.stop(0);
        server = null;
        other = null;
    }

    /** Puts a server in the stand-in's place that gives every request this reply once the gate opens. */
    public void answer(String reply, CountDownLatch gate) throws IOException {
        stopServer();
        replies.set(0);
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        other.createContext("/", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            replies.incrementAndGet();
        });
        other.start();
    }

    /** Waits until the server in the stand-in's place has answered this many requests, then runs the app's callbacks. */
    public void idleAfterReplies(int count) throws InterruptedException {
        idleUntil(() -> replies.get() == count);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a server in the stand-in's place that answers every request at once with success and no data. */
    public void answerEmpty() throws IOException {
        answer("{\"code\":\"200\",\"msg\":\"ok\",\"data\":[]}", new CountDownLatch(0));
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
