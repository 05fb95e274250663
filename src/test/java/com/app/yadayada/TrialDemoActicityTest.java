/*
 * Opens TrialDemoActicity twice. It checks that each opening inserts its own ffmpeg_date row
 * instead of replacing one, that both rows hold today's date in dd-MM-yyyy form, and that the
 * latest toast confirms the insert.
 */
package com.app.yadayada;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.yadayada.activities.TrialDemoActicity;
import com.app.yadayada.database.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The trial date log: opening TrialDemoActicity writes today's date into ffmpeg_date. */
@RunWith(RobolectricTestRunner.class)
public class TrialDemoActicityTest {

    @Test
    public void opensAndLogsTodaysDate() {
        // Computed before the screens open in the same format the rows are compared in; a run
        // crossing midnight would compare against the earlier day.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        Robolectric.buildActivity(TrialDemoActicity.class).setup();
        Robolectric.buildActivity(TrialDemoActicity.class).setup();

        assertEquals("Date is inserted!", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor rows = db.rawQuery("SELECT ffmpeg_date FROM ffmpeg_date ORDER BY id", null)) {
            // Two rows show that the second opening inserts again rather than skipping or
            // overwriting; ORDER BY id reads them in insert order.
            assertEquals(2, rows.getCount());
            while (rows.moveToNext()) {
                assertEquals(today, rows.getString(0));
            }
        }
        db.close();
    }
}
