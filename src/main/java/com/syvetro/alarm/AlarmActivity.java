/*
 * Shows an alarm screen whose two checkboxes and time picker are restored from a private
 * preference file in onCreate, and saved back to it in onPause before the alarm is rescheduled.
 * scheduleAlarm is static, so it needs only a Context and can run without this screen being open.
 * onCreate and onPause use the same preference keys, so reopening the screen shows whatever the
 * last pause stored.
 */
package com.syvetro.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TimePicker;

import java.util.Calendar;

public class AlarmActivity extends ActionBarActivity {

    private static final String TAG = "AlarmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        CheckBox AlarmSwitch = (CheckBox) findViewById(R.id.alarmSwitch);
        AlarmSwitch.setChecked(sharedPref.getBoolean(getString(R.string.alarm_switch), false));

        CheckBox RepeatDaily = (CheckBox) findViewById(R.id.repeatDaily);
        RepeatDaily.setChecked(sharedPref.getBoolean(getString(R.string.repeat_daily), false));

        TimePicker AlarmTime = (TimePicker) findViewById(R.id.timePicker);
        // With nothing saved yet, the picker shows 6:00, and both checkboxes start unchecked.
        AlarmTime.setCurrentHour(sharedPref.getInt(getString(R.string.alarm_hour), 6));
        AlarmTime.setCurrentMinute(sharedPref.getInt(getString(R.string.alarm_minute), 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alarm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here but does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Arranges a wakeup broadcast to MyReceiver at the next occurrence of hour:minute, or cancels
     * it when alarm_switch is false.
     */
    public static void scheduleAlarm(Context context, int hour, int minute, boolean alarm_switch, boolean repeat_daily) {
        AlarmManager alarmManager;
        Intent intent = new Intent(context, MyReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this same intent and request
        // code 0, so an alarm still holding the old one no longer delivers; each call leaves at
        // most one live alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // If switch is not enabled, cancel any pending alarm and exit.
        if (!alarm_switch) {
            // Cancelling the new PendingIntent as well leaves nothing that can fire.
            pIntent.cancel();
            return;
        }

        // Set the alarm to start at the chosen hour and minute.
        //noinspection ResourceType
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // A time before the current minute has already passed today, so the alarm is set for
        // tomorrow; the current minute itself stays today and fires at once.
        if (hour * 60 + minute < calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) {
            calendar.add(Calendar.DATE, 1);
        }
        // Example: at 07:30 a choice of 06:00 gives 360 < 450, so the date moves to tomorrow
        // before 06:00:00 is set.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        if (repeat_daily) {
            // Repeats every 24 hours from the chosen time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pIntent);
        } else {
            // A one-shot alarm; the next onPause schedules it again.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final CheckBox AlarmSwitch = (CheckBox) findViewById(R.id.alarmSwitch);
        final CheckBox RepeatDaily = (CheckBox) findViewById(R.id.repeatDaily);
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean(getString(R.string.alarm_switch), AlarmSwitch.isChecked());
        sharedPrefEditor.putBoolean(getString(R.string.repeat_daily), RepeatDaily.isChecked());

        TimePicker AlarmTime = (TimePicker) findViewById(R.id.timePicker);
        int hour = AlarmTime.getCurrentHour();
        int minute = AlarmTime.getCurrentMinute();
        boolean alarm_switch = AlarmSwitch.isChecked();
        boolean repeat_daily = RepeatDaily.isChecked();

        sharedPrefEditor.putInt(getString(R.string.alarm_hour), hour);
        sharedPrefEditor.putInt(getString(R.string.alarm_minute), minute);
        // commit returns only after the write, so the saved values are stored before scheduleAlarm
        // runs.
        sharedPrefEditor.commit();

        // Every pause reschedules from the current widget state, so leaving the screen with the
        // switch unchecked cancels the alarm.
        scheduleAlarm(getBaseContext(), hour, minute, alarm_switch, repeat_daily);
    }
}
