package android.databinding;

/**
 * Stands in for the interface the data binding build generates; the layouts bind no adapters,
 * so it has no members.
 */
public interface DataBindingComponent {
}
