/*
 * Resolves the app's launcher activity the way a home screen would, starts it under Robolectric,
 * checks the action bar's tab titles, then renders the whole window into a PNG. The native
 * graphics mode on the class is what lets the final draw paint real pixels into the bitmap.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.view.View;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher does, draws its screen to target/screen.png and prints the titles
 * it shows (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherActivityShowsHomeAndEveryTab() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one activity may answer the launcher intent; a second one, or none, fails here
        // before the class is loaded.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() runs the create, start and resume steps; the cast throws ClassCastException if
        // the launcher is not an ActionBarActivity.
        ActionBarActivity activity = (ActionBarActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < activity.getSupportActionBar().getTabCount(); i++) {
            titles.add(activity.getSupportActionBar().getTabAt(i).getText().toString());
        }
        System.out.println("Titles shown: " + titles);
        // Only Home's position is fixed; the other titles may appear in any order.
        assertEquals("Home", titles.get(0));
        for (String tab : new String[] { "Blog", "Audio", "Videos", "About", "Write", "Bulletin", "Members",
                "Prayers", "Weather", "More" }) {
            assertTrue(tab, titles.contains(tab));
        }

        View screen = activity.getWindow().getDecorView();
        // Both sizes are EXACTLY, so the window lays out at 1080 by 1920 whatever its own layout
        // asks for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist or FileOutputStream throws; the quality of 100
        // has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
