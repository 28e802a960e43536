/*
 * Base binding for the blocked time areas layout. It exposes the root coordinator and five
 * id-bearing views as public fields, and it inflates the layout into a view tree that is not
 * attached to anything. It declares no bindable variables, so callers use it only to reach views.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

public abstract class BlockedTimeAreasViewBinding extends ViewDataBinding {
    public final Button btnCopyToOtherDays;
    public final Button btnHelp;
    public final CoordinatorLayout coordinatorLayout;
    public final CheckBox checkBox;
    public final RecyclerView recyclerView;
    public final Spinner spinner;

    /**
     * Only stores the views; the generated subclass decides which mapped slot feeds each
     * parameter.
     */
    protected BlockedTimeAreasViewBinding(final Object bindingComponent, final View view, final int countViews, final Button btnCopyToOtherDays, final Button btnHelp, final CoordinatorLayout coordinatorLayout, final CheckBox checkBox, final RecyclerView recyclerView, final Spinner spinner) {
        super(bindingComponent, view, countViews);
        this.btnCopyToOtherDays = btnCopyToOtherDays;
        this.btnHelp = btnHelp;
        this.coordinatorLayout = coordinatorLayout;
        this.checkBox = checkBox;
        this.recyclerView = recyclerView;
        this.spinner = spinner;
    }

    public static BlockedTimeAreasViewBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BlockedTimeAreasViewBinding inflate(final LayoutInflater inflater, final Object component) {
        // Inflates with a null parent and attachToRoot false, so the caller must add the root view
        // to a hierarchy itself.
        return (BlockedTimeAreasViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.blocked_time_areas_view, null, false, component);
    }
}
