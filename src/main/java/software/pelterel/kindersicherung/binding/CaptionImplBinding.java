/*
 * Concrete binding that puts the text variable into the label, the TextView that is also the
 * layout root. setText stores the value, ORs in bit 0x1 and requests a rebind, and invalidateAll
 * sets bit 0x2. executeBindings then copies and clears the flags and writes the text when either
 * bit is set. The dirty-flag long is the state shared between these paths, and setters,
 * invalidateAll, hasPendingBindings and executeBindings touch it only inside synchronized(this).
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class CaptionImplBinding extends software.pelterel.kindersicherung.binding.CaptionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        // With viewIds null and one slot requested, mapBindings returns an array holding only the
        // root view.
        viewIds = null;
    }
    // views
    @NonNull
    private final TextView label;
    // runtime
    private long dirtyFlags = -1L;
    // ============================
    // Constructor
    // ============================
    public CaptionImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewIds));
    }

    // ============================
    // Setter
    // ============================
    @Override
    public void setText(@Nullable String Text) {
        this.text = Text;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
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
            // Assignment replaces any pending 0x1, and nothing is lost because executeBindings
            // tests both bits with the same 0x3 mask.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private CaptionImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @Nullable final Object[] bindings) {
        super(bindingComponent, root, 0
        );

        // Slot 0 is the root, so label and getRoot() refer to the same TextView.
        this.label = (TextView) bindings[0];
        this.label.setTag(null);
        setRootTag(root);
        // invalidate all
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Copying and zeroing in one locked step means a setText that arrives during this pass
            // sets a fresh bit and schedules another pass instead of being lost.
            this.dirtyFlags = 0;
        }
        // Field
        String text = this.text;

        // Update All
        if ((dirtyFlags & 0x3L) != 0) {
            // Binder
            TextViewBindingAdapter.setText(this.label, text);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (11 == variableId) {
            setText((String) variable);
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
