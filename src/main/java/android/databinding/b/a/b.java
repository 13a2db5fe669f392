package android.databinding.b.a;

import android.view.View;

/** Generated long-click listener of a binding: hands each long click to the binding's b(View). */
public final class b implements View.OnLongClickListener {
    private final a listener;

    public b(a listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        return listener.b(view);
    }

    public interface a {
        boolean b(View view);
    }
}
