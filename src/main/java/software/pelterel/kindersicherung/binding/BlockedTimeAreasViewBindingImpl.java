/*
 * Concrete binding for the blocked time areas layout. The constructor maps six view slots, the
 * root plus five views found by id, and passes them up in the base class's parameter order.
 * Because the layout has no variables, a rebind only clears the dirty flag.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

public class BlockedTimeAreasViewBindingImpl extends BlockedTimeAreasViewBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot number. Slot 0 is the root, so ids start at 1 and the mapped
     * array has six entries.
     */
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    public BlockedTimeAreasViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, BlockedTimeAreasViewBindingImpl.sIncludes, BlockedTimeAreasViewBindingImpl.sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so a pass only clears the pending flag that hasPendingBindings
        // reports.
        synchronized (this) {
            this.mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    private BlockedTimeAreasViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 3 becomes btnCopyToOtherDays and index 2 becomes btnHelp.
        super(bindingComponent, root, 0, (Button) bindings[3], (Button) bindings[2], (CoordinatorLayout) bindings[0], (CheckBox) bindings[4], (RecyclerView) bindings[5], (Spinner) bindings[1]);
        // Marks everything dirty until invalidateAll overwrites it with 1 and schedules the first
        // pass.
        this.mDirtyFlags = -1L;
        // Clears the root's layout tag once the views have been mapped.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.spinner_day, 1);
        BlockedTimeAreasViewBindingImpl.sViewsWithIds.put(R.id.btn_help, 2);
        BlockedTimeAreasViewBindingImpl.sViewsWithIds.put(R.id.btn_copy_to_other_days, 3);
        BlockedTimeAreasViewBindingImpl.sViewsWithIds.put(R.id.detailed_mode, 4);
        BlockedTimeAreasViewBindingImpl.sViewsWithIds.put(R.id.recycler, 5);
    }

    /**
     * This layout has no variables, so every id is rejected.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
