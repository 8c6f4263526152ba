/*
 * Runs the audio and video rows of the feed grids against canned HTTP answers from TestHosts:
 * streaming in the shared MediaPlayer, downloads recorded in the media items provider, video
 * intents, the stored-items screen with its adapters, and the form screen. Each grid test builds a
 * fresh MainActivity through openGrid and waits for the feed to be listed before touching rows. A
 * download counts as done only once storedFile finds its row and the file exists on disk. The
 * player under test is read by reflection from the MediaItemController singleton, so the checks
 * see the same player the row buttons drive.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.DirectoryAdapter;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.CongregationSettings;
import app.torlenix.congregation.controllers.MediaItemController;
import app.torlenix.congregation.providers.CongregationProviderManager;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * Playing and downloading audio and video, and the media list and form screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Enclosure address of the first audio row; the setup answers its path with four bytes, so a
     * finished download of it is 4 bytes long.
     */
    static final String LINK = "http://congregation.example/a/3.mp3";

    /**
     * Made fresh in start and closed in stop.
     */
    TestHosts hosts;
    /**
     * Set by openGrid and used afterwards to read string resources.
     */
    MainActivity main;

    @Before
    public void start() throws Exception {
        hosts = new TestHosts();
        // Both feed paths return the same shared RSS, so the Audio and Videos tabs each list three
        // items. Only the first audio and first video media paths get answers, and the
        // failed-download check below relies on the second audio link having none.
        hosts.answer("/sermons.rss", HomeScreenTest.RSS).answer("/videos.rss", HomeScreenTest.RSS)
                .answer("/a/3.mp3", 200, new byte[] { 1, 2, 3, 4 }).answer("/n/3", 200, new byte[] { 5, 6 });
    }

    @After
    public void stop() {
        hosts.close();
    }

    /**
     * Builds and sets up MainActivity, selects the tab with the given title, and polls until the
     * grid lists the three feed items, which means the feed was fetched and stored.
     */
    private GridView openGrid(String title) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment tab = TestHosts.selectTab(main, title);
        final GridView grid = (GridView) tab.getView().findViewById(R.id.feedList);
        TestHosts.waitUntil(() -> grid.getAdapter().getCount() == 3);
        return grid;
    }

    /**
     * Queries the media items provider for the filename of the row whose link matches. The cursor
     * is closed before returning.
     */
    private static String storedFile(String link) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderManager.get().getMediaItemsUri(),
                new String[] { "filename" }, "link=?", new String[] { link }, null);
        // An empty cursor means the link was never recorded, so null is returned.
        String file = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return file;
    }

    /**
     * The download runs in the background, so this polls until the provider has a filename for the
     * link and that file is on disk.
     */
    private static void download(View row, final String link) throws Exception {
        row.findViewById(R.id.downloadLink).performClick();
        TestHosts.waitUntil(() -> storedFile(link) != null && new File(storedFile(link)).exists());
    }

    /**
     * Reads the private mMediaPlayer field of the controller instance.
     */
    private static MediaPlayer player() throws Exception {
        Field f = MediaItemController.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(MediaItemController.getInstance(null));
    }

    @Test
    public void audioPlaysStreamsDownloadsAndPlaysTheFile() throws Exception {
        // Robolectric's shadow player only prepares a data source that has registered media info;
        // here that is a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(1000, 0));
        GridView grid = openGrid("Audio");
        // A null convertView inflates a fresh row bound to item 0, and its buttons act on that
        // item.
        View row = grid.getAdapter().getView(0, null, grid);
        ImageButton play = (ImageButton) row.findViewById(R.id.playLink);

        // The first click streams LINK and switches the button icon to pause.
        play.performClick();
        assertEquals(R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(LINK), shadowOf(player()).getDataSource());
        // A second click on the playing link pauses it.
        play.performClick();
        assertFalse(player().isPlaying());
        // paused, the same link plays again
        play.performClick();
        assertTrue(player().isPlaying());

        // Once the link is stored, the same play button uses the local file instead of the
        // address.
        download(row, LINK);
        String file = storedFile(LINK);
        // Four bytes, matching the answer given for the first audio link in start.
        assertEquals(4, new File(file).length());
        // The file path is a new data source, so it needs its own media info before it can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        assertEquals(DataSource.toDataSource(file), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());

        // Downloading a link already stored shows a toast instead of fetching it again.
        row.findViewById(R.id.downloadLink).performClick();
        assertEquals(main.getString(R.string.alreadyDownloaded), ShadowToast.getTextOfLatestToast());

        // a download that fails is not recorded as done
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.downloadLink).performClick();
        // Runs pending background work so the failed fetch of the second row's unanswered link
        // finishes before the check.
        TestHosts.finishTasks();
        assertNull(storedFile("http://congregation.example/a/2.mp3"));
    }

    @Test
    public void audioRowsShowTheirImageOnceItIsDownloaded() throws Exception {
        hosts.answer("/i/cross.png", 200, new byte[] { 7, 8, 9 });
        // Replaces the settings so that every row asks for the answered image path.
        CongregationManager.set(new CongregationSettings(RuntimeEnvironment.getApplication()) {
            @Override
            public String getImageUrl(String type, String base) {
                return "http://congregation.example/i/cross.png";
            }
        });
        GridView grid = openGrid("Audio");
        // Lets the image download finish before the row is checked.
        TestHosts.finishTasks();
        // getChildAt takes a row the grid actually laid out, which is where the downloaded image
        // is set.
        ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.itemView);
        // The row no longer shows the launcher icon it holds before its image arrives.
        assertTrue(shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
    }

    @Test
    public void videoOpensTheAddressThenTheDownloadedFile() throws Exception {
        GridView grid = openGrid("Videos");
        View row = grid.getAdapter().getView(0, null, grid);

        // Before any download, play starts VideoActivity with the remote address in the "url"
        // extra.
        row.findViewById(R.id.playLink).performClick();
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://congregation.example/n/3", video.getStringExtra("url"));

        // After the download, the intent carries the stored path in the "file" extra instead.
        download(row, "http://congregation.example/n/3");
        row.findViewById(R.id.playLink).performClick();
        video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(storedFile("http://congregation.example/n/3"), video.getStringExtra("file"));
        // Checks that VideoActivity can start from an intent holding a local file.
        Robolectric.buildActivity(VideoActivity.class, video).setup();
    }

    @Test
    public void mediaItemsListsTheStoredVideos() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        final boolean[] done = { false };
        // Parses the RSS from a stream and stores its items under the "Videos" feed name, without
        // going through HTTP. Only onDoneDownloading sets the flag.
        NetLibController.getInstance(RuntimeEnvironment.getApplication()).getFeedItems("Videos",
                new ByteArrayInputStream(HomeScreenTest.RSS.getBytes(StandardCharsets.UTF_8)),
                new app.torlenix.netlib.tasks.DownloadInterface() {
                    public void onDownloadProgressUpdate(double percent) { }
                    public void onDoneDownloadingFeed(String feed, Boolean result, int itemSaved) { }
                    public void onDoneDownloading(String url, Boolean result) { done[0] = true; }
                });
        TestHosts.waitUntil(() -> done[0]);

        // With feedname "Videos" the screen picks the video adapter and lists the three stored
        // items.
        MediaItemsActivity screen = Robolectric.buildActivity(MediaItemsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaItemsActivity.class).putExtra("feedname", "Videos")).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.feedList);
        assertTrue(list.getAdapter() instanceof VideoFeedItemAdapter);
        assertEquals(3, list.getAdapter().getCount());

        // adapters made before their cursor work once it is given, and let it go again
        VideoFeedItemAdapter videos = new VideoFeedItemAdapter(screen, null);
        videos.setCursors(screen.getContentResolver().query(CongregationProviderManager.get().getFeedContentUri(), null,
                "feedname=?", new String[] { "Videos" }, null));
        // A play click on the video adapter's row starts VideoActivity.
        videos.getView(0, null, list).findViewById(R.id.playLink).performClick();
        assertEquals(VideoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The audio adapter is run over the same video rows; its play click only has to complete.
        AudioFeedItemAdapter audio = new AudioFeedItemAdapter(screen, null);
        audio.setCursors(screen.getContentResolver().query(CongregationProviderManager.get().getFeedContentUri(), null,
                "feedname=?", new String[] { "Videos" }, null));
        audio.getView(0, null, list).findViewById(R.id.playLink).performClick();
        // Passing null lets each adapter drop its cursor, including a DirectoryAdapter that never
        // had one.
        videos.setCursors(null);
        audio.setCursors(null);
        new DirectoryAdapter(screen, null, false).setCursors(null);
    }

    @Test
    public void formActivityShowsTheFormsFields() {
        // The form is chosen by the "formType" extra.
        FormActivity screen = Robolectric.buildActivity(FormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("formType", "Visit Request")).setup().get();
        View root = screen.findViewById(android.R.id.content);
        // TestHosts.first returns the first view of the given class found under root.
        assertTrue(TestHosts.first(root, EditText.class) != null);
        Spinner when = TestHosts.first(root, Spinner.class);
        // The time spinner has three choices, and "Morning" is the first.
        assertEquals(3, when.getAdapter().getCount());
        assertEquals("Morning", when.getAdapter().getItem(0));
    }
}
