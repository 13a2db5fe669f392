/*
 * Launches the app's launcher activity under Robolectric and saves what it shows as a PNG. It
 * resolves that activity by querying the package manager for the main launcher intent. If the
 * screen property names a screen, the entry whose class name ends with that name is tapped in the
 * home list and the started activity is built. The main looper then runs for 8 s of looper time
 * with short real sleeps so feed and image loads can finish. Finally the window's decor view is
 * drawn into a bitmap and written to target.
 */
package lk.astrophysics.sinhala;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as its launcher would, under Robolectric:
 * mvn test -Dtest=StartApp [-Dscreen=Flickr9931] writes target/screen-NAME.png. A named screen is
 * opened by tapping it in the home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The query is limited to the app's own package, so only its launcher activity matches.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is used, and the intent names it directly.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity shown = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        // Without the property, the home screen is captured.
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            // The class-name array follows the home list's row order, so index i is both the array
            // entry and the row tapped.
            String[] classes = shown.getResources().getStringArray(R.array.activity_000_classes);
            ListView list = shown.findViewById(R.id.list);
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].endsWith("." + screen)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                }
            }
            // If no entry matched, nothing was started and next is null.
            Intent next = shadowOf(shown).getNextStartedActivity();
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // Lets the main looper and the app's background work (feed and image loads) run for a while.
        long end = SystemClock.uptimeMillis() + 8000;
        // Robolectric's SystemClock follows the looper's virtual clock, which idleFor advances 100
        // ms per pass: about 80 passes, with 50 ms real sleeps between them for background
        // threads.
        while (end > SystemClock.uptimeMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View decor = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File out = new File("target/screen-" + (screen.isEmpty() ? "home" : screen) + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("StartApp: wrote " + out.getAbsolutePath());
    }
}
