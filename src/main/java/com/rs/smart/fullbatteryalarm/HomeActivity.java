/*
 * Runs the app's settings screen and owns the alarm sound. onCreate stops any ringing alarm, binds
 * four switches and a low-level spinner to the "prefs" file, opens the battery table and registers
 * a BatteryReceiver, all of which onDestroy undoes. showHistory turns table rows into cards on
 * resume, on any switch flip and after clearing. The static player is shared: playSong replaces
 * and starts it from any Context, and stopSong, also called by DeleteNotification, stops it.
 */
package com.rs.smart.fullbatteryalarm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.rs.smart.fullbatteryalarm.Adapter.MyDataAdapter;
import com.rs.smart.fullbatteryalarm.Receiver.BatteryReceiver;
import com.rs.smart.fullbatteryalarm.Receiver.PhoneReceiver;
import com.rs.smart.fullbatteryalarm.dbtables.BatteryAlaramtable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeActivity extends AppCompatActivity {
    static String TAG = "HomeActivity";
    /**
     * Holds the inflated layout while this activity lives, so code without a reference to the
     * activity can reach it; onDestroy sets it back to null.
     */
    public static View view;
    public static MediaPlayer player;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it hears battery changes
     * only while this screen exists.
     */
    BatteryReceiver batteryReceiver = new BatteryReceiver();
    SharedPreferences sp;
    BatteryAlaramtable batteryAlaramtable;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened from the notification or its "Cancel alarm" action: stop the alarm.
        stopSong();
        view = getLayoutInflater().inflate(R.layout.activity_home, null);
        setContentView(view);
        sp = getSharedPreferences("prefs", MODE_PRIVATE);
        batteryAlaramtable = new BatteryAlaramtable(this);
        // Must be open before onResume's showHistory and before the clear button is pressed;
        // closeDB in onDestroy pairs with it.
        batteryAlaramtable.openDB();

        // Each control shows the stored value, with the default that BatteryReceiver reads.
        bindSwitch(R.id.switch_full, "switchstatushigh", true);
        bindSwitch(R.id.switch_low, "switchstatuslow", true);
        bindSwitch(R.id.switch_notification, "notificationstatus", true);
        bindSwitch(R.id.switch_performance, "Showbatteryperformance", false);

        final String[] levels = getResources().getStringArray(R.array.low_battery_levels);
        Spinner spinner = (Spinner) findViewById(R.id.spinner_low_level);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, levels));
        // The stored float is cut to an int and matched as text, so the default 30f selects the
        // entry "30".
        spinner.setSelection(Arrays.asList(levels).indexOf(String.valueOf((int) sp.getFloat("selectedlowbatterypercant", 30))));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                sp.edit().putFloat("selectedlowbatterypercant", Float.parseFloat(levels[position])).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryAlaramtable.deleteAllRecordsFromDb();
                showHistory();
            }
        });
        // Battery changes can't be declared in the manifest: listen while this screen lives.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so rows written while it was hidden show up.
        showHistory();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        batteryAlaramtable.closeDB();
        view = null;
        super.onDestroy();
    }

    private void bindSwitch(int id, final String key, boolean defaultValue) {
        CompoundButton button = (CompoundButton) findViewById(id);
        // The stored value is applied before the listener is attached, so building the screen
        // neither writes the key back nor calls showHistory.
        button.setChecked(sp.getBoolean(key, defaultValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the next read of this key sees the new value;
                // showHistory reruns so the performance switch hides or shows the list at once.
                sp.edit().putBoolean(key, isChecked).commit();
                showHistory();
            }
        });
    }

    /**
     * Lists the charge and discharge periods while battery performance is on: each two
     * consecutive rows of different status make one card, dated at the earlier row.
     */
    void showHistory() {
        boolean show = sp.getBoolean("Showbatteryperformance", false);
        recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        ArrayList<String> rowIds = new ArrayList<>(), statuses = new ArrayList<>();
        ArrayList<Long> durations = new ArrayList<>(), dates = new ArrayList<>();
        ArrayList<Integer> levels = new ArrayList<>();
        String lastStatus = null;
        long lastTime = 0;
        int lastLevel = 0;
        Cursor cursor = batteryAlaramtable.getAllValues();
        while (cursor.moveToNext()) {
            String status = cursor.getString(1);
            long time = cursor.getLong(2);
            int level = cursor.getInt(3);
            // Example: CONNECTED 40 at t0, CONNECTED 40 at t0+1min, DIS_CONNECTED 90 at t1 give
            // one card charged by 50 lasting t1-(t0+1min), since lastTime moves with every row and
            // a run is timed from its last row.
            if (lastStatus != null && !status.equals(lastStatus)) {
                boolean charged = lastStatus.equals(BatteryReceiver.CONNECTED);
                rowIds.add(cursor.getString(0));
                statuses.add(charged ? "charged" : "dis-charged");
                durations.add(time - lastTime);
                dates.add(lastTime);
                // Charge is the rise and discharge the fall, so a level moving the other way goes
                // negative, e.g. charged from 70 to 65 gives -5.
                levels.add(charged ? level - lastLevel : lastLevel - level);
            }
            lastStatus = status;
            lastTime = time;
            lastLevel = level;
        }
        cursor.close();
        // A fresh adapter each call; with no status change all lists are empty and no cards show.
        recyclerView.setAdapter(new MyDataAdapter(this, rowIds, statuses, durations, levels, dates));
    }

    public static void stopSong() {
        // Does nothing before the first playSong or once the sound has ended; the player is
        // stopped, not released.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * Plays the default alarm sound on the alarm stream through player, unless a call has cleared
     * PhoneReceiver's "call state Idle" flag.
     */
    public static void playSong(Context context, boolean looping) {
        // A missing flag counts as true, so the alarm plays unless the flag was stored as false.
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
            // The new player stays assigned but never starts, so ringing checks and stopSong see
            // it as not playing.
            Log.e(TAG, "playSong: ", e);
        }
    }
}
