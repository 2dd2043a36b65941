package com.rs.smart.fullbatteryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.rs.smart.fullbatteryalarm.Receiver.BatteryReceiver;
import com.rs.smart.fullbatteryalarm.Receiver.PhoneReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The alarm jobs, from HomeActivity and the broadcasts the system sends, through the receivers
 * that the manifest and HomeActivity register.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static final int NO_LEVEL = -1;
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The host has no audio: tell Robolectric's MediaPlayer about the alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        BatteryReceiver.batteryStatus = 0;
        BatteryReceiver.isChargerConnected = false;
        BatteryReceiver.snackbar = null;
        HomeActivity.player = null;
        Robolectric.buildActivity(HomeActivity.class).setup();
    }

    void send(String action, int level) {
        Intent intent = new Intent(action);
        if (level != NO_LEVEL) intent.putExtra("level", level);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void phone(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean ringing() {
        return HomeActivity.player != null && HomeActivity.player.isPlaying();
    }

    Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(BatteryReceiver.NOTIFICATION_ID);
    }

    @Test
    public void connectAtFullRingsAndPostsOngoingNotification() {
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        assertFalse(ringing());
        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        assertTrue(ringing());
        assertEquals("Battery full", posted().extras.getString(Notification.EXTRA_TITLE));
        assertTrue((posted().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        send(Intent.ACTION_POWER_DISCONNECTED, NO_LEVEL);
        prefs.edit().putBoolean("switchstatushigh", false).commit();
        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        assertFalse(ringing());
    }

    @Test
    public void batteryChangedAtFullWhileChargingRingsOnce() {
        send(Intent.ACTION_POWER_CONNECTED, 50);
        send(Intent.ACTION_BATTERY_CHANGED, 99);
        assertFalse(ringing());
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        assertTrue(ringing());
        assertEquals("Battery full", posted().extras.getString(Notification.EXTRA_TITLE));
        HomeActivity.player.stop();
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        assertFalse(ringing());
    }

    @Test
    public void lowBatteryRingsAtExactlyTheChosenLevel() {
        send(Intent.ACTION_BATTERY_CHANGED, 31);
        assertFalse(ringing());
        send(Intent.ACTION_BATTERY_CHANGED, 30);
        assertTrue(ringing());
        assertEquals("Battery low", posted().extras.getString(Notification.EXTRA_TITLE));

        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        HomeActivity.player.stop();
        send(Intent.ACTION_POWER_DISCONNECTED, NO_LEVEL);
        assertTrue(ringing());
        assertEquals("Battery low", posted().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unplugStopsAlarmCancelsNotificationAndClearsFlag() {
        send(Intent.ACTION_POWER_CONNECTED, 50);
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        assertTrue(prefs.getBoolean("isPlayingRingtone", false));
        send(Intent.ACTION_POWER_DISCONNECTED, NO_LEVEL);
        assertFalse(ringing());
        assertNull(posted());
        assertFalse(prefs.getBoolean("isPlayingRingtone", true));
    }

    @Test
    public void levelSnackbarShowsUntilNotificationsAreOff() {
        send(Intent.ACTION_BATTERY_CHANGED, 57);
        Snackbar snackbar = BatteryReceiver.snackbar;
        TextView text = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.Batter_percantage) + " : 57", text.getText().toString());
        assertTrue(snackbar.isShownOrQueued());

        prefs.edit().putBoolean("notificationstatus", false).commit();
        send(Intent.ACTION_BATTERY_CHANGED, 58);
        assertFalse(snackbar.isShownOrQueued());
    }

    @Test
    public void callStopsAlarmAndHoldsItUntilIdle() {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(prefs.getBoolean(PhoneReceiver.START_PLAYING_WHEN_STATE_IDLE, true));
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        assertFalse(ringing());

        phone(TelephonyManager.EXTRA_STATE_IDLE);
        send(Intent.ACTION_POWER_DISCONNECTED, NO_LEVEL);
        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        assertTrue(ringing());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(ringing());
        assertFalse(prefs.getBoolean(PhoneReceiver.START_PLAYING_WHEN_STATE_IDLE, true));
    }

    @Test
    public void notificationTargetsStopTheAlarm() throws Exception {
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        Notification notification = posted();

        assertEquals(HomeActivity.class, open(notification.contentIntent).getClass());
        assertFalse(ringing());
        HomeActivity.playSong(app, false);
        assertEquals("Cancel alarm", notification.actions[0].title);
        assertEquals(HomeActivity.class, open(notification.actions[0].actionIntent).getClass());
        assertFalse(ringing());
        HomeActivity.playSong(app, false);
        Activity deleted = open(notification.deleteIntent);
        assertEquals(DeleteNotification.class, deleted.getClass());
        assertFalse(ringing());
        assertTrue(deleted.isFinishing());
    }

    /** Sends the PendingIntent as the notification would, and starts the activity it opens. */
    Activity open(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup().get();
    }
}
