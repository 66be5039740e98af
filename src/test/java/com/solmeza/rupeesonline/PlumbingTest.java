/*
 * Runs under Robolectric, so the app's helpers get a real Android Context without a device, and
 * checks one rule per test. The request tests call GetServices.RestCallAsync against a FakeServer,
 * or against no server at all. Recorder captures the ServiceEvents callbacks, and waitFor polls
 * until the later ones arrive after RestCallAsync returns. The filter test hands one campaign list
 * to both list adaptors, and the preferences test writes through UserPrefs, resets, and reads back
 * the defaults.
 */
package com.solmeza.rupeesonline;

import static com.solmeza.rupeesonline.FakeServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solmeza.rupeesonline.adaptors.CampaignListAdaptor;
import com.solmeza.rupeesonline.adaptors.TransactionListAdaptor;
import com.solmeza.rupeesonline.model.Campaign;
import com.solmeza.rupeesonline.utils.UserPrefs;
import com.solmeza.rupeesonline.utils.Utils;
import com.solmeza.rupeesonline.web.GetServices;
import com.solmeza.rupeesonline.web.ServiceEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules every screen rests on: checks, dates, requests, filters and preferences. */
@RunWith(RobolectricTestRunner.class)
public class PlumbingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the callbacks of one request in order. */
    private static class Recorder implements ServiceEvents {
        /**
         * Synchronized because callbacks may be added off the test thread while waitFor reads the
         * list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public void StartedRequest() { calls.add("started"); }
        /**
         * Keeps the method name and the raw answer, so a whole run can be compared as one string.
         */
        public void Finished(String methodName, Object Data) { calls.add("finished " + methodName + " " + Data); }
        public void FinishedWithException(Exception ex) { calls.add("failed"); }
        public void EndedRequest() { calls.add("ended"); }
    }

    @Test
    public void emailCheckAndDateFormat() {
        assertTrue(Utils.isValidEmail("ann@example.com"));
        assertFalse(Utils.isValidEmail("ann@"));
        assertFalse(Utils.isValidEmail("ann example.com"));
        // A year-month-day 24-hour timestamp becomes day, short month, year and 12-hour time, so
        // 14:30 reads 02:30 PM; text that does not parse comes back unchanged.
        assertEquals("05 Mar 2026, 02:30 PM", Utils.getDateTime("2026-03-05 14:30:00"));
        assertEquals("yesterday", Utils.getDateTime("yesterday"));
    }

    @Test
    public void aRequestPostsItsFieldsAsAFormAndCallsBackInOrder() throws Exception {
        FakeServer server = new FakeServer().answer("Echo", "[{\"ok\":\"1\"}]");
        try {
            Recorder recorder = new Recorder();
            Map<String, String> params = new LinkedHashMap<>();
            // An ampersand, an equals sign, a plus and a space would break an unencoded form body,
            // so matching the server's decoded form against params proves the encoding
            // round-trips.
            params.put("name", "Ann & Bob");
            params.put("note", "a=b c+d");
            new GetServices(recorder, context).RestCallAsync("Echo", params);
            // Checked before any wait: StartedRequest must already have run when RestCallAsync
            // returns.
            assertEquals("started", recorder.calls.get(0));
            assertEquals(params, server.form("Echo"));
            waitFor(() -> recorder.calls.size() == 3);
            // Ended must come before finished; changing that order in GetServices fails here.
            assertEquals("[started, ended, finished Echo [{\"ok\":\"1\"}]]", recorder.calls.toString());
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down.
            server.stop();
        }
    }

    @Test
    public void aRequestWithNothingListeningEndsWithTheException() throws Exception {
        Recorder recorder = new Recorder();
        // No FakeServer is started, so the connection fails; the request must still report started
        // and ended, with failed in place of finished.
        new GetServices(recorder, context).RestCallAsync("LoginJson", Collections.singletonMap("uname", "a"));
        waitFor(() -> recorder.calls.size() == 3);
        assertEquals("[started, ended, failed]", recorder.calls.toString());
    }

    @Test
    public void bothAdaptorsFilterCampaignsByNameIgnoringCase() {
        ArrayList<Campaign> campaigns = new ArrayList<>();
        for (String name : new String[]{"Shop Sale", "Travel", "BIG SALE"}) {
            Campaign campaign = new Campaign();
            campaign.setCampaign_name(name);
            campaigns.add(campaign);
        }
        // "sale" matches "Shop Sale" and "BIG SALE" but not "Travel", and hits keep their input
        // order, so the second is "BIG SALE".
        List<Campaign> found = new CampaignListAdaptor(context, campaigns).performFiltering(campaigns, "sale");
        assertEquals(2, found.size());
        assertEquals("BIG SALE", found.get(1).getCampaign_name());
        assertEquals(3, new CampaignListAdaptor(context, campaigns).performFiltering(campaigns, "").size());
        // This adaptor is built on an empty list but filters the list it is handed, and "TRAV"
        // matches "Travel" ignoring case.
        found = new TransactionListAdaptor(context, new ArrayList<>()).performFiltering(campaigns, "TRAV");
        assertEquals(1, found.size());
        assertEquals("Travel", found.get(0).getCampaign_name());
    }

    @Test
    public void preferencesKeepValuesAndNotificationsUntilReset() {
        UserPrefs.setPrefs(context, "user", "{}");
        UserPrefs.setMenuItemPrefs(context, "menu", 3);
        UserPrefs prefs = new UserPrefs();
        prefs.addNotification("first");
        prefs.addNotification("second");
        // Notifications come back joined with "|" in the order they were added.
        assertEquals("{} 3 first|second", UserPrefs.getPrefs(context, "user") + " "
                + UserPrefs.getMenuItemPrefs(context, "menu") + " " + prefs.getNotifications());
        UserPrefs.resetPrefs(context);
        // After resetPrefs, a string reads as empty, a menu item as 0 and the notifications as
        // null, even through the UserPrefs instance made before the reset.
        assertEquals("", UserPrefs.getPrefs(context, "user"));
        assertEquals(0, UserPrefs.getMenuItemPrefs(context, "menu"));
        assertEquals(null, prefs.getNotifications());
    }
}
