/*
 * Binds a log of charger connect and disconnect events to card rows in a RecyclerView. The data
 * arrives as parallel lists that share one index per event: the id, the status text, the duration,
 * the battery percentage and the event timestamp. onBindViewHolder reads the same position from
 * each list, formats the timestamp into separate date and time fields, and sets the card's icon
 * and background colour from the status and the percentage. Every list and the activity are held
 * in static fields, so a newly built adapter replaces the data seen by any earlier instance.
 */
package com.rs.smart.fullbatteryalarm.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rs.smart.fullbatteryalarm.R;
import com.rs.smart.fullbatteryalarm.Receiver.BatteryReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each row needs an entry at the same position in all five lists, because rows are counted from
 * batteryStatusAL alone.
 */
public class MyDataAdapter extends RecyclerView.Adapter<MyDataAdapter.ViewHolder> {
    /**
     * These fields are static even though the constructor assigns them through this, so every
     * adapter instance reads whichever lists were passed in last.
     */
    static ArrayList<String> connectingstatusAL;
    static ArrayList<Long> timeAl;
    static ArrayList<Integer> batteryStatusAL;
    static ArrayList<String> rowIdsAL;
    static ArrayList<Long> time2AL;
    static Activity activity;

    public MyDataAdapter(Activity con, ArrayList<String> rowIdsAL, ArrayList<String> connectingstatusAL, ArrayList<Long> timeAl, ArrayList<Integer> batteryStatusAL, ArrayList<Long> time2AL) {
        this.activity = con;
        this.rowIdsAL = rowIdsAL;
        this.connectingstatusAL = connectingstatusAL;
        this.timeAl = timeAl;
        this.time2AL = time2AL;
        this.batteryStatusAL = batteryStatusAL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cardview, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The pattern yields a date part, a comma and a time part, so splitting on the comma gives
        // exactly two pieces. The time piece keeps the space that followed the comma.
        String[] spiltDate = getFormattedDateFromTimestamp(time2AL.get(position)).split(",");
        String date = spiltDate[0];
        String time = spiltDate[1];

        holder.tv_batterydate.setText(date);
        holder.tv_batterytime.setText(time);
        holder.tv_batterystatus.setText(String.valueOf(batteryStatusAL.get(position)) + "%");
        // The status text is followed by " in " because tv_time shows the duration next to it,
        // producing rows such as a status word followed by "in 2 hours".
        holder.tv_connectionstatus.setText(connectingstatusAL.get(position) + " in ");

        holder.tv_time.setText(BatteryReceiver.convertMilliSecondsToTime(timeAl.get(position), activity));
        // Only the exact string "dis-charged" selects the discharged look; any other status,
        // including a differently spelled one, gets the charged icon and colour.
        if (connectingstatusAL.get(position).equals("dis-charged")) {
            holder.iv_battery.setImageResource(R.drawable.battery_discharged);
            holder.relative_cardview.setBackgroundColor(activity.getResources().getColor(R.color.card_discharged));
        } else {
            holder.iv_battery.setImageResource(R.drawable.battery_charged);
            holder.relative_cardview.setBackgroundColor(activity.getResources().getColor(R.color.card_charged));
        }

        // These percentage checks run after the status colour is set, so a 0 or negative
        // percentage overrides the charged or discharged background while the icon stays as chosen
        // above.
        if (batteryStatusAL.get(position) == 0) {
            Log.d("zero", "onBindViewHolder: 11");
            holder.relative_cardview.setBackgroundColor(activity.getResources().getColor(R.color.card__zero_charged));
        }
        if (batteryStatusAL.get(position) < 0) {
            Log.d("zero", "onBindViewHolder: 22");
            holder.relative_cardview.setBackgroundColor(activity.getResources().getColor(R.color.card__lessthan_zero_charged));
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the percentage list, so a shorter companion list would throw
        // during binding.
        return batteryStatusAL.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_connectionstatus, tv_batterystatus, tv_time, tv_batterydate, tv_batterytime;
        RelativeLayout relative_cardview;
        ImageView iv_battery;

        public ViewHolder(View view) {
            super(view);
            tv_connectionstatus = (TextView) view.findViewById(R.id.tv_connectionstatus);
            tv_batterystatus = (TextView) view.findViewById(R.id.tv_batterystatus);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_batterydate = (TextView) view.findViewById(R.id.tv_batterydate);
            tv_batterytime = (TextView) view.findViewById(R.id.tv_batterytime);
            relative_cardview = (RelativeLayout) view.findViewById(R.id.relative_cardview);
            iv_battery = (ImageView) view.findViewById(R.id.iv_battery);
        }
    }

    /**
     * Formats epoch milliseconds in the device's default locale and time zone with a 12-hour clock
     * and an AM/PM marker. onBindViewHolder depends on the single comma in this pattern.
     */
    public static String getFormattedDateFromTimestamp(long timestampInMilliSeconds) {
        Date date = new Date();
        date.setTime(timestampInMilliSeconds);
        String formattedDate = new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(date);
        return formattedDate;
    }
}
