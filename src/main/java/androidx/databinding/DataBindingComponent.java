package androidx.databinding;

/**
 * The binding component interface that the data binding compiler generates for the app (the runtime jar only
 * refers to it). The App Pass layouts use no instance binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
