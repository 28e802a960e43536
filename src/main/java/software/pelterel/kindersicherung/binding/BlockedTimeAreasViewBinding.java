package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding for the blocked time areas layout, with fixed references to its widgets.
 */
public abstract class BlockedTimeAreasViewBinding extends ViewDataBinding {
    public final Button firstButton;
    public final Button secondButton;
    public final CoordinatorLayout coordinatorLayout;
    public final CheckBox checkBox;
    public final RecyclerView recyclerView;
    public final Spinner spinner;

    protected BlockedTimeAreasViewBinding(final Object bindingComponent, final View view, final int countViews, final Button firstButton, final Button secondButton, final CoordinatorLayout coordinatorLayout, final CheckBox checkBox, final RecyclerView recyclerView, final Spinner spinner) {
        super(bindingComponent, view, countViews);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.coordinatorLayout = coordinatorLayout;
        this.checkBox = checkBox;
        this.recyclerView = recyclerView;
        this.spinner = spinner;
    }

    /**
     * Inflates without a parent, so the caller is responsible for attaching the root.
     */
    public static BlockedTimeAreasViewBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BlockedTimeAreasViewBinding inflate(final LayoutInflater inflater, final Object component) {
        // Same layout id as internal id 1 in the mapper.
        return (BlockedTimeAreasViewBinding) ViewDataBinding.inflateInternal(inflater, 2131492909, null, false, component);
    }
}
