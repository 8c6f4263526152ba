/*
 * Taps the Home screen's buttons on a main activity built before each test, and follows what they
 * start: feed screens for news, calendar and sermons, share and mail intents, dialogs, and the
 * directions map. Feed checks build the started activity from the captured intent and wait for its
 * list or grid to fill, because the load finishes after setup returns. Tests that change the
 * default locale or time zone restore it in a finally block, so a failing wait cannot leak the
 * setting into later tests. RSS serves news, sermons and the parser checks, and ROUTE the
 * directions.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.torlenix.netlib.controllers.RSSFeedHandler;
import app.torlenix.netlib.models.RSSParser;
import app.torlenix.netlib.providers.ProviderManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

/**
 * The Home screen's buttons, tapped as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Three items out of date order, so the newest-first sort shows: the second item must come
     * first and the first item last. Each has a link, a description and an MP3 enclosure whose url
     * attribute the handler check reads.
     */
    static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
            + "<item><title>Older</title><link>http://congregation.example/n/1</link><description>First text</description>"
            + "<pubDate>Sun, 06 Dec 2026 10:00:00 +0000</pubDate><enclosure url=\"http://congregation.example/a/1.mp3\"/></item>"
            + "<item><title>Newest</title><link>http://congregation.example/n/3</link><description>Third text</description>"
            + "<pubDate>Sun, 20 Dec 2026 10:00:00 +0000</pubDate><enclosure url=\"http://congregation.example/a/3.mp3\"/></item>"
            + "<item><title>Middle</title><link>http://congregation.example/n/2</link><description>Second text</description>"
            + "<pubDate>Sun, 13 Dec 2026 10:00:00 +0000</pubDate><enclosure url=\"http://congregation.example/a/2.mp3\"/></item>"
            + "</channel></rss>";

    TestHosts hosts;
    MainActivity main;

    @Before
    public void start() throws Exception {
        hosts = new TestHosts();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        hosts.close();
    }

    /**
     * Clicks a button, runs main-thread work so any dialog or start has happened, and returns the
     * next started activity, which is null when the button only opened a dialog.
     */
    private Intent tap(int button) {
        main.findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private String rowTitle(ListView list, int row) {
        // Builds a fresh row view for the position from the adapter and reads its title.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.itemTitle)).getText().toString();
    }

    private BaseItemActivity feedScreen(Intent intent, int items) throws Exception {
        // Starts the feed screen from the captured intent and waits until its list holds the
        // expected number of rows.
        final BaseItemActivity screen = Robolectric.buildActivity(BaseItemActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.feedList);
        TestHosts.waitUntil(() -> list.getAdapter().getCount() == items);
        return screen;
    }

    @Test
    public void newsListsItemsNewestFirstAndOpensTheirText() throws Exception {
        // an item field holding fields of its own is passed over, not the items after it
        hosts.answer("/news.rss", RSS.replace("<title>Older</title>", "<title>Older</title><group><part>x</part></group>"));
        Intent intent = tap(R.id.mainNews);
        assertEquals(BaseItemActivity.class.getName(), intent.getComponent().getClassName());

        // the feed's English dates are read on a phone set to another language
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        BaseItemActivity screen;
        try {
            // The wait runs inside the try so the locale is restored even if it fails.
            screen = feedScreen(intent, 3);
        } finally {
            Locale.setDefault(locale);
        }
        ListView list = (ListView) screen.findViewById(R.id.feedList);
        assertEquals("Newest", rowTitle(list, 0));
        assertEquals("Middle", rowTitle(list, 1));
        assertEquals("Older", rowTitle(list, 2));
        View row = list.getAdapter().getView(0, null, list);
        // The row's description starts with the item's pubDate as short month, day and year.
        assertTrue(((TextView) row.findViewById(R.id.itemDesc)).getText().toString().startsWith("Dec 20, 2026"));

        row.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The opened WebActivity gets the item's description as its content.
        assertEquals("Third text", web.getStringExtra("content"));

        // the channel's own title, and the enclosure's address in the SAX handler
        assertEquals("News", new RSSParser().parse(new StringReader(RSS)).channelInfo.get("title"));
        // The same feed through the SAX handler directly; items.get(0) is the first item in
        // document order, so its enclosure is the first one in RSS.
        RSSFeedHandler handler = new RSSFeedHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(RSS)), handler);
        assertEquals("http://congregation.example/a/1.mp3", handler.getRSSObject().items.get(0).get("enclosure"));
    }

    @Test
    public void newsStoredByAnOlderVersionIsUpgradedAndKept() throws Exception {
        // a version 2 database: no media or extra columns, and dates as text
        File path = RuntimeEnvironment.getApplication().getDatabasePath("feed.database");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE feed (_id INTEGER PRIMARY KEY, feedname INT, guid VARCHAR, title VARCHAR, link VARCHAR, "
                + "description VARCHAR, pubDate DATETIME, author VARCHAR, creator VARCHAR, comments VARCHAR, category VARCHAR, "
                + "content VARCHAR, commentRss VARCHAR, commentCount VARCHAR)");
        old.execSQL("INSERT INTO feed (feedname, title, link, pubDate) VALUES ('news', 'Kept', 'http://congregation.example/n/0', "
                + "'2026-12-01 10:00:00.000')");
        // Stored as version 2 so that opening it at a newer schema version calls for an upgrade.
        old.setVersion(2);
        old.close();

        hosts.answer("/news.rss", RSS);
        // Four rows, the kept row plus the three from the feed, so the upgrade neither dropped the
        // old data nor duplicated anything.
        ListView list = (ListView) feedScreen(tap(R.id.mainNews), 4).findViewById(R.id.feedList);
        assertEquals("Newest", rowTitle(list, 0));
        // The kept pubDate is earlier than every RSS item's, so after the upgrade it must sort
        // last, below the three new rows.
        assertEquals("Kept", rowTitle(list, 3));
    }

    @Test
    public void calendarListsAtomEntries() throws Exception {
        // Two Atom entries with different forms: one has rel alternate, summary and published; the
        // other a plain link, html content and only updated. The rows order them newest first by
        // those times, and content is what the row opens.
        hosts.answer("/calendar.atom", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Calendar</title>"
                + "<entry><id>e1</id><title>Choir practice</title><link rel=\"alternate\" href=\"http://congregation.example/e1\"/>"
                + "<summary>Thursday 7 pm</summary><published>2026-12-10T19:00:00.000Z</published><author><name>Office</name></author></entry>"
                + "<entry><id>e2</id><title>Christmas Eve</title><link href=\"http://congregation.example/e2\"/>"
                + "<content type=\"html\">Candlelight service</content><updated>2026-12-24T18:00:00.000Z</updated></entry></feed>");
        // the entries' UTC times are kept on a phone in another time zone
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        BaseItemActivity screen;
        try {
            screen = feedScreen(tap(R.id.mainCalendar), 2);
        } finally {
            TimeZone.setDefault(zone);
        }
        ListView list = (ListView) screen.findViewById(R.id.feedList);
        assertEquals("Christmas Eve", rowTitle(list, 0));
        assertEquals("Choir practice", rowTitle(list, 1));
        // Reads the stored pubDate through the content provider, as epoch milliseconds, rather
        // than the formatted view.
        Cursor c = screen.getContentResolver().query(ProviderManager.get().getItemsUri(), new String[] { "pubDate" },
                "title=?", new String[] { "Choir practice" }, null);
        assertTrue(c.moveToFirst());
        // 1796929200000 is the Choir entry's published time in UTC milliseconds; a parse in the
        // Chicago default zone would be off by six hours, 21600000 ms.
        assertEquals(1796929200000L, c.getLong(0));
        c.close();

        list.getAdapter().getView(0, null, list).performClick();
        // The entry with only html content opens with that content.
        assertEquals("Candlelight service", shadowOf(screen).getNextStartedActivity().getStringExtra("content"));
    }

    @Test
    public void inviteSharesTheInviteText() {
        // Invite opens a share intent and no dialog; subject and text are the invite string
        // resources.
        Intent intent = tap(R.id.mainInvite);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(main.getString(R.string.inviteTitle), intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.invite), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactFormIsPickedFilledAndSent() {
        tap(R.id.mainContact);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 of the pick list is Visit Request; index 0, clicked next, opens the Prayer
        // Request form.
        assertEquals("Visit Request", pick.getListView().getAdapter().getItem(1));
        shadowOf(pick).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Prayer Request", shadowOf(form).getTitle().toString());
        // Only the first EditText, the name, is filled; the form's other answers stay empty or
        // unchecked.
        EditText name = TestHosts.first(form.getWindow().getDecorView(), EditText.class);
        name.setText("Ann");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("Form Submission", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists each field as label = value on its own line, so the empty request still
        // appears and the unchecked sharing box reads No.
        assertEquals("Name = Ann\nRequest = \nShare with the church = No\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void serviceTimesShowTheSettings() {
        tap(R.id.mainServiceTimes);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The service times come straight from the string resource as the dialog's message.
        assertEquals(main.getString(R.string.serviceTimes), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void sermonsOpenTheAudioGrid() throws Exception {
        hosts.answer("/sermons.rss", RSS);
        Intent intent = tap(R.id.mainSermons);
        // The controller is kept so the activity can be recreated below, as on rotation.
        ActivityController<SpawnActivity> spawning = Robolectric.buildActivity(SpawnActivity.class, intent).setup();
        final GridView grid = (GridView) spawning.get().findViewById(R.id.feedList);
        TestHosts.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Newest first, as in the news list.
        assertEquals("Newest", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemTitle)).getText());

        // turned, the screen shows one grid, not a new one over the restored one
        spawning.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Counts the children of main_content: a second grid added over the restored one would
        // make it two.
        assertEquals(1, ((ViewGroup) spawning.get().findViewById(R.id.main_content)).getChildCount());

        // the Audio tab reads the same feed under its own name
        final GridView audio = (GridView) TestHosts.selectTab(main, "Audio").getView().findViewById(R.id.feedList);
        // Waits for the tab's own grid; its adapter can be null until the load finishes.
        TestHosts.waitUntil(() -> audio.getAdapter() != null && audio.getAdapter().getCount() == 3);
    }

    /**
     * A route of two steps whose bounds, step end points, distances and HTML instructions feed the
     * assertions in directionsDrawTheRouteFromTheUsersLocation.
     */
    static final String ROUTE = "{\"status\":\"OK\",\"routes\":[{\"bounds\":{\"northeast\":{\"lat\":43.3,\"lng\":-120.2},"
            + "\"southwest\":{\"lat\":38.5,\"lng\":-126.5}},\"legs\":[{\"steps\":["
            + "{\"distance\":{\"text\":\"300 mi\",\"value\":480000},\"duration\":{\"text\":\"5 hours\",\"value\":18000},"
            + "\"start_location\":{\"lat\":38.5,\"lng\":-120.2},\"end_location\":{\"lat\":43.252,\"lng\":-126.453},"
            + "\"html_instructions\":\"Head <b>north</b>\",\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}},"
            + "{\"distance\":{\"text\":\"1 mi\",\"value\":1600},\"duration\":{\"text\":\"2 mins\",\"value\":120},"
            + "\"start_location\":{\"lat\":43.252,\"lng\":-126.453},\"end_location\":{\"lat\":43.3,\"lng\":-126.5},"
            + "\"html_instructions\":\"Arrive\",\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]}]}";

    private DirectionsActivity directions() {
        Intent intent = tap(R.id.mainDirections);
        // Checks that the button starts DirectionsActivity, then builds that activity from the
        // same intent.
        assertEquals(DirectionsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DirectionsActivity.class, intent).setup().get();
    }

    private GoogleMap map(DirectionsActivity screen) {
        // The map lives in a SupportMapFragment placed in main_content.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main_content)).getMap();
    }

    @Test
    public void directionsDrawTheRouteFromTheUsersLocation() throws Exception {
        hosts.answer("/maps/api/directions/json", ROUTE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.5);
        here.setLongitude(-120.2);
        // A GPS fix equal to the route's first start_location becomes the request's origin.
        slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        DirectionsActivity screen = directions();
        final ListView steps = (ListView) screen.findViewById(R.id.feedList);
        TestHosts.waitUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 2);

        // The origin is the last known fix, with the comma URL-encoded as %2C.
        assertTrue(hosts.find("/maps/api/directions/json").line.contains("origin=38.5%2C-120.2"));
        GoogleMap map = map(screen);
        // Marker 0 is the user's position and marker 1 the church's address.
        assertEquals(main.getString(R.string.yourLocation), map.getMarkers().get(0).getTitle());
        assertEquals(main.getString(R.string.locationAddress), map.getMarkers().get(1).getTitle());
        assertEquals(8, map.getPolylines().get(0).getPoints().size());
        // Point 3 carries the first step's end_location from ROUTE, and the camera's southwest
        // longitude below matches the route's southwest bound.
        assertEquals(43.252, map.getPolylines().get(0).getPoints().get(3).latitude, 1e-9);
        assertEquals(-126.453, map.getPolylines().get(0).getPoints().get(3).longitude, 1e-9);
        assertEquals(-126.5, map.getCameraBounds().southwest.longitude, 1e-9);
        View step = steps.getAdapter().getView(0, null, steps);
        // The step text has its HTML tags removed.
        assertEquals("Head north", ((TextView) step.findViewById(R.id.dirInstructions)).getText().toString());
        assertEquals("300 mi", ((TextView) step.findViewById(R.id.dirDistance)).getText().toString());

        // the same route again comes from the cache
        int fetched = hosts.requests.size();
        final ListView again = (ListView) directions().findViewById(R.id.feedList);
        TestHosts.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        // No request was added while the second screen loaded the same two steps.
        assertEquals(fetched, hosts.requests.size());
    }

    @Test
    public void directionsWithoutTheUsersLocationMarkTheChurch() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off there is no fix at all.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        GoogleMap map = map(directions());
        assertEquals(main.getString(R.string.yourLocationNotAvail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, map.getMarkers().size());
        // The single marker sits at the church's latitude, and the camera still gets a target
        // without a route.
        assertEquals(39.799, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertNotNull(map.getCameraTarget());
        // No directions request is sent when the user's position is unknown.
        assertEquals(0, hosts.requests.size());
    }
}
