/*
 * Reacts to charger connect, charger disconnect and battery-level broadcasts by sounding an alarm
 * and posting a notification when the battery reaches 100% on the charger or hits the chosen low
 * level off the charger. Each broadcast first reads the user's switches from the "prefs"
 * SharedPreferences and opens BatteryAlaramtable. The connect and disconnect branches can also
 * record an event row when performance tracking is on. The static isChargerConnected and
 * batteryStatus fields carry state between broadcasts, and the "isPlayingRingtone" preference
 * keeps the alarm from restarting until a disconnect clears it. Sound goes through
 * HomeActivity.playSong and is stopped through HomeActivity.player. convertMilliSecondsToTime is
 * also called by MyDataAdapter to format durations.
 */
package com.rs.smart.fullbatteryalarm.Receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.rs.smart.fullbatteryalarm.DeleteNotification;
import com.rs.smart.fullbatteryalarm.HomeActivity;
import com.rs.smart.fullbatteryalarm.R;
import com.rs.smart.fullbatteryalarm.dbtables.BatteryAlaramtable;

public class BatteryReceiver extends BroadcastReceiver {
    String TAG = "BatteryReceiver";
    /**
     * Static, so the battery-changed branch can tell whether a charger is attached from the last
     * connect or disconnect broadcast. It starts as false until the first connect broadcast
     * arrives.
     */
    public static boolean isChargerConnected = false;
    public static final int NOTIFICATION_ID = 121;
    /**
     * Static percentage taken from the last intent that carried a "level" extra. An intent without
     * that extra leaves the previous value in place.
     */
    public static int batteryStatus;
    NotificationManager manager;
    public static final String CONNECTED = "Connected";
    public static final String DIS_CONNECTED = "disConnected";
    Ringtone ringtone;
    RingtoneManager ringtoneManager;
    Uri notification;
    /**
     * Set from preferences only in the battery-changed branch. The connect and disconnect branches
     * test whatever value this field already holds.
     */
    boolean isPlayingRingtone;
    boolean notificationStatus;
    SharedPreferences.Editor editor;
    final private String PRE_IS_RINGTONE_PLAYING = "isPlayingRingtone";
    public static Snackbar snackbar;
    private static final int SECOND = 1000;
    /**
     * Millisecond unit sizes used by convertMilliSecondsToTime. DAY is 86,400,000 and still fits
     * in an int.
     */
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean switchstatushigh = sp.getBoolean("switchstatushigh", true);
        boolean switchstatuslow = sp.getBoolean("switchstatuslow", true);
        boolean analyzeBatteryPerformance = sp.getBoolean("Showbatteryperformance",false);
        notificationStatus = sp.getBoolean("notificationstatus", true);
        editor = sp.edit();

        final BatteryAlaramtable batteryAlaramtable=new BatteryAlaramtable(context);

        // The table must be open before insertValues is called. closeDB at the end of onReceive
        // pairs with this call.
        batteryAlaramtable.openDB();

        // The user's threshold is stored as a float but compared with the integer percentage by
        // exact equality. A setting of 30 matches only at exactly 30%, so the alarm does not fire
        // if the level skips from 31 to 29.
        final float lowBatteryPercant =sp.getFloat("selectedlowbatterypercant",30);

        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            isChargerConnected = true;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            getBatteryPer(intent, BatteryReceiver.CONNECTED);

            if (batteryStatus == -1) {
                while (batteryStatus == -1) {
                    getBatteryPer(intent, BatteryReceiver.CONNECTED);
                }
            }

            if (switchstatushigh == true) {
                Log.e(TAG, "onReceive:6666 connected");
                // Only exactly 100% triggers the alarm here. Setting the preference before
                // notifying makes later battery-changed broadcasts skip the alarm while it is
                // marked as playing.
                if (batteryStatus == 100) {
                    if (!isPlayingRingtone) {
                        playRingtone(context);
                        editor.putBoolean(PRE_IS_RINGTONE_PLAYING, true);
                        editor.commit();
                        if (notificationStatus)
                            startNotification(context.getResources().getString(R.string.Battery_status),context.getResources().getString(R.string.Battery_full),context.getResources().getString(R.string.Please_remove_charger),R.drawable.batteryfull,context);
                    }
                }
            }
            long timeWhenConnected = System.currentTimeMillis();
            // This insert does not put braces around its if, so only the insert depends on the
            // performance setting.
            if(analyzeBatteryPerformance)
            batteryAlaramtable.insertValues(CONNECTED, timeWhenConnected, batteryStatus);
        }

        if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            Log.d(TAG, "onReceive:22 ");// discharging
            isChargerConnected = false;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);

            // Stops an alarm already playing from HomeActivity, because unplugging is taken as the
            // user's response to the full-battery alarm.
            if (HomeActivity.player != null) {
                if (HomeActivity.player.isPlaying()) {
                    HomeActivity.player.stop();
                }
            }

            getBatteryPer(intent, "Disconnected");
            if (batteryStatus == -1) {
                while (batteryStatus == -1) {
                    getBatteryPer(intent, BatteryReceiver.CONNECTED);
                }
            }
            if (switchstatuslow == true) {
                // A low alarm needs an exact percentage match and no connected charger.
                // isChargerConnected was set to false just above, so the last check always passes
                // in this branch.
                if (batteryStatus == lowBatteryPercant) {
                    if (!isPlayingRingtone) {
                        if (!isChargerConnected) {
                            playRingtone(context);
                            editor.putBoolean(PRE_IS_RINGTONE_PLAYING, true);
                            editor.commit();
                            if (notificationStatus)
                                startNotification(context.getResources().getString(R.string.Battery_status),context.getResources().getString(R.string.Battery_low),context.getResources().getString(R.string.Please_connect_charger),R.drawable.batterylow,context);
                        }
                    }
                }
            }
            long timeWhenDisconnected = System.currentTimeMillis();
            batteryAlaramtable.openDB();
            if (analyzeBatteryPerformance) {
                batteryAlaramtable.insertValues(DIS_CONNECTED, timeWhenDisconnected, batteryStatus);
            }
            // Clears the playing flag after every disconnect, so a later full or low event can
            // sound the alarm again.
            editor.putBoolean(PRE_IS_RINGTONE_PLAYING, false);
            editor.commit();
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            ////////// snackbar update ///////////
            getBatteryPer(intent, "Changed");
            // Looks up the default alarm ringtone on every level change. Playback itself goes
            // through playRingtone.
            notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
            ringtoneManager = new RingtoneManager(context);
            ringtone = RingtoneManager.getRingtone(context, notification);
            isPlayingRingtone = sp.getBoolean(PRE_IS_RINGTONE_PLAYING, false);
            // The snackbar is shown only while HomeActivity has a view. It is kept in a static
            // field so a later broadcast can dismiss it once notifications are switched off.
            if(HomeActivity.view != null) {
                if(notificationStatus) {
                    snackbar = Snackbar
                            .make(HomeActivity.view, context.getResources().getString(R.string.Batter_percantage) + " : " + batteryStatus, Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                }
            }
            if(snackbar != null) {
                if(!notificationStatus)
                    snackbar.dismiss();
            }
            if (switchstatushigh == true) {
                if (isChargerConnected) {
                    // While charging, a level broadcast at exactly 100% sounds the alarm if the
                    // preference says nothing is playing. Posting this notification under
                    // NOTIFICATION_ID replaces any earlier one.
                    if (batteryStatus == 100) {
                        if (!isPlayingRingtone) {
                            playRingtone(context);
                            editor.putBoolean(PRE_IS_RINGTONE_PLAYING, true);
                            editor.commit();

                            if (notificationStatus)
                                startNotification("Battery status", "Battery full", "Please remove charger", R.mipmap.ic_launcher,context);
                        }
                    }
                }
            }

            if (switchstatuslow == true) {
                // This if has no braces, so it guards the entire nested block below; the low alarm
                // runs only when the percentage equals the threshold.
                if (batteryStatus == lowBatteryPercant)

                if (!isPlayingRingtone) {
                    if (!isChargerConnected) {
                        playRingtone(context);
                        editor.putBoolean(PRE_IS_RINGTONE_PLAYING, true);
                        editor.commit();
                        if (notificationStatus)
                            startNotification("Battery status", "Battery low", "Please connect charger", R.mipmap.ic_launcher,context);
                    }
                }
            }
        }
        // The database is closed on every action, including actions that match none of the
        // branches.
        batteryAlaramtable.closeDB();
    }

    /**
     * Reads the standard "level" extra with -1 as the value for a missing extra, and keeps the
     * previous batteryStatus in that case. The status argument is not read.
     */
    private void getBatteryPer(Intent intent, String status) {
        int level = intent.getIntExtra("level", -1);
        if (level != -1) {
            batteryStatus = level;
        }

    }

    /**
     * Sound follows the notification switch, so turning notifications off also silences the alarm
     * even though the playing flag is still stored.
     */
    private void playRingtone(Context con) {
        if (notificationStatus) {
            HomeActivity.playSong(con, false);
        }
    }

    /**
     * Builds a duration string from whole days, hours, minutes and seconds, adding each unit only
     * when the remainder is strictly greater than that unit. Example: 90,061,000 ms gives 1 day,
     * leaves 3,661,000, gives 1 hour, leaves 61,000, gives 1 minute and leaves 1,000. Because
     * 1,000 is not greater than SECOND, no seconds are added. Exactly 86,400,000 ms gives "24"
     * hours, and 0 gives an empty string.
     */
    public static String convertMilliSecondsToTime(long milliseonds, Context context) {
        StringBuffer text = new StringBuffer("");
        if (milliseonds > DAY) {
            text.append(milliseonds / DAY).append(context.getResources().getString(R.string.days));

            Log.d("conversion", "convertMilliSecondsToTime1: " + text + milliseonds);
            milliseonds %= DAY;
        }
        if (milliseonds > HOUR) {
            text.append((milliseonds / HOUR) ).append(context.getResources().getString(R.string.hours) + " ");

            Log.d("conversion", "convertMilliSecondsToTime2: " + text);
            milliseonds %= HOUR;

        }
        if (milliseonds > MINUTE) {
            text.append((milliseonds / MINUTE) ).append(context.getResources().getString(R.string.minutes) + " ");

            Log.d("conversion", "convertMilliSecondsToTime3: " + text + "," + milliseonds);
            milliseonds %= MINUTE;

            Log.d("conversion", "convertMilliSecondsToTime3: " + text + "," + milliseonds);

        }
        if (milliseonds > SECOND) {
            text.append(milliseonds / SECOND).append(context.getResources().getString(R.string.seconds));
            milliseonds %= SECOND;
        }
        Log.e("conversion", "convertMilliSecondsToTime: " + text.toString());
        return text.toString();
    }

    public void startNotification(String title, String contentText,String subText,int icon,Context context) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        // The contentText argument becomes the visible title and subText the sub-text line, while
        // the content line is always "Alarm is playing".
        notification.setContentTitle(contentText);
        notification.setContentText("Alarm is playing");
        notification.setSmallIcon(icon);
        notification.setSubText(subText);
        notification.setPriority(NotificationCompat.PRIORITY_MAX);
         notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources() ,R.drawable.appicon_50x50));
        // This second small-icon call replaces the icon argument set above, so every notification
        // shows notify_smallicon.
        notification.setSmallIcon(R.drawable.notify_smallicon);

        Intent homeIntent=new Intent(context,HomeActivity.class);
        // Tapping the notification opens HomeActivity. The "Cancel alarm" action below reuses this
        // same intent.
        PendingIntent pIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, homeIntent, 0);

        notification.setContentIntent(pIntent);
        // Ongoing, so the user cannot swipe it away; it is removed by the cancel calls on connect
        // and disconnect or when replaced.
        notification.setOngoing(true);

        Intent notificationDeleteIntent = new Intent(context, DeleteNotification.class);

        // The delete intent opens the DeleteNotification activity. It shares the request code with
        // the content intent but targets a different component.
        PendingIntent pIntent1 = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationDeleteIntent, 0);

        notification.setDeleteIntent(pIntent1);

        notification.addAction(R.drawable.cancel, "Cancel alarm", pIntent);
        // Send build notification and send unique id to differentiate notification
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification.build());
    }
}
