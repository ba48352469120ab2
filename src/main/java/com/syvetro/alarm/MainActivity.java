/*
 * Binds the layout's play, pause and stop buttons to MyService's three command strings; each click
 * starts MyService with an explicit intent carrying its command under the shared extra key, and
 * the screen keeps no state of its own.
 */
package com.syvetro.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;

/**
 * The screen the alarm opens: each button sends MyService its command for the playing track.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since sendOnClick looks up each button in it.
        setContentView(R.layout.activity_main);
        sendOnClick(R.id.play, MyService.start_audio);
        sendOnClick(R.id.pause, MyService.pause_audio);
        sendOnClick(R.id.stop, MyService.stop_audio);
    }

    private void sendOnClick(int buttonId, final String command) {
        Button button = (Button) findViewById(buttonId);
        button.setOnClickListener(view -> {
            Intent intent = new Intent(this, MyService.class);
            intent.putExtra(MyService.start_pause_stop_audio, command);
            startService(intent);
        });
    }
}
