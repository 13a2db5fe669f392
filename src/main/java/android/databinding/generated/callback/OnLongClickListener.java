package android.databinding.generated.callback;

import android.view.View;

/**
 * Generated long-click listener of a binding: hands each long click to the binding's
 * _internalCallbackOnLongClick.
 */
public final class OnLongClickListener implements View.OnLongClickListener {
    private final Listener listener;

    public OnLongClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        return listener._internalCallbackOnLongClick(view);
    }

    public interface Listener {
        boolean _internalCallbackOnLongClick(View view);
    }
}
