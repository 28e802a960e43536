/*
 * Concrete binding for the card layout. It has no variables, so its only job is to locate views
 * and meet the ViewDataBinding contract. The public constructor asks mapBindings for four slots,
 * the root plus three ID-mapped views, and the private one hands slots 1 to 3 to the superclass.
 * executeBindings only clears the dirty flags, so after the first pass hasPendingBindings reports
 * false until invalidateAll runs again.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public class CheckCardImplBinding extends software.pelterel.kindersicherung.binding.CheckCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        // Each entry maps a view ID to its slot in the bindings array. Slot 0 is left for the
        // root, which is why the count passed to mapBindings is 4.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.code_refresh_card, 1);
        viewIds.put(R.id.icon, 2);
        viewIds.put(R.id.learn_code_checkbox, 3);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // runtime
    private long dirtyFlags = -1L;
    // ============================
    // Constructor
    // ============================
    public CheckCardImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIds));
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
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private CheckCardImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @Nullable final Object[] bindings) {
        super(bindingComponent, root, 0
            , (CardView) bindings[1]
            , (ImageView) bindings[2]
            , (CheckBox) bindings[3]
        );

        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
        // No variable id is accepted, so every setVariable call returns false and leaves the views
        // untouched.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
