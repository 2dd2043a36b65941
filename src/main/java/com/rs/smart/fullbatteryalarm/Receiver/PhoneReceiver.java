/*
 * Pauses the battery alarm around phone calls. On ringing or off-hook it stops HomeActivity.player
 * if it is playing and stores false under START_PLAYING_WHEN_STATE_IDLE. When the call state
 * returns to idle it stores true, recording that the alarm may play again. The flag is written to
 * the "prefs" SharedPreferences that BatteryReceiver also uses, and one commit saves it after the
 * state checks.
 */
package com.rs.smart.fullbatteryalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.rs.smart.fullbatteryalarm.HomeActivity;

public class PhoneReceiver extends BroadcastReceiver {
    SharedPreferences.Editor editor;
/**
 * Preference key for whether the alarm may resume. It is false during a ringing or active call and
 * true once the phone is idle.
 */
public static final String START_PLAYING_WHEN_STATE_IDLE = "call state Idle";
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor=sp.edit();
        Bundle bundle = intent.getExtras();
        // Only broadcasts that carry extras are handled. An intent without extras changes neither
        // the preference nor playback.
        if (bundle != null) {
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);

            if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                //stop playing ringtone
                editor.putBoolean(START_PLAYING_WHEN_STATE_IDLE,false);
                stopBatteryAlaramWhenGotCall() ;
            }
            if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                //stop playing ringtone
                editor.putBoolean(START_PLAYING_WHEN_STATE_IDLE,false);
                stopBatteryAlaramWhenGotCall() ;
            }
            if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                //start playing ringtone
                editor.putBoolean(START_PLAYING_WHEN_STATE_IDLE,true);
            }
            editor.commit();
        }
    }

    /**
     * Stops playback only when a player exists and is playing, so repeated call-state broadcasts
     * do nothing extra.
     */
    public void stopBatteryAlaramWhenGotCall() {
        if (HomeActivity.player != null) {
            if (HomeActivity.player.isPlaying()) {
                HomeActivity.player.stop();
            }
        }
    }
}
