/*
 * Concrete binding for statistic_fragment with no variables. It maps six slots, the root plus five
 * ID-mapped views, passes five of them to the superclass and keeps the root layout itself. Because
 * nothing is bound, executeBindings only clears the flags, setVariable rejects every id and
 * onFieldChange never reports a change.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

public class ListPanelImplBinding extends software.pelterel.kindersicherung.binding.ListPanelBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        // Slot numbers here must match the indices read in the private constructor; for example,
        // spinner_day at 4 is cast to AppCompatSpinner. A mismatch fails with ClassCastException
        // at construction.
        viewIds.put(R.id.grant_permission, 1);
        viewIds.put(R.id.permission_message, 2);
        viewIds.put(R.id.grant, 3);
        viewIds.put(R.id.spinner_day, 4);
        viewIds.put(R.id.recycler, 5);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // runtime
    private long dirtyFlags = -1L;
    // ============================
    // Constructor
    // ============================
    public ListPanelImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewIds));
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
            // Bit 0x1 is the only flag this binding uses, so any nonzero value means a pass is
            // pending.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private ListPanelImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @Nullable final Object[] bindings) {
        // Arguments follow the superclass parameters. grant (slot 3) is the button,
        // grant_permission (slot 1) the layout argument and permission_message (slot 2) the card,
        // then come recycler (5) and spinner_day (4).
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (LinearLayout) bindings[1]
            , (CardView) bindings[2]
            , (RecyclerView) bindings[5]
            , (AppCompatSpinner) bindings[4]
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
