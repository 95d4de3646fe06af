/*
 * Optionally writes the permission values the start screen checks, then runs that screen through
 * its whole lifecycle on a simulated 360 by 640 dp xhdpi screen. It prints each listed button's
 * visibility and renders the window into a PNG. The values must be written before the activity is
 * built, because it reads them as it resumes and is resumed only once here.
 */
package com.ixdemex.autotap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdemex.autotap.autoclicker.MyStartActivity;
import com.ixdemex.autotap.autoclicker.MyStartActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on the phone that Robolectric plays, as its launcher does, prints which buttons
 * of the start screen show and saves the screen to target/start-screen.png. Left out of the test
 * run; README.md gives the command. With -Dgranted=true the user has first granted both
 * permissions in the system settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // any other value, or no property, leaves both permissions ungranted.
        if (Boolean.getBoolean("granted")) {
            MyStartActivityTest.grant(true, 1, MyStartActivityTest.SERVICE);
        }
        // visible() attaches and lays out the window, so the decor view has a real size below: at
        // xhdpi (2 px per dp) that is 720 by 1280 px.
        MyStartActivity activity = Robolectric.buildActivity(MyStartActivity.class).create().start().resume().visible().get();

        int[] buttons = {R.id.overlay_permission, R.id.accessibility_permission, R.id.start, R.id.setting,
                R.id.instruction, R.id.iv_more};
        for (int id : buttons) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (activity.findViewById(id).isShown() ? "shown" : "hidden"));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream constructor throws.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + file.getAbsolutePath());
    }
}
