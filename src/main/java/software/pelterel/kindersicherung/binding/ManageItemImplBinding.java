/*
 * Concrete tile binding that shows text in a single TextView, colours its background from the
 * enabled flag and the rule state, and forwards clicks to the listener along with the current
 * rule. Each setter stores its value, ORs in its own dirty bit (rule 0x1, state 0x2, listener 0x4,
 * enabled 0x8, text 0x10) and requests a rebind, while invalidateAll sets 0x20 to mean everything.
 * executeBindings derives extra bits from these values to pick which colour lookups run, then
 * writes the click listener, background and text. Rule and listener never reach the view; handle
 * reads them at click time.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import software.pelterel.kindersicherung.generated.callback.ClickListener;
import software.pelterel.kindersicherung.ui.manage.category.common.RuleActionListener;
import software.pelterel.kindersicherung.ui.manage.category.common.RuleItem;
import software.pelterel.kindersicherung.ui.manage.category.common.RuleState;

import software.pelterel.kindersicherung.R;

public class ManageItemImplBinding extends ManageItemBinding implements ClickListener.ClickHandler  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        viewIds = null;
    }
    // views
    @NonNull
    private final TextView label;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener clickListener;
    // runtime
    private long dirtyFlags = -1L;
    // ============================
    // Constructor
    // ============================
    public ManageItemImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewIds));
    }

    /**
     * Called through the ClickListener built in the constructor with source id 1; neither sourceId
     * nor the view is read. A null listener drops the click, while a null rule is still passed on.
     */
    @Override
    public final void handle(int sourceId, @Nullable final android.view.View callbackView) {
        // Field
        RuleActionListener listener = this.listener;
        // The fields are read at click time, so a setRule or setListener made after the last
        // binding pass already applies.
        RuleItem ruleItem = this.rule;
        // Callback
        boolean listenerNotNull = false;
        listenerNotNull = (listener != null);

        if(listenerNotNull) {
            listener.onRuleClicked(ruleItem);
        }
    }

    // ============================
    // Setter
    // ============================
    @Override
    public void setRule(@Nullable RuleItem Rule) {
        this.rule = Rule;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setState(@Nullable RuleState State) {
        this.state = State;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable RuleActionListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setEnabled(@Nullable Boolean Enabled) {
        this.enabled = Enabled;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setText(@Nullable String Text) {
        this.text = Text;
        synchronized(this) {
            dirtyFlags |= 0x10L;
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
            // This replaces the flags rather than ORing them: 0x20 is in every mask tested in
            // executeBindings, so it stands for all variables at once.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    private ManageItemImplBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @Nullable final Object[] bindings) {
        super(bindingComponent, root, 0
        );

        this.label = (TextView) bindings[0];
        this.label.setTag(null);
        setRootTag(root);
        // Created once, after the views are mapped. It is installed on the label only when bit
        // 0x20 is set, that is, on the pass after invalidateAll.
        clickListener = new ClickListener(this, 1);
        // invalidate all
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means the derived bits ORed in below live only in
        // this local copy and never carry into the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Field
        RuleState state = this.state;
        Boolean enabled = this.enabled;
        String text = this.text;
        // Value
        boolean enabledSafeUnbox = false;
        boolean stateAllowed = false;
        boolean stateBlocked = false;
        int allowedOrNeutralColor = 0;
        int stateColor = 0;
        int labelBackgroundColor = 0;
        // Value Calculator
        if ((dirtyFlags & 0x2aL) != 0) {
            // safe unbox
            enabledSafeUnbox = ViewDataBinding.safeUnbox(enabled);
            // Mask 0x2a is 0x20 | 0x8 | 0x2, so the colour is recomputed when enabled or state
            // changes or on a full invalidate. Bit 0x200 marks enabled true and 0x100 enabled
            // false, and only the false case goes on to examine the state.
            if ((dirtyFlags & 0x2aL) != 0) {
                if (enabledSafeUnbox) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // compare
            stateBlocked = (state == RuleState.Blocked);
            // Under 0x100, bit 0x80 marks a Blocked state and 0x40 any other state, null included,
            // which then gets the allowed-or-neutral check.
            if ((dirtyFlags & 0x100L) != 0) {
                if (stateBlocked) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // compare
            stateAllowed = (state == RuleState.Allowed);
            if ((dirtyFlags & 0x40L) != 0) {
                if (stateAllowed) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Example: enabled null and state Allowed set 0x100 and then 0x40, giving tile_allowed
            // here. A null state or any state other than Allowed gives tile_neutral.
            allowedOrNeutralColor = ViewDataBinding.getColorFromResource(label, stateAllowed ? R.color.tile_allowed : R.color.tile_neutral);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            stateColor = stateBlocked ? ViewDataBinding.getColorFromResource(label, R.color.tile_blocked) : allowedOrNeutralColor;

        }
        if ((dirtyFlags & 0x2aL) != 0) {
            // Enabled wins over state: with enabled true the colour is tile_enabled whatever the
            // state holds.
            labelBackgroundColor = enabledSafeUnbox ? ViewDataBinding.getColorFromResource(label, R.color.tile_enabled) : stateColor;
        }

        // Update All
        // Update Listener...
        if ((dirtyFlags & 0x20L) != 0) {
            // A later setListener needs no reattach, because the callback reads this.listener
            // itself each time.
            this.label.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            ViewBindingAdapter.setBackground(this.label, Converters.convertColorToDrawable(labelBackgroundColor));
        }

        // Update All
        if ((dirtyFlags & 0x30L) != 0) {
            // Binder
            TextViewBindingAdapter.setText(this.label, text);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Each id matches the one its setter passes to notifyPropertyChanged. An id outside these
        // five returns false without touching any field, and a value of the wrong type throws
        // ClassCastException on the cast.
        if (15 == variableId) {
            setRule((RuleItem) variable);
        } else if (6 == variableId) {
            setState((RuleState) variable);
        } else if (21 == variableId) {
            setListener((RuleActionListener) variable);
        } else if (14 == variableId) {
            setEnabled((Boolean) variable);
        } else if (11 == variableId) {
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
