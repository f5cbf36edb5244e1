// Stand-in for androidx.databinding.DataBindingUtil (the data-binding runtime, which no registry
// serves): only the default component the bindings ask for. No component is set unless a caller
// sets one.
package androidx.databinding;

public class DataBindingUtil {
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static void setDefaultComponent(DataBindingComponent component) {
        sDefaultComponent = component;
    }
}
