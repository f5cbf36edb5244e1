// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (the data-binding runtime,
// which no registry serves): only the text setter and the two text-watcher callbacks the
// bindings use.
package androidx.databinding.adapters;

import android.text.Editable;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /** Sets the text unless the view already shows the same characters. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        // Unlike the library, Spanned text that differs only in its spans is not set here.
        if (text != null && old != null && text.toString().contentEquals(old)) {
            return;
        }
        view.setText(text);
    }

    public interface AfterTextChanged {
        void afterTextChanged(Editable s);
    }

    public interface BeforeTextChanged {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }
}
