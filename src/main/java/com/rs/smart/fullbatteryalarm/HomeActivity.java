package com.rs.smart.fullbatteryalarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class HomeActivity extends AppCompatActivity {
    static String TAG = "HomeActivity";
    public static View view;
    public static MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    /**
     * Plays the default alarm sound on the alarm stream through player.
     */
    public static void playSong(Context context, boolean looping) {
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
