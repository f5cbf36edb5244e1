// Stand-in for androidx.databinding.DataBindingUtil (the data-binding runtime, which no registry
// serves): the default component the bindings ask for (none: no layout here uses instance binding
// adapters) and inflate, which binds the layout as ViewDataBinding.inflateInternal does (the
// package of the binding classes is that of the binding running on the call stack, as when a
// binding fills a list through setEntries).
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    /**
     * Always null here; unlike the library, there is no setDefaultComponent to change it.
     */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, layoutId, parent, attachToParent, null);
    }
}
