/*
 * Concrete binding for recycler_dialog with no variables. mapBindings fills two slots, the root in
 * 0 and the RecyclerView found by ID in 1, and both go straight to the superclass fields. It keeps
 * no view of its own, and its binding pass only clears the dirty flags.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

public class RecyclerScreenImplBinding extends software.pelterel.kindersicherung.binding.RecyclerScreenBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.recycler, 1);
    }
    // runtime
    private long dirtyFlags = -1L;
    // ============================
    // Constructor
    // ============================
    public RecyclerScreenImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewIds));
    }

    // ============================
    // ViewDataBinding
    // ============================
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override

    public void invalidateAll() {
        synchronized(this) {
            // With a single flag, hasPendingBindings is true from construction until the first
            // executeBindings.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private RecyclerScreenImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @Nullable final Object[] bindings) {
        super(bindingComponent, root, 0
            , (CoordinatorLayout) bindings[0]
            , (RecyclerView) bindings[1]
        );

        // The root slot is the coordinator, so its tag is cleared through the superclass field,
        // which is already assigned because super runs first.
        this.coordinator.setTag(null);
        setRootTag(root);
        // invalidate all
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected, so this binding cannot be fed data through generic
        // setVariable calls.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
