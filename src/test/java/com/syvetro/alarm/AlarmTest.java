/*
 * Drives the alarm app under Robolectric without real time passing. Tests set choices on the
 * launcher's settings screen and pause it, then inspect the shadow AlarmManager, fire the
 * scheduled PendingIntent or send broadcasts, and read which activity and service command came
 * out. getNextScheduledAlarm removes the alarm it returns and peekNextScheduledAlarm leaves it, so
 * a test peeks when a later assertAlarm must still find that alarm.
 */
package com.syvetro.alarm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.TimePicker;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records the alarms the app sets or cancels in place of the system service.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private ActivityController<AlarmActivity> openSettings() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the launcher entry is AlarmActivity, so the tests start where a user does.
        assertEquals(AlarmActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmActivity.class, launch).setup();
    }

    /** Makes the choices on the settings screen and leaves it. */
    private void save(boolean on, boolean repeat, Calendar time) {
        ActivityController<AlarmActivity> screen = openSettings();
        ((CheckBox) screen.get().findViewById(R.id.alarmSwitch)).setChecked(on);
        ((CheckBox) screen.get().findViewById(R.id.repeatDaily)).setChecked(repeat);
        TimePicker picker = screen.get().findViewById(R.id.timePicker);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
        // Pausing is the leaving step; the tests expect the choices saved and the alarm scheduled
        // by then.
        screen.pause();
    }

    private void assertAlarm(Calendar time, long interval) {
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set to the minute, so seconds are zeroed here and both sides are compared
        // in whole seconds to drop leftover milliseconds: for 14:37:42.512 the expected value
        // becomes 14:37:00.512, which divides to the same second as a trigger at 14:37:00.000.
        time.set(Calendar.SECOND, 0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(interval, alarm.interval);
        // The PendingIntent's saved intent must target MyReceiver.
        assertEquals(MyReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private String nextCommand() {
        Intent service = shadowOf(app).getNextStartedService();
        return service == null ? null : service.getStringExtra(MyService.start_pause_stop_audio);
    }

    /** Delivers the broadcasts and says what the receiver started. */
    private String startedByReceiver() {
        // Idling the main looper runs the receiver for broadcasts still queued.
        shadowOf(getMainLooper()).idle();
        Intent screen = shadowOf(app).getNextStartedActivity();
        String command = nextCommand();
        // The receiver must start the screen and the service together or not at all.
        assertEquals(command == null, screen == null);
        if (screen != null) {
            assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
            // An activity started from a receiver, which is not an activity context, needs
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        return command;
    }

    @Test
    public void settingsScreenShowsDefaultsAndMenu() {
        AlarmActivity screen = openSettings().get();
        assertFalse(((CheckBox) screen.findViewById(R.id.alarmSwitch)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.repeatDaily)).isChecked());
        TimePicker picker = screen.findViewById(R.id.timePicker);
        // The default time is 6:00, compared as minutes since midnight: 6 × 60 = 360.
        assertEquals(6 * 60, picker.getCurrentHour() * 60 + picker.getCurrentMinute());
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
    }

    @Test
    public void leavingSettingsSavesAndSchedules() {
        Calendar time = Calendar.getInstance();
        // Twelve hours ahead is the next occurrence of that hour and minute, later today or
        // tomorrow, so its date matches the trigger either way.
        time.add(Calendar.HOUR_OF_DAY, 12);
        save(true, true, time);
        SharedPreferences saved = app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);
        assertTrue(saved.getBoolean(app.getString(R.string.repeat_daily), false));
        assertEquals(time.get(Calendar.MINUTE), saved.getInt(app.getString(R.string.alarm_minute), -1));
        assertAlarm(time, AlarmManager.INTERVAL_DAY);
        assertTrue(((CheckBox) openSettings().get().findViewById(R.id.alarmSwitch)).isChecked());

        save(true, false, time);
        // Peeked, not taken, so assertAlarm below still finds it; the handle is kept to check its
        // cancellation.
        PendingIntent once = alarms.peekNextScheduledAlarm().operation;
        assertAlarm(time, 0);
        // Turning the switch off must cancel the one-shot alarm and schedule nothing new.
        save(false, false, time);
        assertTrue(shadowOf(once).isCanceled());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void alarmStartsTrackAndScreenOnlyWhenOn() throws Exception {
        Calendar now;
        String started;
        do { // the minute may turn while the alarm is on its way
            now = Calendar.getInstance();
            save(true, false, now);
            // Sending the PendingIntent delivers the broadcast at once instead of waiting for the
            // trigger time.
            alarms.getNextScheduledAlarm().operation.send();
            started = startedByReceiver();
        } while (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE));
        assertEquals(MyService.start_audio, started);

        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, -2);
        save(true, false, time);
        PendingIntent late = alarms.peekNextScheduledAlarm().operation;
        time.add(Calendar.DATE, 1); // a time already past is set for tomorrow
        assertAlarm(time, 0);
        late.send(); // delivered late, at another minute
        assertEquals(MyService.start_audio, startedByReceiver());

        // With the switch off, even a broadcast sent straight to MyReceiver must start nothing.
        save(false, false, Calendar.getInstance());
        app.sendBroadcast(new Intent(app, MyReceiver.class));
        assertNull(startedByReceiver());
    }

    @Test
    public void bootSchedulesTheSavedAlarmAgain() {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, 12);
        save(true, true, time);
        // Takes the alarm that save set, so one found after boot can only come from the boot
        // broadcast.
        alarms.getNextScheduledAlarm();
        // Robolectric delivers this implicit broadcast to manifest receivers that filter for it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(startedByReceiver());
        assertAlarm(time, AlarmManager.INTERVAL_DAY);
    }

    private void command(String word) {
        // create then startCommand(0, 1) runs onStartCommand with the command intent on a new
        // service instance each call, so the test follows the player through the static
        // MyService.mp.
        Robolectric.buildService(MyService.class, new Intent().putExtra(MyService.start_pause_stop_audio, word))
                .create().startCommand(0, 1);
    }

    @Test
    public void serviceCommandsPlayPauseAndRewind() {
        // Clears a player left in the static field by another test.
        MyService.mp = null;
        // Registers a 60 s track with no preparation delay for the raw resource's URI so the
        // shadow player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.venkateswara_suprabhatam_tamil)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        command(MyService.start_audio);
        MediaPlayer player = MyService.mp;
        // Two seconds of looper time advance a playing shadow player by 2000 ms, the position
        // checked after pause.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        command(MyService.start_audio);
        assertSame(player, MyService.mp);
        assertTrue(player.isPlaying());
        command(MyService.pause_audio);
        assertFalse(player.isPlaying());
        assertEquals(2000, player.getCurrentPosition());
        command(MyService.stop_audio);
        assertEquals(0, player.getCurrentPosition());
        // An unknown command must leave the stopped player not playing.
        command("rewind_audio");
        assertFalse(player.isPlaying());
        command(MyService.start_audio);
        assertTrue(player.isPlaying());
    }

    @Test
    public void alarmScreenButtonsSendTheirCommands() {
        Intent open = new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        screen.findViewById(R.id.pause).performClick();
        assertEquals(MyService.pause_audio, nextCommand());
        screen.findViewById(R.id.stop).performClick();
        assertEquals(MyService.stop_audio, nextCommand());
    }
}
