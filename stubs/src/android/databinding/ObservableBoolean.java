// Stand-in for the data-binding runtime's ObservableBoolean: a boolean that notifies its callbacks
// (property id 0) when it changes.
package android.databinding;

import java.util.ArrayList;
import java.util.List;

public class ObservableBoolean implements Observable {
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<OnPropertyChangedCallback>();
    private boolean value;

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (this.value == value) return;
        this.value = value;
        for (OnPropertyChangedCallback cb : new ArrayList<OnPropertyChangedCallback>(callbacks)) cb.onPropertyChanged(this, 0);
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        // Keeps duplicates and notifies each; the library's registry ignores a callback it already
        // holds.
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }
}
