package com.rs.smart.fullbatteryalarm;

import android.app.Activity;
import android.os.Bundle;

/**
 * The alarm notification's delete target: stops the alarm and closes.
 */
public class DeleteNotification extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeActivity.stopSong();
        finish();
    }
}
