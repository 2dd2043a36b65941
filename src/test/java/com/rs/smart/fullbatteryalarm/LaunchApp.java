/*
 * Starts HomeActivity from the package's launcher intent under Robolectric and prints its title,
 * then the visible view tree, one view per line, indented two spaces per level of nesting.
 */
package com.rs.smart.fullbatteryalarm;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches HomeActivity under Robolectric as the launcher would and prints what the
 * screen shows. Run it with: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        System.out.println("Launched " + launch.getComponent().getShortClassName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        // An invisible view is skipped with all its children, so the history list, hidden by
        // default, prints nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        String line = indent + v.getClass().getSimpleName();
        if (v instanceof TextView) line += " \"" + ((TextView) v).getText() + "\"";
        // A switch is both a TextView and Checkable, so its line carries its label followed by
        // [on] or [off].
        if (v instanceof Checkable) line += ((Checkable) v).isChecked() ? " [on]" : " [off]";
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
