/*
 * Abstract binding exposing the CoordinatorLayout root and a RecyclerView of
 * R.layout.recycler_dialog as public fields, with no variables. Unlike the other inflate pairs,
 * these take no parent: the layout is always inflated with a null root and attachToRoot false, so
 * the returned root has no parent until it is added somewhere.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

public abstract class RecyclerScreenBinding extends ViewDataBinding {
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final RecyclerView recycler;

    // ============================
    // Constructor
    // ============================
    protected RecyclerScreenBinding(Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull CoordinatorLayout coordinator
        , @NonNull RecyclerView recycler

    ) {
        super(bindingComponent, root, localFieldCount);

        this.coordinator = coordinator;
        this.recycler = recycler;
    }

    // ============================
    // ViewDataBinding
    // ============================
    @NonNull
    public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent, LayoutInflater does not build layout params for the root from its
        // layout attributes.
        return (RecyclerScreenBinding)ViewDataBinding.inflateInternal(inflater, R.layout.recycler_dialog, null, false, bindingComponent);
    }

}
