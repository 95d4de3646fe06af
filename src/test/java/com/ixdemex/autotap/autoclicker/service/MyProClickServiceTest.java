/*
 * Drives the floating click panel service end to end. startPanel grants both permissions, presses
 * start on the start screen and builds the service from the intent that click produced. The
 * service puts the panel and each click point on screen as overlay windows, which overlays reads
 * back in order. Taps go out through a connected AutoClickService, whose gestures taps reads back.
 * Delayed work runs only when the main looper is idled, so idleFor acts as the clock, and the
 * run's speed and rounds come from the values saved on the settings screen.
 */
package com.ixdemex.autotap.autoclicker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixdemex.autotap.R;
import com.ixdemex.autotap.autoclicker.MyStartActivity;
import com.ixdemex.autotap.autoclicker.MyStartActivityTest;
import com.ixdemex.autotap.autoclicker.SettingActivity;
import com.ixdemex.autotap.autoclicker.SettingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProClickServiceTest {
    /** The overlay windows on screen, oldest first. */
    static List<View> overlays() {
        // Only overlay-type windows are kept, so index 0 is the panel and later entries are points
        // in the order they were added.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    static MyProClickService startPanel() {
        MyStartActivityTest.grant(true, 1, MyStartActivityTest.SERVICE);
        MyStartActivity start = MyStartActivityTest.start();
        start.findViewById(R.id.start).performClick();
        Intent intent = shadowOf(start).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1; idling the main looper afterwards
        // runs any work the service posted while starting.
        MyProClickService service = Robolectric.buildService(MyProClickService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static AutoClickService connectAccessibility() {
        AutoClickService auto = Robolectric.buildService(AutoClickService.class).create().get();
        auto.onServiceConnected();
        return auto;
    }

    /** Where each dispatched gesture started, as "x,y" in order. */
    static String taps(AutoClickService auto) {
        StringBuilder taps = new StringBuilder();
        RectF start = new RectF();
        for (ShadowAccessibilityService.GestureDispatch gesture : shadowOf(auto).getGesturesDispatched()) {
            // A tap's path spans a single point, so the left and top of its bounds are that point;
            // the int casts drop any fraction.
            gesture.description().getStroke(0).getPath().computeBounds(start, true);
            taps.append(taps.length() == 0 ? "" : " ").append((int) start.left).append(',').append((int) start.top);
        }
        return taps.toString();
    }

    static void idleFor(long millis) {
        // Runs every main-looper task due within the given span of simulated time, including the
        // delayed taps of a run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean touchable(View point) {
        // A window receives touches only while FLAG_NOT_TOUCHABLE is clear; points lose touch
        // during a run.
        return (((WindowManager.LayoutParams) point.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    static int icon(View panel, int id) {
        return shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void drag(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10 + dy / 2);
        touch(view, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
    }

    @Test
    public void panelShowsDragsOpensSettingsAndMinimizes() {
        MyProClickService service = startPanel();
        View panel = overlays().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertEquals(service.panelLayout, panel);

        // Moving 30 right and 50 down from the press moves the panel window by the same amount, so
        // it started at 0,0.
        touch(panel, MotionEvent.ACTION_DOWN, 2, 100);
        touch(panel, MotionEvent.ACTION_MOVE, 32, 150);
        assertEquals(30, params.x);
        assertEquals(50, params.y);

        // The settings screen is opened from the service, so its intent carries
        // FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs.
        panel.findViewById(R.id.settingBtnPro).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Minimizing removes every overlay, the added point included, and the service stops
        // itself.
        panel.findViewById(R.id.addBtnPro).performClick();
        panel.findViewById(R.id.minBtnPro).performClick();
        assertEquals(0, overlays().size());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A later start command with a null intent brings back only the panel, not the earlier
        // point.
        service.onStartCommand(null, 0, 2);
        assertEquals(1, overlays().size());
    }

    @Test
    public void addNumbersPointsRemovesNewestDragsAndStopsAtHundred() {
        startPanel();
        View add = overlays().get(0).findViewById(R.id.addBtnPro);
        add.performClick();
        add.performClick();
        List<View> points = overlays().subList(1, 3);
        for (int i = 0; i < 2; i++) {
            final StringBuilder drawn = new StringBuilder();
            ((ClickPointView) points.get(i)).onDraw(new Canvas() {
                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    drawn.append(bitmap.getWidth()).append("px target ");
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.append(text);
                }
            });
            assertEquals("40px target " + (i + 1), drawn.toString());
        }

        View second = points.get(1);
        // The second point starts at 0,0 like the first, so a drag of 30,50 leaves it at 30,50.
        drag(second, 30, 50);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) second.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(50, params.y);

        // Removing takes the newest point, which leaves the first point at index 1.
        overlays().get(0).findViewById(R.id.subBtnPro).performClick();
        assertEquals(2, overlays().size());
        assertEquals(points.get(0), overlays().get(1));

        // With one point left, 99 clicks reach 100 points and the last click is refused with a
        // toast, so at most 100 points can exist.
        for (int i = 0; i < 100; i++) {
            add.performClick();
        }
        assertEquals(101, overlays().size());
        assertEquals("Can't Add Point", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playTapsEachPointInTurnForTheSavedRoundsOrUntilPaused() {
        AutoClickService auto = connectAccessibility();
        // Saves a duration of 100 ms between taps and 2 rounds over all points, before the panel
        // starts.
        SettingActivityTest.save(SettingActivityTest.open(), "100", "2");
        startPanel();
        View panel = overlays().get(0);
        View play = panel.findViewById(R.id.startBtnPro);
        play.performClick();
        assertEquals("Add Points First", ShadowToast.getTextOfLatestToast());

        panel.findViewById(R.id.addBtnPro).performClick();
        panel.findViewById(R.id.addBtnPro).performClick();
        View first = overlays().get(1);
        drag(overlays().get(2), 30, 50);
        shadowOf(Looper.getMainLooper()).idle();

        // While running, the play button shows pause, the points let touches through and adding a
        // point is refused.
        play.performClick();
        assertEquals(R.drawable.a_n_pause, icon(panel, R.id.startBtnPro));
        assertFalse(touchable(first));
        panel.findViewById(R.id.addBtnPro).performClick();
        assertEquals("Can't Add Point", ShadowToast.getTextOfLatestToast());
        assertEquals(3, overlays().size());

        shadowOf(Looper.getMainLooper()).idle();
        // The first tap runs as soon as the looper idles; the second point, dragged by 30,50, taps
        // at 51,71, the same offset from the first point's 21,21.
        assertEquals("21,21", taps(auto));
        idleFor(100);
        assertEquals("21,21 51,71", taps(auto));
        // After the second round the run ends by itself: four taps are 2 points times 2 rounds,
        // the icon returns to play and the points take touches again.
        idleFor(1000);
        assertEquals("21,21 51,71 21,21 51,71", taps(auto));
        assertEquals(R.drawable.a_n_play, icon(panel, R.id.startBtnPro));
        assertTrue(touchable(first));

        // Play gives one immediate tap, then pressing play again pauses, and no further tap
        // follows in the next second.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        play.performClick();
        idleFor(1000);
        assertEquals("21,21 51,71 21,21 51,71 21,21", taps(auto));
        assertEquals(R.drawable.a_n_play, icon(panel, R.id.startBtnPro));
        assertTrue(touchable(first));
    }

    @Test
    public void removingPointsDuringARunGoesOnFromTheFirstAndEndsTheRunWithTheLast() {
        AutoClickService auto = connectAccessibility();
        startPanel();
        View panel = overlays().get(0);
        panel.findViewById(R.id.addBtnPro).performClick();
        panel.findViewById(R.id.addBtnPro).performClick();
        panel.findViewById(R.id.startBtnPro).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Removing the newest point mid-run sends the next tap, after the default 200 ms, to the
        // first point again.
        panel.findViewById(R.id.subBtnPro).performClick();
        idleFor(200);
        assertEquals("21,21 21,21", taps(auto));

        // Removing the last point ends the run, so adding works again and no tap follows.
        panel.findViewById(R.id.subBtnPro).performClick();
        assertEquals(R.drawable.a_n_play, icon(panel, R.id.startBtnPro));
        panel.findViewById(R.id.addBtnPro).performClick();
        assertEquals(2, overlays().size());
        idleFor(1000);
        assertEquals("21,21 21,21", taps(auto));
    }

    @Test
    public void visibleButtonHidesPointsAndCancelsTapsThenShowsThem() {
        AutoClickService auto = connectAccessibility();
        startPanel();
        View panel = overlays().get(0);
        panel.findViewById(R.id.visibleBtn).performClick();
        assertEquals("No Points Available", ShadowToast.getTextOfLatestToast());

        panel.findViewById(R.id.addBtnPro).performClick();
        View point = overlays().get(1);
        panel.findViewById(R.id.startBtnPro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding the points during a run also cancels it: no tap follows in five seconds.
        panel.findViewById(R.id.visibleBtn).performClick();
        assertEquals(View.GONE, point.getVisibility());
        assertEquals(R.drawable.n_invisible, icon(panel, R.id.visibleBtn));
        idleFor(5000);
        assertEquals("21,21", taps(auto));

        // Showing them again leaves the run stopped, with the play icon and touchable points, and
        // a new play taps again.
        panel.findViewById(R.id.visibleBtn).performClick();
        assertEquals(View.VISIBLE, point.getVisibility());
        assertEquals(R.drawable.n_visible, icon(panel, R.id.visibleBtn));
        assertEquals(R.drawable.a_n_play, icon(panel, R.id.startBtnPro));
        assertTrue(touchable(point));
        panel.findViewById(R.id.startBtnPro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21,21 21,21", taps(auto));
    }
}
