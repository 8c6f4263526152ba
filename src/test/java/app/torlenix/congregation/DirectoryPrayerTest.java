/*
 * Drives the Members and Prayers tabs of a freshly built main activity against canned feeds, and
 * checks what each screen shows, opens or posts. The directory tests cover the authenticated
 * download, the password lock on the list, and the entry screen's call, text and directions
 * actions. The directions case uses a Geocoder shadow whose answer each test sets through a static
 * list. Each test gets a new TestHosts in start and closes it in stop, and openTab replaces main,
 * so assertions read from the last screen opened.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The directory and the prayer requests, from their tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DirectoryPrayerTest.NamedGeocoder.class)
public class DirectoryPrayerTest {
    /** Robolectric's Geocoder shadow, given answers for place names. */
    @Implements(Geocoder.class)
    public static class NamedGeocoder {
        /**
         * Static so a test can set it without reaching the shadow instance; it outlives a test,
         * which is why start resets it to empty.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available whatever the test host has, so code that checks
            // isPresent goes on to getFromLocationName.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Ignores the name and the limit; every lookup returns whatever list the test last put
            // in found.
            return found;
        }
    }

    /**
     * Two members: the first fills every field, including a HerCell value of only dashes and
     * spaces that the entry must not show; the second has just a phone number.
     */
    static final String DIRECTORY = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Members</title>"
            + "<item><title>Ann Lee</title><address>12 Oak Street</address><phone>217-555-0199</phone>"
            + "<cell>217-555-0142</cell><HerCell>-   -</HerCell><children>Sam, Ruth</children></item>"
            + "<item><title>Bob Ray</title><phone>217-555-0177</phone></item></channel></rss>";

    TestHosts hosts;
    MainActivity main;

    @Before
    public void start() throws Exception {
        hosts = new TestHosts();
        NamedGeocoder.found = Collections.emptyList();
    }

    @After
    public void stop() {
        hosts.close();
    }

    /**
     * Builds a new main activity on each call and keeps it in main for the strings and started
     * activities the assertions read.
     */
    private View openTab(String title) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return TestHosts.selectTab(main, title).getView();
    }

    /**
     * The lock button asks for the password in a dialog, which answerLatestDialog then answers
     * with the given text.
     */
    private void unlock(View tab, String password) {
        tab.findViewById(R.id.lockDirectory).performClick();
        TestHosts.answerLatestDialog(password);
    }

    @Test
    public void directoryDownloadsWithCredentialsAndUnlocksWithThePassword() throws Exception {
        hosts.answer("/directory.rss", DIRECTORY);
        View tab = openTab("Members");
        final ListView list = (ListView) tab.findViewById(R.id.feedList);
        // Waits for the background download; both members must be in the adapter even while the
        // list itself stays hidden.
        TestHosts.waitUntil(() -> list.getAdapter().getCount() == 2);
        // The download carries HTTP Basic credentials, Base64 of user:password, with user member
        // and the same password that later unlocks the list.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("member:psalm23".getBytes()),
                hosts.find("directory.rss").headers.get("Authorization").get(0));
        assertEquals(View.GONE, list.getVisibility());

        // A wrong password only shows the bad-password toast and leaves the list hidden.
        unlock(tab, "guess");
        assertEquals(main.getString(R.string.badUnlockPassword), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());

        unlock(tab, "psalm23");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Once unlocked, the same button's label becomes the lock text, and pressing it again at
        // the end hides the list.
        assertEquals(main.getString(R.string.lock), ((TextView) tab.findViewById(R.id.lockDirectory)).getText().toString());

        View ann = list.getAdapter().getView(0, null, list);
        assertEquals("Ann Lee", ((TextView) ann.findViewById(R.id.itemTitle)).getText().toString());
        ann.performClick();
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals("12 Oak Street", entry.getStringExtra("address"));
        assertEquals("217-555-0142", entry.getStringExtra("cell"));
        assertEquals("Sam, Ruth", entry.getStringExtra("children"));
        // The dashes-and-spaces HerCell value is dropped before the intent is built, so the entry
        // screen hides both HerCell views below.
        assertTrue(!entry.hasExtra("herCell"));

        DirectoryEntryActivity screen = Robolectric.buildActivity(DirectoryEntryActivity.class, entry).setup().get();
        assertEquals("Ann Lee", ((TextView) screen.findViewById(R.id.dirName)).getText().toString());
        // The children line is the label resource, one space, then the field's text.
        assertEquals(main.getString(R.string.childrenLabel) + " Sam, Ruth", ((TextView) screen.findViewById(R.id.dirChildren)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.dirHerCell).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dirHerCellSMS).getVisibility());

        tab.findViewById(R.id.lockDirectory).performClick();
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void directoryEntryCallsTextsAndGivesDirections() throws Exception {
        // Built directly rather than from the list, with only the extras the entry screen reads
        // for calling, texting and the address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryEntryActivity.class)
                .putExtra("name", "Ann Lee").putExtra("address", "12 Oak Street")
                .putExtra("phone", "217-555-0199").putExtra("cell", "217-555-0142");
        DirectoryEntryActivity screen = Robolectric.buildActivity(DirectoryEntryActivity.class, intent).setup().get();

        screen.findViewById(R.id.dirPhone).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone tap places a call at once, ACTION_CALL rather than a dialer, to a tel: URI of
        // the number as given, dashes kept.
        assertEquals("tel:217-555-0199", call.getDataString());
        screen.findViewById(R.id.dirCellSMS).performClick();
        assertEquals("smsto:217-555-0142", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.dirAddress).performClick();
        // With found still empty the lookup yields no place, so the screen shows the
        // address-not-available toast instead of opening directions.
        assertEquals(screen.getString(R.string.addrNotAvail), ShadowToast.getTextOfLatestToast());

        Address oak = new Address(Locale.US);
        oak.setLatitude(39.8);
        oak.setLongitude(-89.65);
        NamedGeocoder.found = Collections.singletonList(oak);
        screen.findViewById(R.id.dirAddress).performClick();
        // Each poll taps again and takes the next started activity, so the loop ends once any
        // tap's lookup has delivered the place in found; the intent must name DirectionsActivity
        // and carry its latitude and the address text.
        TestHosts.waitUntil(() -> {
            screen.findViewById(R.id.dirAddress).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && DirectionsActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getDoubleExtra("lat", 0) == 39.8 && "12 Oak Street".equals(next.getStringExtra("address"));
        });
    }

    /**
     * Three requests out of date order: one named, not anonymous and with a location, one
     * anonymous with only a first name, and one with no name, description or anonymous field.
     */
    static final String PRAYERS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Prayers</title>"
            + "<item><title>Healing for my mother</title><description>She is in hospital</description>"
            + "<date>2026-12-15 10:00:00</date><first_name>Ann</first_name><last_name>Lee</last_name><anonymous>No</anonymous><location>Springfield</location></item>"
            + "<item><title>A new job</title><description>Interviews this week</description>"
            + "<date>2026-12-16 09:00:00</date><first_name>Bob</first_name><anonymous>Yes</anonymous></item>"
            + "<item><title>Safe travel</title><date>2026-12-14 08:00:00</date></item></channel></rss>";

    @Test
    public void prayerListOpensARequestsText() throws Exception {
        hosts.answer("/prayers.rss", PRAYERS);
        final ListView list = (ListView) openTab("Prayers").findViewById(R.id.feedList);
        // Rows are listed newest date first, so the feed's second request is row 0, its first is
        // row 1 and its last is row 2.
        TestHosts.waitUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Healing for my mother", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        row.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // A request not marked anonymous opens in WebActivity with first and last name after
        // Requested by, followed by its description.
        assertTrue(web.getStringExtra("content").contains("Requested by: Ann Lee"));
        assertTrue(web.getStringExtra("content").contains("She is in hospital"));

        // a request that doesn't say whether it is anonymous opens as one
        list.getAdapter().getView(2, null, list).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("content").contains("Requested by: Anonymous"));
    }

    @Test
    public void sendRequestPostsTheFormAndSaysItWasSent() throws Exception {
        hosts.answer("/prayers/submit", "OK");
        // Opens the request form; idling the main looper lets the dialog be shown before it is
        // read.
        openTab("Prayers").findViewById(R.id.sendRequest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.firstName)).setText("Ann");
        ((EditText) dialog.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) dialog.findViewById(R.id.location)).setText("Springfield");
        ((EditText) dialog.findViewById(R.id.title)).setText("Peace & rest for Ann");
        ((EditText) dialog.findViewById(R.id.description)).setText("For my mother");
        // Clicking the anonymous control turns it on, which the body must send as anon=Yes.
        dialog.findViewById(R.id.anonymous).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The post finishes after the click returns, so the test waits for the success toast
        // before reading what the host received.
        TestHosts.waitUntil(() -> "Request sent".equals(ShadowToast.getTextOfLatestToast()));
        String body = hosts.find("POST http://congregation.example/prayers/submit").body;
        // Each field is matched with its trailing ampersand, so a longer value would fail; the
        // title is form-encoded, spaces to plus and the ampersand to %26, and pubDate is matched
        // by name only because the test does not fix its value.
        for (String field : new String[] { "firstName=Ann&", "lastName=Lee&", "request=Peace+%26+rest+for+Ann&", "loc=Springfield&",
                "anon=Yes&", "des=For+my+mother&", "pubDate=" }) {
            assertTrue(body, body.contains(field));
        }
    }
}
