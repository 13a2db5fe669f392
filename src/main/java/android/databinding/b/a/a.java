package android.databinding.b.a;

import android.view.View;

/** Generated click listener of a binding: hands each click to the binding's a(View). */
public final class a implements View.OnClickListener {
    private final a_2 listener;

    public a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.a(view);
    }

    public interface a_2 {
        void a(View view);
    }
}
