package br.com.torrilia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import channel.MethodCall;
import channel.ResultReply;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchWiresChannels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(AppUtils.doorManager, activity.callController);
        assertNotNull(activity.callHandle);
        List<Object> replies = new ArrayList<>();
        activity.channel(activity.commandsChannel).send(new MethodCall("isSipRegistered", null), new ResultReply() {
            public void success(Object r) { replies.add(r); }
            public void notImplemented() { replies.add("none"); }
        });
        assertEquals(Boolean.FALSE, replies.get(0));
    }
}
