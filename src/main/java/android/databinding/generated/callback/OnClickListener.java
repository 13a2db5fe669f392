package android.databinding.generated.callback;

import android.view.View;

/** Generated click listener of a binding: hands each click to its _internalCallbackOnClick. */
public final class OnClickListener implements View.OnClickListener {
    private final Listener listener;

    public OnClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener._internalCallbackOnClick(view);
    }

    public interface Listener {
        void _internalCallbackOnClick(View view);
    }
}
