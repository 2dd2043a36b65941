package com.rs.smart.fullbatteryalarm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.rs.smart.fullbatteryalarm.Receiver.BatteryReceiver;
import com.rs.smart.fullbatteryalarm.Receiver.PhoneReceiver;

import java.io.IOException;

public class HomeActivity extends AppCompatActivity {
    static String TAG = "HomeActivity";
    public static View view;
    public static MediaPlayer player;
    BatteryReceiver batteryReceiver = new BatteryReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened from the notification or its "Cancel alarm" action: stop the alarm.
        stopSong();
        view = getLayoutInflater().inflate(R.layout.activity_home, null);
        setContentView(view);
        // Battery changes can't be declared in the manifest: listen while this screen lives.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        view = null;
        super.onDestroy();
    }

    public static void stopSong() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * Plays the default alarm sound on the alarm stream through player, unless a call has cleared
     * PhoneReceiver's "call state Idle" flag.
     */
    public static void playSong(Context context, boolean looping) {
        if (!context.getSharedPreferences("prefs", MODE_PRIVATE).getBoolean(PhoneReceiver.START_PLAYING_WHEN_STATE_IDLE, true)) {
            return;
        }
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            player.setLooping(looping);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "playSong: ", e);
        }
    }
}
