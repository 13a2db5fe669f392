/*
 * The launcher screen. It reads the screen classes from R.array.activity_000_classes and shows
 * each one under its manifest label, or under its class name when no such activity is declared. A
 * tap loads the class at that position and starts it. The screen has no parent, so it shows no Up
 * arrow.
 */
package lk.astrophysics.sinhala;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the screens of R.array.activity_000_classes by their titles, and a tap opens
 * that screen.
 */
public class HomeActivity extends AndromoActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.home);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // With false, the Up branch of onOptionsItemSelected never runs for the home screen.
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is final so the click listener can index it. Titles are added one per name, in
        // array order, so a list position is also the array index.
        final String[] classNames = getParentClassNamesArray();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (String className : classNames) {
            try {
                // With flags 0 this reads the activity's label from the manifest. It throws
                // NameNotFoundException when the name is not an activity of this package.
                titles.add(getPackageManager().getActivityInfo(new ComponentName(this, className), 0)
                        .loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                titles.add(className);
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Class.forName needs the fully qualified name. A name with no class behind it
                    // is rethrown unchecked and ends the tap with a crash.
                    startActivity(ActivityIntents.create(HomeActivity.this, Class.forName(classNames[position])));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
