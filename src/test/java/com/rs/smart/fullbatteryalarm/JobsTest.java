/*
 * Drives the app end to end under Robolectric: each test launches HomeActivity from the package's
 * launcher intent, sends the system broadcasts the app reacts to, and checks the shared player,
 * the posted notification, the preferences and the history list. send and phone drain the main
 * looper after each broadcast, so every receiver has run before the next assertion. setUp resets
 * the static fields of BatteryReceiver and HomeActivity and registers the alarm sound with
 * Robolectric's MediaPlayer so it can prepare and play.
 */
package com.rs.smart.fullbatteryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.rs.smart.fullbatteryalarm.Adapter.MyDataAdapter;

import com.rs.smart.fullbatteryalarm.Receiver.BatteryReceiver;
import com.rs.smart.fullbatteryalarm.Receiver.PhoneReceiver;
import com.rs.smart.fullbatteryalarm.dbtables.BatteryAlaramtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's jobs, from HomeActivity and the broadcasts the system sends, through the receivers
 * that the manifest and HomeActivity register.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Tells send to leave out the "level" extra, for broadcasts that carry no level.
     */
    static final int NO_LEVEL = -1;
    Application app;
    SharedPreferences prefs;
    ActivityController<HomeActivity> controller;
    HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The host has no audio: tell Robolectric's MediaPlayer about the alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Statics outlive a single test, so a charger state or player left by an earlier test is
        // cleared before the activity is built.
        BatteryReceiver.batteryStatus = 0;
        BatteryReceiver.isChargerConnected = false;
        BatteryReceiver.snackbar = null;
        HomeActivity.player = null;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through create, start and resume, so onResume's showHistory has
        // run before any test body.
        controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        home = controller.get();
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
        // A stopped or never-started player reads as silent; only a playing one counts.
        return HomeActivity.player != null && HomeActivity.player.isPlaying();
    }

    void click(int id) {
        home.findViewById(id).performClick();
    }

    Notification posted() {
        // Null when nothing with BatteryReceiver's id is posted, which the unplug test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(BatteryReceiver.NOTIFICATION_ID);
    }

    @Test
    public void launcherStartsHomeActivityWhichListensToTheBatteryWhileItLives() {
        assertEquals(app.getString(R.string.app_name), home.getTitle().toString());
        assertNotNull(HomeActivity.view);
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        assertEquals(BatteryReceiver.class, shadowOf(app).getReceiversForIntent(changed).get(0).getClass());

        controller.pause().stop().destroy();
        assertNull(HomeActivity.view);
        assertEquals(0, shadowOf(app).getReceiversForIntent(changed).size());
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
        // The full switch starts on, so one click turns it off and the next connect stays silent.
        click(R.id.switch_full);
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
        // Once stopped, a second report at 100 does not start the alarm again.
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        assertFalse(ringing());
    }

    @Test
    public void lowBatteryRingsAtExactlyTheChosenLevel() {
        send(Intent.ACTION_BATTERY_CHANGED, 31);
        assertFalse(ringing());
        // With the default low level of 30, 31 stays silent and 30 rings.
        send(Intent.ACTION_BATTERY_CHANGED, 30);
        assertTrue(ringing());
        assertEquals("Battery low", posted().extras.getString(Notification.EXTRA_TITLE));

        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        HomeActivity.player.stop();
        // Unplugging while the level is still 30 rings the low alarm again after it was stopped.
        send(Intent.ACTION_POWER_DISCONNECTED, NO_LEVEL);
        assertTrue(ringing());
        assertEquals("Battery low", posted().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unplugStopsAlarmCancelsNotificationAndClearsFlag() {
        send(Intent.ACTION_POWER_CONNECTED, 50);
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        // Each default is the opposite of the expected value, so the assertion proves the key was
        // written, not merely absent.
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

        // Notifications start on, so this click turns them off and the next battery change takes
        // the snackbar down.
        click(R.id.switch_notification);
        send(Intent.ACTION_BATTERY_CHANGED, 58);
        assertFalse(snackbar.isShownOrQueued());
    }

    @Test
    public void callStopsAlarmAndHoldsItUntilIdle() {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        // The default true shows the ringing call actually stored false.
        assertFalse(prefs.getBoolean(PhoneReceiver.START_PLAYING_WHEN_STATE_IDLE, true));
        send(Intent.ACTION_BATTERY_CHANGED, 100);
        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        // With the flag false playSong returns at once, so full plus connect stays silent.
        assertFalse(ringing());

        // Idle restores the flag, so replugging rings; an off-hook call then stops the alarm and
        // clears the flag again.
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

        // Opening HomeActivity runs onCreate's stopSong; playSong restarts the sound before each
        // next target is tried.
        assertEquals(HomeActivity.class, open(notification.contentIntent).getClass());
        assertFalse(ringing());
        HomeActivity.playSong(app, false);
        assertEquals("Cancel alarm", notification.actions[0].title);
        assertEquals(HomeActivity.class, open(notification.actions[0].actionIntent).getClass());
        assertFalse(ringing());
        HomeActivity.playSong(app, false);
        // The delete target opens DeleteNotification, which stops the sound and finishes itself at
        // once.
        Activity deleted = open(notification.deleteIntent);
        assertEquals(DeleteNotification.class, deleted.getClass());
        assertFalse(ringing());
        assertTrue(deleted.isFinishing());
    }

    /** Sends the PendingIntent as the notification would, and starts the activity it opens. */
    Activity open(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // Robolectric records started activities rather than running them, so the intent is read
        // back and its class built here.
        Intent started = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void controlsShowAndWriteWhatTheReceiverReads() {
        assertTrue(((CompoundButton) home.findViewById(R.id.switch_full)).isChecked());
        assertTrue(((CompoundButton) home.findViewById(R.id.switch_low)).isChecked());
        assertTrue(((CompoundButton) home.findViewById(R.id.switch_notification)).isChecked());
        assertFalse(((CompoundButton) home.findViewById(R.id.switch_performance)).isChecked());
        Spinner spinner = (Spinner) home.findViewById(R.id.spinner_low_level);
        assertEquals("30", spinner.getSelectedItem());

        // Index 3 of the level list holds "20", which the listener stores as 20f.
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20f, prefs.getFloat("selectedlowbatterypercant", 0), 0);
        // The level 20 rides on the connect broadcast; unplugging at that level rings the low
        // alarm.
        send(Intent.ACTION_POWER_CONNECTED, 20);
        send(Intent.ACTION_POWER_DISCONNECTED, NO_LEVEL);
        assertTrue(ringing());

        HomeActivity.player.stop();
        // With the low switch off, a later report at the chosen level stays silent.
        click(R.id.switch_low);
        send(Intent.ACTION_BATTERY_CHANGED, 20);
        assertFalse(ringing());
    }

    BatteryAlaramtable table() {
        // A second handle on the database HomeActivity reads, for writing or counting rows
        // directly.
        BatteryAlaramtable table = new BatteryAlaramtable(app);
        table.openDB();
        return table;
    }

    RecyclerView history() {
        // Pausing and resuming reruns showHistory; the fixed 1000 by 4000 layout makes the
        // RecyclerView create card views so getChildAt can reach them.
        controller.pause().resume();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_history);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    String text(RecyclerView list, int card, int id) {
        return ((TextView) list.getChildAt(card).findViewById(id)).getText().toString();
    }

    int colour(RecyclerView list, int card) {
        return ((ColorDrawable) list.getChildAt(card).getBackground()).getColor();
    }

    @Test
    public void historyListsChargeAndDischargePeriods() {
        // full is 26 hours 5 minutes after the second CONNECTED row, so the first card spans 1 day
        // 2 hours 5 minutes.
        long minute = 60000, start = 1700000000000L, full = start + minute + (26 * 60 + 5) * minute;
        BatteryAlaramtable table = table();
        table.insertValues(BatteryReceiver.CONNECTED, start, 40);
        table.insertValues(BatteryReceiver.CONNECTED, start + minute, 40);
        table.insertValues(BatteryReceiver.DIS_CONNECTED, full, 90);
        table.insertValues(BatteryReceiver.CONNECTED, full + 180 * minute, 70);
        table.insertValues(BatteryReceiver.DIS_CONNECTED, full + 190 * minute, 65);
        table.insertValues(BatteryReceiver.CONNECTED, full + 200 * minute, 65);

        RecyclerView list = history();
        assertEquals(View.GONE, list.getVisibility());
        click(R.id.switch_performance);
        list = history();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The two leading CONNECTED rows form one run, so six rows give four status changes and
        // four cards.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("charged in 50%", text(list, 0, R.id.tv_connectionstatus) + text(list, 0, R.id.tv_batterystatus));
        assertEquals("1 days 2 hours 5 minutes", text(list, 0, R.id.tv_time).trim());
        assertEquals(MyDataAdapter.getFormattedDateFromTimestamp(start + minute).split(",")[0], text(list, 0, R.id.tv_batterydate));
        assertEquals(app.getColor(R.color.card_charged), colour(list, 0));
        // Card 1 falls from 90 to 70 over three hours: discharged by 20.
        assertEquals("dis-charged in 20%", text(list, 1, R.id.tv_connectionstatus) + text(list, 1, R.id.tv_batterystatus));
        assertEquals("3 hours", text(list, 1, R.id.tv_time).trim());
        assertEquals(app.getColor(R.color.card_discharged), colour(list, 1));
        // Card 2 charges from 70 to 65, a change of -5, and card 3 discharges from 65 to 65, a
        // change of 0; each sign gets its own colour.
        assertEquals(app.getColor(R.color.card__lessthan_zero_charged), colour(list, 2));
        assertEquals(app.getColor(R.color.card__zero_charged), colour(list, 3));
    }

    @Test
    public void unplugAndClearHistoryStoreAndDeleteRows() {
        click(R.id.switch_performance);
        // Levels 40 and 60 around a connect and an unplug give one card charged by 60 minus 40.
        send(Intent.ACTION_BATTERY_CHANGED, 40);
        send(Intent.ACTION_POWER_CONNECTED, NO_LEVEL);
        send(Intent.ACTION_BATTERY_CHANGED, 60);
        send(Intent.ACTION_POWER_DISCONNECTED, NO_LEVEL);
        RecyclerView list = history();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("charged in 20%", text(list, 0, R.id.tv_connectionstatus) + text(list, 0, R.id.tv_batterystatus));

        click(R.id.btn_clear_history);
        assertEquals(0, history().getAdapter().getItemCount());
        assertEquals(0, table().getAllValues().getCount());
    }
}
