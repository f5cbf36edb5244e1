// Stand-in for androidx.databinding.adapters.ImageViewBindingAdapter (the data-binding runtime,
// which no registry serves): only the drawable setter the bindings use.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindingAdapter {
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
