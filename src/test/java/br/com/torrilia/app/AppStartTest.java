/*
 * Checks that launching the main activity wires up the shared SIP manager, the platform channels
 * and the video view factory.
 */
package br.com.torrilia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Starts each test from a fresh Dart helper state.
        Dart.reset();
    }

    /** The app's start: the shared manager bound to the activity, channels answered, events out. */
    @Test
    public void launchWiresChannelsAndViewFactory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(AppUtils.doorManager, activity.callController);
        assertSame(activity, AppUtils.activeInbox);
        // Before any connect, the manager reports itself unregistered and the VoIP token is empty.
        assertEquals(Boolean.FALSE, Dart.command(activity, "isSipRegistered", null));
        assertEquals("", Dart.command(activity, "getVoipToken", null));
        assertEquals(Boolean.FALSE, Dart.call(activity, activity.permissionsChannel, "isMiui", null));
        assertTrue(activity.viewFactories.containsKey("br.com.torrilia.app/sip_video"));
        // Calling onRegistered directly should send a "registered" event as the first one Dart
        // receives.
        activity.onRegistered();
        assertEquals("registered", Dart.eventTypes(activity).get(0));
    }
}
