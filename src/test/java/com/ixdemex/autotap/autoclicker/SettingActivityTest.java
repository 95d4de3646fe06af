/*
 * Tests the settings screen reached from the start screen's button: the default and saved duration
 * and counts, the limits its save button enforces, and back closing it. Other test classes also
 * call open and save to change the stored values before a run.
 */
package com.ixdemex.autotap.autoclicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixdemex.autotap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    public static SettingActivity open() {
        MyStartActivity start = MyStartActivityTest.start();
        start.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Types into both fields, presses save and returns the duration field's error if it has one,
     * otherwise the counts field's; null means both values were accepted.
     */
    public static CharSequence save(SettingActivity activity, String duration, String counts) {
        EditText durationEdit = activity.findViewById(R.id.edit_duration);
        EditText countsEdit = activity.findViewById(R.id.edit_counts);
        durationEdit.setText(duration);
        countsEdit.setText(counts);
        activity.findViewById(R.id.btn_save).performClick();
        return durationEdit.getError() != null ? durationEdit.getError() : countsEdit.getError();
    }

    static String shown(SettingActivity activity) {
        return ((EditText) activity.findViewById(R.id.edit_duration)).getText() + " "
                + ((EditText) activity.findViewById(R.id.edit_counts)).getText();
    }

    @Test
    public void showsDefaultsThenSavesAndCloses() {
        SettingActivity activity = open();
        // With nothing stored, the fields show duration 200 and counts 25.
        assertEquals("200 25", shown(activity));

        assertNull(save(activity, "300", "5"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Accepted values are stored as longs in this private preference file, and a newly opened
        // settings screen reads them back.
        SharedPreferences prefs = activity.getSharedPreferences("ClickSettingName", Context.MODE_PRIVATE);
        assertEquals(300L, prefs.getLong("ProClickSettingDurationNew", 0));
        assertEquals(5L, prefs.getLong("ProClickSettingCountsNew", 0));
        assertEquals("300 5", shown(open()));
    }

    @Test
    public void saveRejectsEmptyAndTooSmallValues() {
        // Empty fields give Invalid. Duration must be at least 50 and counts at least 1, so 49 and
        // 0 are rejected while 50 passes.
        assertEquals("Invalid", save(open(), "", "5"));
        assertEquals("Minimum 50", save(open(), "49", "5"));
        assertEquals("Invalid", save(open(), "50", ""));
        SettingActivity activity = open();
        assertEquals("Minimum 1", save(activity, "50", "0"));
        assertFalse(activity.isFinishing());
        // A rejected save keeps the screen open and writes no preference at all.
        assertTrue(activity.getSharedPreferences("ClickSettingName", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void backCloses() {
        SettingActivity activity = open();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
