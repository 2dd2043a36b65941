package com.rs.smart.fullbatteryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rs.smart.fullbatteryalarm.Receiver.BatteryReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherStartsHomeActivityWhichListensToTheBatteryWhileItLives() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        assertEquals(app.getString(R.string.app_name), controller.get().getTitle().toString());
        assertNotNull(HomeActivity.view);
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        assertEquals(BatteryReceiver.class, shadowOf(app).getReceiversForIntent(changed).get(0).getClass());

        controller.destroy();
        assertNull(HomeActivity.view);
        assertEquals(0, shadowOf(app).getReceiversForIntent(changed).size());
    }
}
