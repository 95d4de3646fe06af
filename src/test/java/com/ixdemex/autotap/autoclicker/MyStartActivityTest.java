/*
 * Tests the start screen's permission gate and its menu links, and holds helpers the other test
 * classes reuse. grant writes the overlay permission and the two secure settings the gate reads.
 * The activity applies them when it resumes, so tests change the values and then cycle pause and
 * resume. shown reports the gate-related buttons in a fixed order, compared as an Arrays.toString
 * string.
 */
package com.ixdemex.autotap.autoclicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixdemex.autotap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyStartActivityTest {
    /**
     * Flattened package/class name of the app's accessibility service, the form the
     * enabled-services setting holds.
     */
    public static final String SERVICE = "com.ixdemex.autotap/com.ixdemex.autotap.autoclicker.service.AutoClickService";

    /**
     * The services value may hold several entries separated by colons; each test starts with
     * neither permission granted.
     */
    public static void grant(boolean overlay, int accessibilityEnabled, String services) {
        ShadowSettings.setCanDrawOverlays(overlay);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, accessibilityEnabled);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    static boolean[] shown(MyStartActivity activity) {
        int[] ids = {R.id.overlay_permission, R.id.accessibility_permission, R.id.start, R.id.setting, R.id.instruction};
        boolean[] shown = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shown[i] = activity.findViewById(ids[i]).isShown();
        }
        return shown;
    }

    public static MyStartActivity start() {
        return Robolectric.buildActivity(MyStartActivity.class).setup().get();
    }

    @Test
    public void gateShowsPermissionButtonsUntilBothAreGranted() {
        ActivityController<MyStartActivity> controller = Robolectric.buildActivity(MyStartActivity.class).setup();
        MyStartActivity activity = controller.get();
        // With nothing granted, both permission buttons show and start, setting and instruction
        // stay hidden.
        assertEquals("[true, true, false, false, false]", Arrays.toString(shown(activity)));

        // The app's service is the second of two colon-separated entries, so the gate must find it
        // within a list; with both permissions granted, the gate buttons hide and the three
        // actions show.
        grant(true, 1, "other/.Service:" + SERVICE);
        // Pausing and resuming makes the activity re-read the settings; writing the values alone
        // changes nothing on screen.
        controller.pause().resume();
        assertEquals("[false, false, true, true, true]", Arrays.toString(shown(activity)));

        // With accessibility switched off but the service still listed, accessibility counts as
        // not granted, and the actions stay hidden because they need both permissions.
        grant(true, 0, SERVICE);
        controller.pause().resume();
        assertEquals("[false, true, false, false, false]", Arrays.toString(shown(activity)));

        // Accessibility on with only another service listed also counts as not granted.
        grant(true, 1, "other/.Service");
        controller.pause().resume();
        assertEquals("[false, true, false, false, false]", Arrays.toString(shown(activity)));

        // A missing overlay permission alone shows only the overlay button, so each permission
        // button follows its own permission.
        grant(false, 1, SERVICE);
        controller.pause().resume();
        assertEquals("[true, false, false, false, false]", Arrays.toString(shown(activity)));
    }

    @Test
    public void permissionButtonsOpenSystemScreens() {
        MyStartActivity activity = start();
        activity.findViewById(R.id.overlay_permission).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the intent
        // from the second click.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.accessibility_permission).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void moreMenuOpensClosesAndShares() {
        MyStartActivity activity = start();
        View more = activity.findViewById(R.id.linear_more);
        ImageView moreIcon = activity.findViewById(R.id.iv_more);
        // The first click opens the menu and swaps the icon to its pressed drawable; the second
        // click closes it and swaps back.
        moreIcon.performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(R.drawable.menu_press, shadowOf(moreIcon.getDrawable()).getCreatedFromResId());
        moreIcon.performClick();
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(R.drawable.menu_unpress, shadowOf(moreIcon.getDrawable()).getCreatedFromResId());

        moreIcon.performClick();
        // Share also closes the menu and starts a chooser wrapping a plain-text send intent that
        // carries the app's store page address.
        activity.findViewById(R.id.iv_share).performClick();
        assertEquals(View.GONE, more.getVisibility());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixdemex.autotap",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensStoreOrElseWebPage() {
        MyStartActivity activity = start();
        // With checkActivities on, starting an intent that nothing resolves throws instead of
        // being recorded, so only registered URIs can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.ixdemex.autotap");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // At first only the web address resolves, so the rate button falls back to it; once the
        // market URI resolves too, that one is opened instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

        activity.findViewById(R.id.iv_rate).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        Uri market = Uri.parse("market://details?id=com.ixdemex.autotap");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), browser);
        activity.findViewById(R.id.iv_rate).performClick();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void privacyOpensPolicyWithBundledPage() throws Exception {
        MyStartActivity activity = start();
        activity.findViewById(R.id.iv_privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, Policy.class), intent.getComponent());

        Policy policy = Robolectric.buildActivity(Policy.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.web);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = policy.getAssets().open("index.html")) {
            // read() returns -1 on an empty stream, so a positive first byte shows the bundled
            // page exists and has content.
            assertTrue(page.read() > 0);
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client's callbacks are invoked directly: the latest dialog is shown when loading
        // starts and dismissed when it finishes.
        client.onPageStarted(web, "file:///android_asset/index.html", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, "file:///android_asset/index.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
