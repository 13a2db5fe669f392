package lk.astrophysics.sinhala;

/** Finds a screen's place in the list of screens that its parent shows. */
public final class ActivityIndexResolver {
    private ActivityIndexResolver() {
    }

    /** The activity's index in its getParentClassNamesArray(), -1 when it is not listed. */
    public static int resolve(AndromoActivity activity) {
        String[] classNames = activity.getParentClassNamesArray();
        String name = activity.getClass().getName();
        for (int i = 0; i < classNames.length; i++) {
            if (name.equals(classNames[i])) {
                return i;
            }
        }
        return -1;
    }
}
