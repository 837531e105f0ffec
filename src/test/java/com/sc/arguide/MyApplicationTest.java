/*
 * Checks that Robolectric creates the app as MyApplication and that getInstance returns that same
 * object. It also checks that the coordinates log id is "AZ", then today's year, month and day,
 * then ten letters or digits, and that a second call returns the same id.
 */
package com.sc.arguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void androidCreatesMyApplicationWhichKeepsOneCoordinatesLogId() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());

        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; %02d pads single-digit months and days with a
        // leading zero.
        String day = String.format(Locale.ROOT, "AZ%d%02d%02d", now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        String id = app.getSaveCoordinatesLogUUID();
        assertTrue(id, id.matches(day + "[A-Za-z0-9]{10}"));
        assertEquals(id, app.getSaveCoordinatesLogUUID());
    }
}
