/*
 * Opens the instruction screen with the intent the start screen's button produced, checks that
 * each panel icon view is shown with the expected drawable, and checks that the back button
 * finishes the activity.
 */
package com.ixdemex.autotap.autoclicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.ixdemex.autotap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {
    @Test
    public void showsPanelIconsAndBackCloses() {
        MyStartActivity start = MyStartActivityTest.start();
        start.findViewById(R.id.instruction).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class, intent).setup().get();

        // Pairs of view id and the drawable resource that view must have been inflated from.
        int[][] icons = {{R.id.target_click, R.drawable.target}, {R.id.play_click, R.drawable.a_n_play},
                {R.id.pause_click, R.drawable.a_n_pause}, {R.id.add_click, R.drawable.add},
                {R.id.remove_click, R.drawable.remove}, {R.id.visible, R.drawable.n_visible},
                {R.id.invisible, R.drawable.n_invisible}};
        for (int[] icon : icons) {
            ImageView view = activity.findViewById(icon[0]);
            assertTrue(view.isShown());
            // getCreatedFromResId compares the source resource, so a wrong icon fails even when
            // some image is shown.
            assertEquals(icon[1], shadowOf(view.getDrawable()).getCreatedFromResId());
        }

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
