/*
 * Exercises features reached outside the tabs: the Quick Contact menu item under different
 * settings, a push broadcast, scheduled reminders, the weather fragment, the camera flashlight and
 * logging to a file. Quick Contact tests swap the settings through CongregationManager before
 * building the activity, so the menu reads the overridden password and lists, and start registers
 * both list files on a fresh TestHosts for every test. Most checks look at what the app hands to
 * Android, such as intents, notifications, toasts, alarms and camera state; the flashlight test
 * also reads the controller's camera field by reflection.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.TextView;

import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.CongregationQuickContact;
import app.torlenix.congregation.controllers.CongregationSettings;
import app.torlenix.utils.OpenWeatherFragment;
import app.torlenix.utils.controllers.UtilsController;

import com.ralnevan.sdk.util.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Quick Contact, push messages, reminders, the current weather, the flashlight and the log file.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    /**
     * The options menu id of the Quick Contact item; the tests select it through a RoboMenuItem
     * carrying the same id.
     */
    static final int QUICK_CONTACT = 1;

    TestHosts hosts;
    Context app;

    @Before
    public void start() throws Exception {
        hosts = new TestHosts();
        app = RuntimeEnvironment.getApplication();
        // One address per line; the tests expect these lines, in order, as the mail's BCC.
        hosts.answer("/lists/members.txt", "ann@example.org\nbob@example.org\n")
                .answer("/lists/staff.txt", "pastor@example.org\nclerk@example.org\n");
    }

    @After
    public void stop() {
        hosts.close();
    }

    /** The shipped settings with other Quick Contact details. */
    private MainActivity mainWithQuickContact(final String password, final HashMap<String, String> lists) {
        // Must be set before the activity is built; the override starts from the shipped details
        // and replaces only the password and the lists, so the office address stays.
        CongregationManager.set(new CongregationSettings(app) {
            @Override
            public CongregationQuickContact getQuickContactDetails() {
                CongregationQuickContact details = super.getQuickContactDetails();
                details.password = password;
                details.availableLists = lists;
                return details;
            }
        });
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent mailAfterPicking(MainActivity main, AlertDialog pick, int list) throws Exception {
        // Picking a list starts its download and the mail intent appears only once that finishes,
        // hence the wait on peekNextStartedActivity, which leaves the intent in place for the get
        // that follows.
        shadowOf(pick).clickOnItem(list);
        TestHosts.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void quickContactWithoutPasswordOrListsMailsTheOffice() {
        MainActivity main = mainWithQuickContact("", null);
        // An empty password and null lists still leave the item visible, and selecting it mails
        // the office straight away with no dialog.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(QUICK_CONTACT).isVisible());
        main.onOptionsItemSelected(new RoboMenuItem(QUICK_CONTACT));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "office@congregation.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.quickContactSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.quickContactMessage), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void quickContactWithListsPutsThePickedListInBcc() throws Exception {
        HashMap<String, String> lists = new HashMap<String, String>();
        lists.put("Staff", "http://congregation.example/lists/staff.txt");
        MainActivity main = mainWithQuickContact("", lists);
        main.onOptionsItemSelected(new RoboMenuItem(QUICK_CONTACT));
        // Robolectric's showDialog skips onCreateDialog(int, Bundle); show the dialog as Android does
        AlertDialog pick = (AlertDialog) main.onCreateDialog(shadowOf(main).getLastShownDialogId(), null);
        pick.show();
        Intent mail = mailAfterPicking(main, pick, 0);
        // The BCC holds the picked list's lines in file order, and the trailing newline adds no
        // empty entry.
        assertArrayEquals(new String[] { "pastor@example.org", "clerk@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_BCC));

        // a long list whose download breaks off is not mailed in part
        StringBuilder staff = new StringBuilder();
        for (int i = 0; i < 1000; i++) staff.append("member").append(i).append("@example.org\n");
        hosts.answer("/lists/staff.txt", -1, staff.toString().getBytes());
        // The pick dialog is rebuilt from the last shown id, so the same list is picked again
        // against the new reply.
        AlertDialog again = (AlertDialog) main.onCreateDialog(shadowOf(main).getLastShownDialogId(), null);
        again.show();
        shadowOf(again).clickOnItem(0);
        TestHosts.waitUntil(() -> main.getString(R.string.cannotGetContactList).equals(ShadowToast.getTextOfLatestToast()));
        // No intent was started, so the partial list never reaches a mail.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    private void enterPassword(MainActivity main, String password) {
        main.onOptionsItemSelected(new RoboMenuItem(QUICK_CONTACT));
        // Idles so the password dialog is showing before answerLatestDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        TestHosts.answerLatestDialog(password);
    }

    @Test
    public void quickContactWithPasswordFetchesTheListAfterTheRightPassword() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        enterPassword(main, "wolf");
        assertEquals(main.getString(R.string.badUnlockPassword), ShadowToast.getTextOfLatestToast());
        // No request has gone out: the list is fetched only after the right password.
        assertEquals(0, hosts.requests.size());

        enterPassword(main, "shepherd");
        // With the shipped settings, item 0 of the pick dialog is the list whose lines are the
        // members file's.
        Intent mail = mailAfterPicking(main, ShadowAlertDialog.getLatestAlertDialog(), 0);
        assertArrayEquals(new String[] { "ann@example.org", "bob@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        // The shipped office address stays the To recipient while the list goes to BCC.
        assertArrayEquals(new String[] { "office@congregation.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The action is the package name plus a fixed suffix; the JSON's header becomes the
        // notification title, title its text, and s names a raw sound resource.
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string",
                "{\"header\":\"Grace Fellowship\",\"title\":\"Service moved to 11 am\",\"s\":\"chime\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(10);
        assertEquals("Grace Fellowship", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Service moved to 11 am", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.chime), n.sound);
        // Tapping the notification opens MainActivity, checked through the intent saved in its
        // PendingIntent.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void remindersEachFireTheirOwnNotification() throws Exception {
        UtilsController utils = UtilsController.getInstance(app);
        utils.startReminders();
        // The second argument is the reminder's id; the assertions below find each notification
        // under that same id.
        utils.setReminder(System.currentTimeMillis() + 60000, 31, "Office", "Choir at 7 pm");
        utils.setReminder(System.currentTimeMillis() + 120000, 32, "Office", "Supper at 6 pm");
        // looking a reminder up leaves it in force
        assertTrue(utils.hasReminder(31, "Choir at 7 pm"));
        assertFalse(utils.hasReminder(33, "Nothing"));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires every alarm by sending its PendingIntent directly instead of advancing the clock,
        // then idles so the posted work runs.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications mean ids 31 and 32 kept them apart; one would mean the second replaced
        // the first.
        assertEquals(2, shadowOf(nm).size());
        assertEquals("Choir at 7 pm", shadowOf(nm).getNotification(31).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void openWeatherShowsTheCurrentWeatherAndMoreInfo() throws Exception {
        // The expected texts follow from this reply: 273.15 kelvin is 32 F, 4.47 m/s is about 10
        // mph, a bearing of 90 degrees is east, and clouds all of 5 prints as 5.0%.
        hosts.answer("/data/2.5/weather", "{\"dt\":1766000000,\"sys\":{\"sunrise\":1765980000,\"sunset\":1766014000},"
                + "\"weather\":[{\"id\":800,\"description\":\"clear sky\",\"icon\":\"01d\"}],\"main\":{\"temp\":273.15,"
                + "\"temp_min\":270,\"temp_max\":275,\"humidity\":60,\"pressure\":1020},\"wind\":{\"speed\":4.47,\"deg\":90},"
                + "\"clouds\":{\"all\":5}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle args = new Bundle();
        // The fragment takes its position from arguments named lat and lng, and the request must
        // send lng as lon.
        args.putDouble("lat", 39.799);
        args.putDouble("lng", -89.644);
        OpenWeatherFragment weather = new OpenWeatherFragment();
        weather.setArguments(args);
        // Added over the activity's content view; idling runs the commit so getView is not null
        // below.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, weather).commit();
        shadowOf(Looper.getMainLooper()).idle();

        final TextView temp = (TextView) weather.getView().findViewById(R.id.temp);
        // The reply arrives after setup, so the test waits for the temperature text before reading
        // the other views.
        TestHosts.waitUntil(() -> "32 F".equals(temp.getText().toString()));
        assertEquals("clear sky", ((TextView) weather.getView().findViewById(R.id.description)).getText().toString());
        assertTrue(hosts.find("/data/2.5/weather").line.contains("lat=39.799&lon=-89.644"));

        weather.getView().findViewById(R.id.moreInfo).performClick();
        String info = ShadowToast.getTextOfLatestToast();
        assertTrue(info, info.contains("Wind from the E: 10 mph") && info.contains("Clouds: 5.0%"));

        // a reply that comes after its screen has gone is kept, not shown
        new OpenWeatherFragment().onWeatherReceived(new app.torlenix.netlib.models.OpenWeatherData(), true);
    }

    private static Camera camera() throws Exception {
        // The field is read with a null receiver, so mCamera must be static; each call sees
        // whichever camera the controller holds at that moment.
        Field f = UtilsController.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(null);
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOffOrSaysThereIsNone() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        UtilsController utils = UtilsController.getInstance(app);
        utils.initCamera(new SurfaceView(app));
        Camera.Parameters p = camera().getParameters();
        // Torch must be among the supported modes for the first toggle to switch it on; the later
        // check removes it to get the not-supported toast.
        shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        utils.toggleFlashlight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        // Turning the torch on also starts the preview, and turning it off stops it.
        assertTrue(shadowOf(camera()).isPreviewing());
        utils.toggleFlashlight();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertFalse(shadowOf(camera()).isPreviewing());

        shadowOf(camera().getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        utils.toggleFlashlight();
        assertEquals(app.getString(R.string.flashlightNotSupported), ShadowToast.getTextOfLatestToast());

        // leaving the screen gives the camera back; it is taken again when the screen returns
        Camera used = camera();
        SurfaceView surface = new SurfaceView(app);
        utils.surfaceDestroyed(surface.getHolder());
        assertTrue(shadowOf(used).isReleased());
        // A second destroy after the camera is released must not throw, and the create that
        // follows takes a new camera object.
        utils.surfaceDestroyed(surface.getHolder());
        utils.surfaceCreated(surface.getHolder());
        assertTrue(camera() != null && camera() != used);
    }

    @Test
    public void logToFileWritesItsLinesToExternalStorage() throws Exception {
        // Marks external storage as mounted so the log file can be written under its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < 11; i++) {
            Logger.logToFile(Log.INFO, "Test", "line " + i);
        }
        final File log = new File(Environment.getExternalStorageDirectory() + Logger.LOGGING_FILE);
        // Waits until the last of the eleven lines is in the file before the first line's format
        // is checked.
        TestHosts.waitUntil(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("line 10"));
        // Each line holds the level name padded with spaces, then a slash, the tag and the
        // message.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(" INFO    / Test line 0"));
    }
}
