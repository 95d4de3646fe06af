/*
 * Checks that the accessibility service registers itself in ServiceHolder when it connects, sends
 * each tap as a gesture, and leaves the holder empty after unbind or destroy, so taps from other
 * services then go nowhere.
 */
package com.ixdemex.autotap.autoclicker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AutoClickServiceTest {
    @Test
    public void connectedServiceTapsWithGesturesUntilUnboundOrDestroyed() {
        ServiceController<AutoClickService> controller = Robolectric.buildService(AutoClickService.class).create();
        // The holder returns the connected instance, not the one created but never connected.
        AutoClickService service = MyProClickServiceTest.connectAccessibility();
        assertEquals(service, ServiceHolder.getService());

        service.tap(5, 7);
        assertEquals("5,7", MyProClickServiceTest.taps(service));
        // Each tap is a single stroke lasting 10 ms.
        assertEquals(10L, shadowOf(service).getGesturesDispatched().get(0).description().getStroke(0).getDuration());

        service.onUnbind(new Intent());
        assertNull(ServiceHolder.getService());
        // With the holder empty, the floating service's tap sends no gesture, so the recorded taps
        // stay at one.
        new FloatingClickService().tapViewCenter(new View(RuntimeEnvironment.getApplication()));
        assertEquals("5,7", MyProClickServiceTest.taps(service));

        service = controller.get();
        service.onServiceConnected();
        controller.destroy();
        assertNull(ServiceHolder.getService());
    }
}
