/*
 * Abstract binding for a tile layout with five variables: text, listener, enabled, rule and state.
 * They are kept in protected fields that the concrete subclass writes through the abstract setters
 * and reads when binding or handling a click. It exposes no view fields. The static inflate
 * methods create the binding from R.layout.fragment_blocked_time_areas_minute_tile via
 * ViewDataBinding.inflateInternal, and the three-argument form uses the default component.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.ui.manage.category.common.RuleActionListener;
import software.pelterel.kindersicherung.ui.manage.category.common.RuleItem;
import software.pelterel.kindersicherung.ui.manage.category.common.RuleState;

import software.pelterel.kindersicherung.R;

public abstract class ManageItemBinding extends ViewDataBinding {
    // variables
    protected String text;
    protected RuleActionListener listener;
    /**
     * A boxed Boolean, so an unset value is null; the subclass unboxes null as false.
     */
    protected Boolean enabled;
    /**
     * rule and listener are not shown in the view; the subclass reads them only when the tile is
     * clicked.
     */
    protected RuleItem rule;
    protected RuleState state;

    // ============================
    // Constructor
    // ============================
    protected ManageItemBinding(Object bindingComponent, @NonNull View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    // ============================
    // ViewDataBinding
    // ============================
    @NonNull
    public static ManageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ManageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ManageItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_blocked_time_areas_minute_tile, root, attachToRoot, bindingComponent);
    }

    public abstract void setText(@Nullable String text);

    public abstract void setListener(@Nullable RuleActionListener listener);

    public abstract void setRule(@Nullable RuleItem rule);

    public abstract void setState(@Nullable RuleState state);

    public abstract void setEnabled(@Nullable Boolean enabled);
}
