package com.syvetro.alarm;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyService extends Service {
    private static final String TAG = "MyService";
    /**
     * Static so one player is shared across start commands; later commands control the same
     * playback.
     */
    public static MediaPlayer mp = null;
    public static final String start_pause_stop_audio = "start_pause_stop_audio";
    public static final String start_audio = "start_audio";
    public static final String pause_audio = "pause_audio";
    public static final String stop_audio = "stop_audio";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // Log the current time of day
        Log.d(TAG, sdf.format(cal.getTime()));

        if (mp == null) {
            // Created lazily once and never released here, so pause and stop keep the loaded
            // track.
            mp = MediaPlayer.create(this, R.raw.venkateswara_suprabhatam_tamil);
        }

        // fetch extra string from intent
        String s_s_audio = intent.getStringExtra(start_pause_stop_audio);
        Log.d(TAG, "onStartCommand: " + s_s_audio);

        if (s_s_audio.equals(start_audio)) {
            if (!mp.isPlaying()) {
                mp.start();
            } else {
                Log.d(TAG, "already playing");
            }
        } else if (s_s_audio.equals(pause_audio)) {
            mp.pause();
        } else if (s_s_audio.equals(stop_audio)) {
            // Stop is emulated by rewinding then pausing, so the next start plays from the
            // beginning.
            mp.seekTo(0);
            mp.pause();
        } else {
            Log.d(TAG, "UNKNOWN: " + s_s_audio);
        }

        // Decides what should happen if Android destroys the service (Not the user).
        // In this case, we are saying that in such cases, the service should not restart.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
