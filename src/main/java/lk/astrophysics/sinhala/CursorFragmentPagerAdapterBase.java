/*
 * Pages over a Cursor, one page per row. getItem moves the cursor to the page's row and has the
 * subclass build that fragment. liveFragments maps positions to the pager's current fragments:
 * instantiateItem and getItem add to it, while destroyItem and swapCursor remove from it. This
 * lets getItem reuse a held page and getFragmentPositions report them.
 */
package lk.astrophysics.sinhala;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Pages over a Cursor: one fragment a row, made by createFragment with the cursor on that row. */
public abstract class CursorFragmentPagerAdapterBase extends FragmentStatePagerAdapter {
    protected final Context context;
    /**
     * Keys are page positions, not row ids.
     */
    private final SparseArray<Fragment> liveFragments = new SparseArray<Fragment>();
    private Cursor cursor;

    public CursorFragmentPagerAdapterBase(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    public abstract Fragment createFragment(Cursor cursor);

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        // Clearing forgets fragments built from the old rows, so getItem builds new ones from the
        // new cursor.
        liveFragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null cursor gives zero pages.
        return cursor == null ? 0 : cursor.getCount();
    }

    /** The page's live fragment, made when none is held; null past the last row. */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = liveFragments.get(position);
        // moveToPosition returns false past the last row, so null is returned there.
        // createFragment must read the row during the call, because the cursor moves on the next
        // call.
        if (fragment == null && cursor != null && cursor.moveToPosition(position)) {
            fragment = createFragment(cursor);
            if (fragment != null) {
                liveFragments.put(position, fragment);
            }
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // Records the fragment the framework actually returns, which may be restored from saved
        // state rather than built by getItem.
        liveFragments.put(position, (Fragment) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        liveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The live fragments, each with its position. */
    public Set<Map.Entry<Object, Integer>> getFragmentPositions() {
        // Keyed by fragment, so a fragment held at two positions keeps only the last position the
        // loop reaches.
        Map<Object, Integer> positions = new HashMap<Object, Integer>();
        for (int i = 0; i < liveFragments.size(); i++) {
            positions.put(liveFragments.valueAt(i), liveFragments.keyAt(i));
        }
        return positions.entrySet();
    }
}
