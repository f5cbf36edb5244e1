// Stand-in for androidx.databinding.DataBindingComponent (the data-binding runtime, which no
// registry serves). The layouts here use no instance binding adapters, so the component holds none.
package androidx.databinding;

public interface DataBindingComponent {
}
