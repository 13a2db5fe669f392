// Stand-in for the Android data-binding runtime's ViewDataBinding, under the shrunk member names
// that the generated bindings in lk.astrophysics.sinhala.layout call.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding implements Observable {
    /** Included layouts (only used as a type). */
    public static class b {
    }

    /** The root view. */
    protected final View b_3;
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
            d();
        }
    };

    protected ViewDataBinding(f bindingComponent, View root, int localFieldCount) {
        this.b_3 = root;
        this.observed = new Observable[localFieldCount];
        this.observers = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    /** Maps the tagged views under root: a "layout/..." root to index 0, "binding_N" to index N. */
    protected static Object[] a(f component, View root, int numBindings, b includes, SparseIntArray viewsWithIds) {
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
    protected final void b_(View root) {
        root.setTag(this);
    }

    /** invalidateAll */
    public abstract void e();

    /** hasPendingBindings */
    public abstract boolean f();

    /** executeBindings */
    protected abstract void d();

    /** setVariable */
    public abstract boolean a(int variableId, Object value);

    /** onFieldChange */
    protected abstract boolean a(int localFieldId, int fieldId);

    /** requestRebind: one d() on the main looper, however often it is called before that runs. */
    protected void g() {
        synchronized (this) {
            if (rebindPending) return;
            rebindPending = true;
        }
        handler.post(rebind);
    }

    /** updateRegistration: observes one object per slot; its property changes reach a(int, int). */
    protected boolean a(final int localFieldId, Observable observable) {
        Observable old = observed[localFieldId];
        if (old == observable) return false;
        if (old != null) old.removeOnPropertyChangedCallback(observers[localFieldId]);
        observed[localFieldId] = observable;
        observers[localFieldId] = null;
        if (observable != null) {
            Observable.OnPropertyChangedCallback cb = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (ViewDataBinding.this.a(localFieldId, propertyId)) g();
                }
            };
            observers[localFieldId] = cb;
            observable.addOnPropertyChangedCallback(cb);
        }
        return true;
    }

    /** notifyPropertyChanged */
    protected void a(int fieldId) {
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
