/*
 * Tests the background notification service under Robolectric. setUp starts a MockWebServer and
 * points SystemSetting's background URL at it, and each test queues JSON replies for the service's
 * polling thread to fetch. The test then checks the requests sent, the notifications posted and
 * that the poller ends on shutdown. tearDown clears the URL and resets the character id, so the
 * static state held by Notify and SystemSetting does not carry into the next test.
 */
package com.fendaria.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fendaria.game.hl.MainActivity;
import com.fendaria.system.SystemSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server, request count and
     * reply queue; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemSetting.SetBAckgroundUrl("http://localhost:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        SystemSetting.SetBAckgroundUrl("");
        Notify.SetCharID("0");
        server.shutdown();
    }

    /**
     * Builds the poll reply JSON. sleep is the interval before the next poll, and titleContent is
     * read as title/content pairs, so reply(50, "A", "B") gives
     * {"sleep":50,"messages":[{"title":"A","content":"B"}]} and reply(60000) gives an empty
     * message list. An odd number of strings throws ArrayIndexOutOfBoundsException on the last
     * pair.
     */
    private static String reply(int sleep, String... titleContent) {
        StringBuilder s = new StringBuilder("{\"sleep\":" + sleep + ",\"messages\":[");
        for (int i = 0; i < titleContent.length; i += 2)
            s.append(i == 0 ? "" : ",").append("{\"title\":\"").append(titleContent[i])
                    .append("\",\"content\":\"").append(titleContent[i + 1]).append("\"}");
        return s.append("]}").toString();
    }

    @Test
    public void pollsTheBackendAndPostsEachMessageUntilStopped() throws Exception {
        // The three replies answer three polls in order: two messages, then a reply that fails to
        // parse, then one message with sleep 0.
        server.enqueue(new MockResponse().setBody(reply(50, "Gift", "Come back", "Boss", "Soon")));
        // No "sleep": logged, nothing posted, the next poll follows after the last interval.
        server.enqueue(new MockResponse().setBody("{\"messages\":[{\"title\":\"X\",\"content\":\"Y\"}]}"));
        server.enqueue(new MockResponse().setBody(reply(0, "Arena", "Opens")));

        Notify.SetCharID("42");
        Notify.StartNotifySvr(activity);
        // StartNotifySvr only asks for the service; Robolectric records the intent instead of
        // running it, so the test builds and starts the service itself from that same intent.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertNotNull("declared in the manifest", activity.getPackageManager().resolveService(started, 0));
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

        for (int i = 0; i < 3; i++) {
            // takeRequest waits up to 5 s for each poll, so the loop proves three POSTs, each with
            // the form body set by SetCharID above.
            RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("POST", r.getMethod());
            assertEquals("/Api/GetAndroidNotify", r.getPath());
            assertEquals("charid=42", r.getBody().readUtf8());
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted from the poller thread, so the test waits up to 5 s for all
        // three instead of asserting at once.
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(nm).size() < 3 && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        // A zero sleep falls back to 10 s: no further poll comes soon.
        Thread.sleep(300);
        // Had the sleep-0 reply been taken literally, a fourth poll would have arrived within the
        // 300 ms just waited.
        assertEquals(3, server.getRequestCount());
        assertTrue(ShadowLog.getLogsForTag("UnitySvr").stream()
                .anyMatch(l -> l.msg.startsWith("Parse notification failed")));

        String[][] expected = {{"Gift", "Come back"}, {"Boss", "Soon"}, {"Arena", "Opens"}};
        assertEquals(3, shadowOf(nm).size());
        for (int i = 0; i < 3; i++) {
            // Ids are expected to start at 1000 and rise by one per posted message across polls,
            // so the reply that failed to parse in between used no id.
            Notification n = shadowOf(nm).getNotification(1000 + i);
            assertEquals(expected[i][0], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(expected[i][1], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull("on a registered channel", nm.getNotificationChannel(n.getChannelId()));
            assertNotNull("with a small icon", n.getSmallIcon());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        // A 60 s interval means the poller is waiting, not requesting, when the service is stopped
        // below.
        server.enqueue(new MockResponse().setBody(reply(60000)));
        service.startCommand(0, 2);  // started again: one poller goes on
        server.takeRequest(5, TimeUnit.SECONDS);
        List<Thread> pollers = new ArrayList<>();
        // Finds the pollers among all live threads by their class.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof NotificationService.MessageThread)
                pollers.add(t);
        assertFalse(pollers.isEmpty());
        Notify.StopNotifySvr(activity);
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Each poller must have ended within 2 s of destroy, although its last interval was 60 s.
        for (Thread poller : pollers) {
            poller.join(2000);
            assertFalse(poller.isAlive());
        }
    }

    @Test
    public void sendsNothingWithoutUrlOrCharacter() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // CheckMsg is called directly twice: first with the URL set but the character id as left
        // by tearDown or at its start value, then with a character id but an empty URL. Neither
        // call may reach the server.
        service.CheckMsg();
        Notify.SetCharID("42");
        SystemSetting.SetBAckgroundUrl("");
        service.CheckMsg();
        assertEquals(0, server.getRequestCount());
    }
}
