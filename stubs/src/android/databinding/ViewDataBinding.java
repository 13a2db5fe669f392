// Stand-in for the Android data-binding runtime's ViewDataBinding, with the members that the
// generated bindings in lk.astrophysics.sinhala.layout call.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding implements Observable {
    /** Included layouts (only used as a type). */
    public static class IncludedLayouts {
    }

    private final View root;
    private final Observable[] observed;
    private final Observable.OnPropertyChangedCallback[] observers;
    private final CallbackRegistry<OnPropertyChangedCallback, Observable, Void> callbacks =
            new CallbackRegistry<OnPropertyChangedCallback, Observable, Void>(
                    new CallbackRegistry.NotifierCallback<OnPropertyChangedCallback, Observable, Void>() {
                        @Override
                        public void onNotifyCallback(OnPropertyChangedCallback cb, Observable sender, int id, Void unused) {
                            cb.onPropertyChanged(sender, id);
                        }
                    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean rebindPending;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPending = false;
            }
            // Calls executeBindings even when hasPendingBindings() is false or the root is
            // detached; the library's rebind skips the call in the first case and waits for
            // attachment in the second.
            executeBindings();
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.observed = new Observable[localFieldCount];
        this.observers = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    /** Maps the tagged views under root: a "layout/..." root to index 0, "binding_N" to index N. */
    protected static Object[] mapBindings(DataBindingComponent component, View root, int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        // viewsWithIds and includes are ignored, so views known only by id and included layouts
        // stay null here, while the library maps both.
        Object[] views = new Object[numBindings];
        collect(root, root, views);
        return views;
    }

    private static void collect(View root, View view, Object[] views) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            String s = (String) tag;
            int index = -1;
            if (view == root && s.startsWith("layout/")) {
                index = 0;
            } else if (s.startsWith("binding_")) {
                try {
                    index = Integer.parseInt(s.substring("binding_".length()));
                } catch (NumberFormatException ignored) {
                }
            }
            if (index >= 0 && index < views.length && views[index] == null) views[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(root, group.getChildAt(i), views);
        }
    }

    /** Tags the root view with this binding. */
    protected final void setRootTag(View root) {
        root.setTag(this);
    }

    public View getRoot() {
        return root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, int fieldId);

    /** One executeBindings() on the main looper, however often it is called before that runs. */
    protected void requestRebind() {
        synchronized (this) {
            if (rebindPending) return;
            rebindPending = true;
        }
        handler.post(rebind);
    }

    /** Observes one object per slot; its property changes reach onFieldChange. */
    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        Observable old = observed[localFieldId];
        if (old == observable) return false;
        if (old != null) old.removeOnPropertyChangedCallback(observers[localFieldId]);
        observed[localFieldId] = observable;
        observers[localFieldId] = null;
        if (observable != null) {
            // Held strongly, unlike the library's weak listeners, so an observed object keeps this
            // binding reachable until its slot is cleared.
            Observable.OnPropertyChangedCallback cb = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, propertyId)) requestRebind();
                }
            };
            observers[localFieldId] = cb;
            observable.addOnPropertyChangedCallback(cb);
        }
        return true;
    }

    protected void notifyPropertyChanged(int fieldId) {
        callbacks.notifyCallbacks(this, fieldId, null);
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }
}
