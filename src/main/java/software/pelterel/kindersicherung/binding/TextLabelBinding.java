/*
 * Concrete binding that writes the text variable, kept in the mText field of its TextRowBinding
 * superclass, into the label TextView that forms the layout root. setText stores the string, ORs
 * in dirty bit 0x1 and requests a rebind, and invalidateAll sets 0x2. executeBindings snapshots
 * and clears the flags under the lock and calls TextViewBindingAdapter.setText when either bit is
 * set. It has no other variables, so setVariable accepts only id 11 and onFieldChange never
 * reports a change.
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

public class TextLabelBinding extends software.pelterel.kindersicherung.binding.TextRowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        // A null ID table and a slot count of 1 leave the root as the only mapped view.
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
    public TextLabelBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewIds));
    }

    // ============================
    // Setter
    // ============================
    @Override
    public void setText(@Nullable String Text) {
        this.mText = Text;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies observers under id 11, the same id that setVariable routes to this setter.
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
            // Setting rather than ORing is enough, because 0x2 alone already passes the 0x3 mask.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private TextLabelBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @Nullable final Object[] bindings) {
        super(bindingComponent, root, 0
        );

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
            // The local copy keeps this pass's bits. A setText during the pass sets a new bit on
            // the field and triggers its own rebind.
            this.dirtyFlags = 0;
        }
        // Field
        String text = this.mText;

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
