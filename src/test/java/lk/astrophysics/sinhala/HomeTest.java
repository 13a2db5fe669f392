/*
 * Builds the home activity under Robolectric and checks that its list has four rows, in the
 * expected order of titles. For each row the test clicks it, reads the intent the home started,
 * builds the target screen from that intent, and checks that the screen's action bar title matches
 * the row.
 */
package lk.astrophysics.sinhala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** The home lists the four screens by title, and a tap on each opens that screen. */
    @Test
    public void homeOpensEachScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        // The two arrays are parallel: titles[i] is both row i's text and the title of screens[i].
        String[] titles = {"About Astrophysics", "Facebook Page", "Facebook Group", "Space Photos"};
        Class<?>[] screens = {Custompage958400.class, Facebook70180.class, Facebook70181.class, Flickr9931.class};
        assertEquals(4, list.getCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(titles[i], list.getItemAtPosition(i).toString());
            // getChildAt(i) matches position i only while the list is shown from the top, as it is
            // right after setup.
            list.performItemClick(list.getChildAt(i), i, i);
            // getNextStartedActivity consumes the recorded intent, so each pass reads the one its
            // own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each screen is built from the very intent the home sent, so it gets the same extras
            // as in the app.
            AndromoActivity screen = (AndromoActivity) Robolectric.buildActivity(
                    screens[i].asSubclass(AndromoActivity.class), started).setup().get();
            assertEquals(titles[i], screen.getSupportActionBar().getTitle().toString());
        }
    }
}
