/*
 * Base binding for the category apps page; it exposes the list and holds the isEmpty value that
 * the subclass binds.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

/**
 * The isEmpty flag only drives the visibility of the empty-state text.
 */
public abstract class CategoryFragmentAppsPageBinding extends ViewDataBinding {
    /**
     * Written by the subclass's setIsEmpty before it schedules a rebind, and read when bindings
     * execute.
     */
    protected boolean isEmpty;
    public final RecyclerView recyclerView;

    /**
     * coveredViews goes straight to ViewDataBinding; the subclass passes 0.
     */
    protected CategoryFragmentAppsPageBinding(Object bindingComponent, View view, int coveredViews, RecyclerView recyclerView) {
        super(bindingComponent, view, coveredViews);
        this.recyclerView = recyclerView;
    }

    public abstract void setIsEmpty(boolean isEmpty);

    public static CategoryFragmentAppsPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CategoryFragmentAppsPageBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates unattached, with a null parent, using the given binding component.
        return (CategoryFragmentAppsPageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.category_fragment_apps_page, null, false, component);
    }
}
