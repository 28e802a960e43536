/*
 * Concrete binding that shows or hides part of the layout from the expanded variable. setExpanded
 * stores the flag, ORs in bit 0x1 and requests a rebind, and invalidateAll sets 0x2.
 * executeBindings then maps expanded to VISIBLE or GONE and applies it to the header layout and
 * the divider. The bindings array has six slots: root 0, divider 1, header layout 2, and three
 * ID-mapped views 3 to 5, which the constructor hands to the superclass along with slot 2.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public class SectionImplBinding extends software.pelterel.kindersicherung.binding.SectionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        // Slots 1 and 2 are not listed here; only these three views are found by ID.
        viewIds.put(R.id.disable_temporarily, 3);
        viewIds.put(R.id.disable_temporarily_title, 4);
        viewIds.put(R.id.disable_temporarily_text, 5);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final View divider;
    // runtime
    private long dirtyFlags = -1L;
    // ============================
    // Constructor
    // ============================
    public SectionImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewIds));
    }

    // ============================
    // Setter
    // ============================
    @Override
    public void setExpanded(boolean Expanded) {
        this.expanded = Expanded;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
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
            // Assigning 0x2 drops any pending 0x1, which loses nothing because both bits pass the
            // same 0x3 mask.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private SectionImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @Nullable final Object[] bindings) {
        // Slot 3 (disable_temporarily) goes to bodyLayout, slot 5 (disable_temporarily_text) to
        // titleText and slot 4 (disable_temporarily_title) to subtitleText, following the
        // superclass parameter order.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
        );

        this.headerLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Slot 1 is typed as a plain View, so any view type at that position fits.
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        setRootTag(root);
        // invalidate all
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Field
        boolean expanded = this.expanded;
        // Value
        int dividerVisibility = 0;
        int expandedVisibility = 0;
        // Value Calculator
        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                if (expanded) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }

        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: expanded true gives VISIBLE for both views, and false gives GONE. Before
            // any setExpanded call the field holds its default of false, so the first pass hides
            // both views.
            expandedVisibility = expanded ? View.VISIBLE : View.GONE;
            dividerVisibility = expanded ? View.VISIBLE : View.GONE;
        }

        // Update All
        if ((dirtyFlags & 0x3L) != 0) {
            // Drives the field passed from bindings[2], not the one mapped from
            // R.id.disable_temporarily.
            this.headerLayout.setVisibility(expandedVisibility);
            this.divider.setVisibility(dividerVisibility);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (18 == variableId) {
            // The cast unboxes, so the variable must be a non-null Boolean.
            setExpanded((boolean) variable);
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
