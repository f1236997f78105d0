/*
 * A request is built fluently on a fresh instance from getInterface: setUrl and addData fill the
 * path and the form, getState sets the callbacks, and requestData must come last because it reads
 * all three. requestData sends the POST on a new thread and hands each handled outcome to one
 * callback posted through a Handler on the main looper, so callbacks may touch views.
 */
package com.lanrilia.gobang.tools;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanrilia.gobang.MyApplication;
import com.lanrilia.gobang.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Posts form data to a path of the app's server (the server_url setting) and answers on the main
 * thread: onSuccess with the reply's data, onAbnormal when the server refuses, onError when it
 * can't be reached or its reply can't be read.
 */
public class NetworkRequestInterface {
    public interface State {
        void onSuccess(ArrayList<Bean> list);

        void onAbnormal(String code, String msg);

        void onError();
    }

    /**
     * Only the text "200" in the reply's code counts as success; a numeric 200 matches as well,
     * since getString turns it into that text.
     */
    private static final String SUCCESS = "200";
    private String url;
    private final Uri.Builder form = new Uri.Builder();
    private State state;

    public static NetworkRequestInterface getInterface() {
        return new NetworkRequestInterface();
    }

    public NetworkRequestInterface setUrl(String url) {
        this.url = url;
        return this;
    }

    public NetworkRequestInterface addData(String key, Object value) {
        // The value goes through String.valueOf, so null becomes "null"; a repeated key is
        // appended, not replaced.
        form.appendQueryParameter(key, String.valueOf(value));
        return this;
    }

    public NetworkRequestInterface getState(State state) {
        this.state = state;
        return this;
    }

    public void requestData() {
        Handler main = new Handler(Looper.getMainLooper());
        String address = MyApplication.getContext().getString(R.string.server_url) + url;
        // getEncodedQuery gives null when no data was added; that is sent as an empty body.
        String body = form.build().getEncodedQuery();
        new Thread(() -> {
            try {
                JSONObject reply = new JSONObject(post(address, body == null ? "" : body));
                String code = reply.getString("code");
                if (!SUCCESS.equals(code)) {
                    String msg = reply.optString("msg");
                    main.post(() -> state.onAbnormal(code, msg));
                    return;
                }
                ArrayList<Bean> list = new ArrayList<>();
                JSONArray data = reply.optJSONArray("data");
                // A missing or non-array data gives an empty list to onSuccess; an element that
                // isn't an object throws JSONException and ends in onError.
                for (int i = 0; data != null && i < data.length(); i++) {
                    list.add(new Bean(data.getJSONObject(i)));
                }
                main.post(() -> state.onSuccess(list));
            } catch (IOException | JSONException e) {
                main.post(state::onError);
            }
        }).start();
    }

    private static String post(String address, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Five seconds to connect and ten per read, so a silent server ends in a timeout
        // IOException and onError.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, which thus also ends in
        // onError; finally disconnects in every case.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
