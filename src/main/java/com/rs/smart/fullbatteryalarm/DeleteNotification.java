package com.rs.smart.fullbatteryalarm;

import android.app.Activity;

public class DeleteNotification extends Activity {
}
