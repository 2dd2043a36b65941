/*
 * Checks under Robolectric the duration text BatteryReceiver builds and the battery table's
 * insert, read and delete calls.
 */
package com.rs.smart.fullbatteryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.rs.smart.fullbatteryalarm.Receiver.BatteryReceiver;
import com.rs.smart.fullbatteryalarm.dbtables.BatteryAlaramtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the history rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void durationsShowOnlyUnitsStrictlyAboveTheirSize() {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one of each unit, yet the leftover
        // second is dropped and the text ends with a space.
        assertEquals("1 days 1 hours 1 minutes ", BatteryReceiver.convertMilliSecondsToTime(90061000, app));
        // Exactly one second is not above a second, so nothing shows; 2500 ms shows as 2 seconds.
        assertEquals("", BatteryReceiver.convertMilliSecondsToTime(1000, app));
        assertEquals("2 seconds", BatteryReceiver.convertMilliSecondsToTime(2500, app));
    }

    @Test
    public void tableInsertsReadsOneOrAllAndDeletesAll() {
        BatteryAlaramtable table = new BatteryAlaramtable(app);
        table.openDB();
        table.insertValues(BatteryReceiver.CONNECTED, 1000L, 40);
        table.insertValues(BatteryReceiver.DIS_CONNECTED, 2000L, 90);
        Cursor all = table.getAllValues();
        assertEquals(2, all.getCount());
        assertTrue(all.moveToFirst());
        assertEquals(BatteryReceiver.CONNECTED, all.getString(1));

        // Row ids start at 1, so id 2 is the second insert; columns 1 to 3 hold status, time and
        // level.
        Cursor row = table.getRowValues(2);
        assertTrue(row.moveToFirst());
        assertEquals(BatteryReceiver.DIS_CONNECTED, row.getString(1));
        assertEquals(2000L, row.getLong(2));
        assertEquals(90, row.getInt(3));

        table.deleteAllRecordsFromDb();
        assertEquals(0, table.getAllValues().getCount());
        assertFalse(table.getRowValues(2).moveToFirst());
    }
}
