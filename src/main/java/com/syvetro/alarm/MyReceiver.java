package com.syvetro.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // -1 marks "never saved"; no clock hour or minute equals it, so a boot broadcast skips playback below.
        int hour = sharedPref.getInt(context.getString(R.string.alarm_hour), -1);
        int minute = sharedPref.getInt(context.getString(R.string.alarm_minute), -1);
        boolean alarm_switch = sharedPref.getBoolean(context.getString(R.string.alarm_switch), false);
        boolean repeat_daily = sharedPref.getBoolean(context.getString(R.string.repeat_daily), false);

        // If switch is not enabled, just exit.
        if (!alarm_switch) {
            Log.d(TAG, "alarm off");
            return;
        }

        // Alarms do not survive a reboot, so a boot broadcast re-registers the alarm from saved
        // settings.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Set the alarm again
            Log.d(TAG, "boot completed");
            AlarmActivity.scheduleAlarm(context, hour, minute, alarm_switch, repeat_daily);
        }

        Calendar cal_now = Calendar.getInstance();
        // The alarm's own intent (no action) may be delivered late, so it always plays; any other
        // broadcast plays only when the current time matches the chosen hour and minute.
        if (intent.getAction() != null && (cal_now.get(Calendar.HOUR_OF_DAY) != hour || cal_now.get(Calendar.MINUTE) != minute)) {
            Log.d(TAG, "alarm immediately went off");
            return;
        }

        Intent myIntent = new Intent(context, MyService.class);
        myIntent.putExtra(MyService.start_pause_stop_audio, MyService.start_audio);
        context.startService(myIntent);

        final Intent myActivityIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver context.
        myActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myActivityIntent);
    }
}
