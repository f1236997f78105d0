/*
 * Runs one looping MediaPlayer that lives in a field across start commands: the first play builds
 * it, a pause keeps it, and any value other than 1 or 0 frees it through release() and stops the
 * service. onDestroy goes through the same release(), and because release() nulls the field, a
 * later play builds a fresh player.
 */
package com.lanrilia.gobang.game;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.lanrilia.gobang.R;

/**
 * Plays the game's background tune in a loop: the "start" extra 1 plays, 0 stops, -1 releases.
 */
public class MusicService extends Service {
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra counts as 0, so it only pauses.
        int start = intent == null ? 0 : intent.getIntExtra("start", 0);
        if (start == 1) {
            if (player == null) {
                player = MediaPlayer.create(this, R.raw.music);
                player.setLooping(true);
            }
            if (!player.isPlaying()) {
                player.start();
            }
        } else if (start == 0) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } else {
            release();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
