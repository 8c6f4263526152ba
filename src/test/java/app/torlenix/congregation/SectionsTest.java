/*
 * Opens each section of the app under Robolectric the way a user reaches it: a tab, a drawer
 * entry, or a button on the buttons tab, which starts SpawnActivity hosting the section's
 * fragment. Network sections are served canned answers from TestHosts and waited on with waitUntil
 * or finishTasks. The requests that hosts records are then read back to check what was sent, such
 * as the XML-RPC body of a post and the weather query. Most tests build a fresh MainActivity and
 * keep it in main so that started intents and toasts can be read from it.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.CongregationSettings;
import app.torlenix.congregation.fragments.DirectoryFeedFragment;
import app.torlenix.congregation.fragments.EmailListFragment;
import app.torlenix.congregation.fragments.FeedFragment;
import app.torlenix.congregation.fragments.HomeFragment;
import app.torlenix.congregation.fragments.PagerFragment;
import app.torlenix.congregation.fragments.WebFragment;
import app.torlenix.netlib.models.XmlRpcResponseObject;
import app.torlenix.netlib.models.XmlRpcResponseParser;
import app.torlenix.utils.WorldWeatherFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;

/**
 * Every section opened as a user opens it: its tab, a drawer entry, or a button of the buttons tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    /**
     * Five daily entries in the JSON shape the weather section reads; only the first carries a
     * description. assertForecast checks the first and fifth entries.
     */
    static final String WEATHER = "{\"data\":{\"weather\":["
            + "{\"date\":\"2026-12-21\",\"tempMaxF\":\"41\",\"tempMinF\":\"28\",\"weatherCode\":\"113\",\"weatherDesc\":[{\"value\":\"Sunny\"}]},"
            + "{\"date\":\"2026-12-22\",\"tempMaxF\":\"38\",\"tempMinF\":\"25\",\"weatherCode\":\"116\"},"
            + "{\"date\":\"2026-12-23\",\"tempMaxF\":\"35\",\"tempMinF\":\"20\",\"weatherCode\":\"293\"},"
            + "{\"date\":\"2026-12-24\",\"tempMaxF\":\"33\",\"tempMinF\":\"19\",\"weatherCode\":\"200\"},"
            + "{\"date\":\"2026-12-25\",\"tempMaxF\":\"30\",\"tempMinF\":\"15\",\"weatherCode\":\"999\"}]}}";

    TestHosts hosts;
    MainActivity main;

    @Before
    public void start() throws Exception {
        hosts = new TestHosts();
    }

    @After
    public void stop() {
        hosts.close();
    }

    /**
     * Builds and sets up a new MainActivity, replacing main, then selects the tab with the given
     * title.
     */
    private Fragment openTab(String title) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return TestHosts.selectTab(main, title);
    }

    /**
     * The adapter can still be null while the feed is loading, so both conditions are polled.
     */
    private static void waitForRows(final ListView list, final int rows) throws Exception {
        TestHosts.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    @Test
    public void feedTabListsTheFeedsItemsOnceAndOpensThem() throws Exception {
        // a blog's posts have no enclosure
        hosts.answer("/blog.rss", HomeScreenTest.RSS.replaceAll("<enclosure[^>]*>", ""));
        // The tab fetches the blog feed and lists its three posts.
        Fragment feed = openTab("Blog");
        waitForRows((ListView) feed.getView().findViewById(R.id.feedList), 3);

        // coming back lists the stored posts and downloads the feed again
        TestHosts.selectTab(main, "About");
        ListView list = (ListView) TestHosts.selectTab(main, "Blog").getView().findViewById(R.id.feedList);
        // Lets the repeated download finish; the count staying at 3 shows the stored posts are not
        // listed twice.
        TestHosts.finishTasks();
        assertEquals(3, list.getAdapter().getCount());
        // Clicking the first row starts an activity that gets the post text in the "content"
        // extra.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("Third text", shadowOf(main).getNextStartedActivity().getStringExtra("content"));
    }

    @Test
    public void webTabLoadsThePageOrSaysThereIsNoNetwork() {
        // The About tab loads its configured page into the WebView.
        WebView web = (WebView) openTab("About").getView().findViewById(R.id.webView);
        assertEquals("http://congregation.example/about.html", shadowOf(web).getLastLoadedUrl());

        // the network controller keeps the first screen's context
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The second MainActivity is built with no active network, so opening the tab asks for
        // dialog id 100 instead of loading.
        openTab("About");
        assertEquals(100, (int) shadowOf(main).getLastShownDialogId());
        // Robolectric's showDialog skips onCreateDialog(int, Bundle); this is the dialog Android shows
        android.app.AlertDialog dialog = (android.app.AlertDialog) main.onCreateDialog(100, null);
        dialog.show();
        assertEquals(main.getString(R.string.noNetworkTitle), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void pdfTabLoadsTheViewerAndOpensTheDocumentElsewhere() {
        // The PDF tab loads the document through a viewer address, with the document's own address
        // encoded as its url parameter.
        Fragment pdf = openTab("Bulletin");
        WebView web = (WebView) pdf.getView().findViewById(R.id.webView);
        assertEquals("https://drive.google.com/viewer?url=http%3A%2F%2Fcongregation.example%2Fbulletin.pdf",
                shadowOf(web).getLastLoadedUrl());

        // Menu item 100 hands the document to another app as an ACTION_VIEW intent with the PDF
        // MIME type.
        pdf.onOptionsItemSelected(new RoboMenuItem(100));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://congregation.example/bulletin.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
    }

    /**
     * Fills the four post fields and clicks the given button, either the draft button or the post
     * button.
     */
    private void post(View form, String title, String content, String user, String password, int button) {
        ((EditText) form.findViewById(R.id.wpTitle)).setText(title);
        ((EditText) form.findViewById(R.id.wpContent)).setText(content);
        ((EditText) form.findViewById(R.id.wpUser)).setText(user);
        ((EditText) form.findViewById(R.id.wpPassword)).setText(password);
        form.findViewById(button).performClick();
    }

    @Test
    public void wordPressSendsPostsAndShowsTheOutcome() throws Exception {
        // A success response carrying the new post id.
        hosts.answer("/xmlrpc.php", "<?xml version=\"1.0\"?><methodResponse><params><param><value><string>42</string>"
                + "</value></param></params></methodResponse>");
        View form = openTab("Write").getView();
        // The draft button sends wp.newPost with the user and password as consecutive string
        // parameters and post_status set to draft.
        post(form, "Advent", "Light the candles", "editor", "secret", R.id.wpDraft);
        TestHosts.waitUntil(() -> main.getString(R.string.wpUploadSuccess).equals(ShadowToast.getTextOfLatestToast()));
        String body = hosts.find("POST http://congregation.example/xmlrpc.php").body;
        assertTrue(body.contains("<methodName>wp.newPost</methodName>"));
        assertTrue(body.contains("<string>editor</string></value></param><param><value><string>secret</string>"));
        assertTrue(body.contains("<name>post_status</name><value><string>draft</string>"));

        // A fault response; the failure toast appends its faultString on a new line.
        hosts.answer("/xmlrpc.php", "<?xml version=\"1.0\"?><methodResponse><fault><value><struct><member><name>faultCode</name>"
                + "<value><int>403</int></value></member><member><name>faultString</name><value><string>Incorrect password.</string>"
                + "</value></member></struct></value></fault></methodResponse>");
        post(form, "Advent", "Light the candles", "editor", "wrong", R.id.wpPost);
        TestHosts.waitUntil(() -> (main.getString(R.string.wpUploadFail) + "\nIncorrect password.").equals(ShadowToast.getTextOfLatestToast()));

        // markup and ampersands in the post and the password go as text
        int before = hosts.requests.size();
        post(form, "Bread & <b>wine</b>", "Light the candles", "editor", "p&ss", R.id.wpPost);
        // Waits for the new request, since the send runs in the background.
        TestHosts.waitUntil(() -> hosts.requests.size() > before);
        body = hosts.requests.get(before).body;
        // The title is sent XML-escaped rather than as markup.
        assertTrue(body, body.contains("<string>Bread &amp; &lt;b&gt;wine&lt;/b&gt;</string>"));
        assertTrue(body, body.contains("<string>p&amp;ss</string>"));
        // Lets the escaped post finish before the checks below.
        TestHosts.finishTasks();

        // a result struct gives its members, an untyped value is a string
        XmlRpcResponseObject result = new XmlRpcResponseParser().parse(new StringReader("<?xml version=\"1.0\"?><methodResponse>"
                + "<params><param><value><struct><member><name>post_id</name><value><string>42</string></value></member>"
                + "<member><name>title</name><value>Advent</value></member></struct></value></param></params></methodResponse>"));
        assertEquals("42", result.findValue("post_id").value);
        assertEquals("Advent", result.findValue("title").value);

        // A title of only a space and an empty password are both refused before anything is sent,
        // so the request count stays the same.
        int sent = hosts.requests.size();
        post(form, " ", "Light the candles", "editor", "secret", R.id.wpPost);
        assertEquals(main.getString(R.string.wpNeedContent), ShadowToast.getTextOfLatestToast());
        post(form, "Advent", "Light the candles", "editor", "", R.id.wpPost);
        assertEquals(main.getString(R.string.wpNeedUserPass), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, hosts.requests.size());
    }

    /**
     * The maximum field shows "?" until the forecast arrives. Day names come from the first and
     * fifth entries, and temperatures are shown with a trailing " F".
     */
    private static void assertForecast(View weather) throws Exception {
        final TextView max1 = (TextView) weather.findViewById(R.id.weatherMax1);
        TestHosts.waitUntil(() -> !"?".equals(max1.getText().toString()));
        assertEquals("41 F", max1.getText().toString());
        assertEquals("28 F", ((TextView) weather.findViewById(R.id.weatherMin1)).getText().toString());
        assertEquals("Mon", ((TextView) weather.findViewById(R.id.weatherDay1)).getText().toString());
        assertEquals("Fri", ((TextView) weather.findViewById(R.id.weatherDay5)).getText().toString());
        assertEquals("15 F", ((TextView) weather.findViewById(R.id.weatherMin5)).getText().toString());
    }

    @Test
    public void weatherTabShowsTheFiveDayForecast() throws Exception {
        hosts.answer("/free/v1/weather.ashx", WEATHER);
        // The default time zone is switched for the test and restored in finally, so the "Updated
        // at" hour and the hour computed here use the same zone.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Chicago"));
        try {
            View weather = openTab("Weather").getView();
            assertForecast(weather);
            // "hh" gives the 12-hour clock hour with a leading zero.
            String hour = new java.text.SimpleDateFormat("hh").format(new java.util.Date());
            String updated = ((TextView) weather.findViewById(R.id.lastUpdatedAt)).getText().toString();
            assertTrue(updated, updated.startsWith("Updated at " + hour + ":"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // The recorded request line shows the location, day count, key and format the section
        // sends.
        String request = hosts.find("/free/v1/weather.ashx").line;
        assertTrue(request, request.contains("q=Springfield%2C+IL&num_of_days=5&key=your-world-weather-online-key&format=json"));
    }

    /**
     * Clicks the button at the given index, builds SpawnActivity from the intent that click
     * started, and returns the fragment placed in main_content.
     */
    private Fragment spawned(GridLayout buttons, int button) {
        buttons.getChildAt(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SpawnActivity spawn = Robolectric.buildActivity(SpawnActivity.class, intent).setup().get();
        return spawn.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void buttonsOpenTheirSections() throws Exception {
        hosts.answer("/news.rss", HomeScreenTest.RSS).answer("/free/v1/weather.ashx", WEATHER);
        // The buttons tab has seven buttons, the first labeled "Pages".
        GridLayout buttons = (GridLayout) openTab("More").getView().findViewById(R.id.genGridLayout);
        assertEquals(7, buttons.getChildCount());
        assertEquals("Pages", ((TextView) buttons.getChildAt(0)).getText().toString());

        // Button 0 opens a pager with two pages.
        PagerFragment pager = (PagerFragment) spawned(buttons, 0);
        assertEquals(2, ((ViewPager) pager.getView().findViewById(R.id.pager)).getAdapter().getCount());
        // an adapter given before the pager's view is made shows in it
        android.support.v4.app.FragmentManager manager = pager.getActivity().getSupportFragmentManager();
        PagerFragment later = new PagerFragment();
        later.setAdapter(CongregationManager.get().getFragmentPagerAdapterByName(manager, "pages"));
        // Idling the main looper runs the commit so the fragment's view is created.
        manager.beginTransaction().replace(R.id.main_content, later).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) later.getView().findViewById(R.id.pager)).getAdapter().getCount());

        // Button 1 lists two email entries; clicking the first starts a mailto intent.
        EmailListFragment emails = (EmailListFragment) spawned(buttons, 1);
        assertEquals(2, emails.getListAdapter().getCount());
        emails.onListItemClick(emails.getListView(), null, 0, 0);
        assertEquals("mailto:pastor@congregation.example", shadowOf(emails.getActivity()).getNextStartedActivity().getDataString());

        // Button 2 shows the forecast, and the check below confirms its request asked for the
        // configured location.
        assertForecast(((WorldWeatherFragment) spawned(buttons, 2)).getView());
        assertTrue(hosts.find("weather.ashx?q=Springfield%2C+IL&") != null);

        // Buttons 3 and 4 are web sections; the second loads its document through the viewer
        // address.
        WebView web = (WebView) ((WebFragment) spawned(buttons, 3)).getView().findViewById(R.id.webView);
        assertEquals("http://congregation.example/index.html", shadowOf(web).getLastLoadedUrl());
        web = (WebView) ((WebFragment) spawned(buttons, 4)).getView().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://drive.google.com/viewer?url="));
        // Button 5 opens the directory, and button 6 a feed that lists the three news items.
        assertTrue(spawned(buttons, 5) instanceof DirectoryFeedFragment);
        waitForRows((ListView) ((FeedFragment) spawned(buttons, 6)).getView().findViewById(R.id.feedList), 3);
    }

    @Test
    public void drawerOpensASectionWithItsFeed() throws Exception {
        // Standard navigation mode makes MainActivity use the drawer instead of tabs, opening on
        // the home fragment.
        CongregationManager.set(new CongregationSettings(RuntimeEnvironment.getApplication()) {
            @Override
            public int getNavigationMode() {
                return ActionBar.NAVIGATION_MODE_STANDARD;
            }
        });
        hosts.answer("/blog.rss", HomeScreenTest.RSS);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment);
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout);
        ListView entries = (ListView) main.findViewById(R.id.left_drawer);

        // The home item opens the drawer. The loop advances the main looper 20 ms at a time and
        // calls computeScroll to drive the slide animation, trying up to 100 times until the
        // drawer reports open.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(entries); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(entries));
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Entry 1 is the Blog section; clicking it puts a FeedFragment in main_content and sets
        // the action bar subtitle to the section title.
        assertEquals("Blog", ((app.torlenix.congregation.adapters.DrawerEntry) entries.getAdapter().getItem(1)).title);
        entries.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        FeedFragment feed = (FeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        waitForRows((ListView) feed.getView().findViewById(R.id.feedList), 3);
        assertEquals("Blog", main.getSupportActionBar().getSubtitle());
    }
}
