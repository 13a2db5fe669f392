// Stand-in for the data-binding runtime's TextView binding adapter (setText).
package android.databinding.adapters;

import android.text.Spanned;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /** Sets the text only when it differs from the current one (null and "" count as equal). */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        boolean oldEmpty = old == null || old.length() == 0;
        boolean newEmpty = text == null || text.length() == 0;
        if (oldEmpty && newEmpty) return;
        if (!oldEmpty && !newEmpty) {
            if (text instanceof Spanned ? text.equals(old) : text.toString().equals(old.toString())) return;
        }
        view.setText(text);
    }
}
