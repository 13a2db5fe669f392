package android.databinding;

/**
 * The app's data-binding component, as the data-binding compiler would generate it: the bindings
 * take it in their constructors, and this app has no binding adapters that need an instance.
 */
public interface DataBindingComponent {
}
