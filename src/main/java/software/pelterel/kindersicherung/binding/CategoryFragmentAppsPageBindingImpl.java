/*
 * Shows the page's empty-state text only while isEmpty is true. setIsEmpty and invalidateAll
 * record dirty bits and request a rebind. executeBindings then takes and clears those bits under
 * the lock and sets the text view's visibility from the value it read.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

/**
 * Dirty bits are 1 for isEmpty and 2 for everything; 4 and 8 are set only locally during executeBindings() and
 * never stored.
 */
public class CategoryFragmentAppsPageBindingImpl extends CategoryFragmentAppsPageBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the list is found by id, at slot 2; the constructor reads slots 0 and 1 as the root
     * frame and the text view.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final TextView contentView;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 2 before the
     * first pass.
     */
    private long mDirtyFlags = -1;
    private final FrameLayout container;

    static {
        sViewsWithIds.put(R.id.recycler, 2);
    }

    public CategoryFragmentAppsPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Property id 5 is the same id that setVariable accepts for isEmpty.
        notifyPropertyChanged(5);
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops any pending isEmpty bit, which does no harm because bit 2
            // alone still passes the mask of 3.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    private CategoryFragmentAppsPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[2]);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.contentView = (TextView) bindings[1];
        this.contentView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Stays false unless a dirty pass finds that isEmpty is false.
        boolean hasItems = false;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean isEmpty = this.isEmpty;
        // Example: right after construction the flags are 2 and isEmpty is still false, so
        // hasItems becomes true and the text is hidden. After setIsEmpty(true) the flags are 1,
        // and the text is shown.
        if ((dirtyFlags & 3) != 0) {
            if ((dirtyFlags & 3) != 0) {
                if (isEmpty) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            if (!isEmpty) {
                hasItems = true;
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // 8 is View.GONE and 0 is View.VISIBLE, so the text shows only when the list is
            // empty.
            contentView.setVisibility(hasItems ? 8 : 0);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (5 == variableId) {
            // The cast unboxes, so a null variable throws NullPointerException and a non-Boolean
            // one throws ClassCastException.
            setIsEmpty((boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
