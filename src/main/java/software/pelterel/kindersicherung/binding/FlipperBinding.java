/*
 * Concrete binding for a layout with a view flipper, a save button, a source-day layout and seven
 * day check boxes, which it hands to its SettingsFlipperBinding superclass; it keeps the root
 * layout and a message TextView for itself. Its single variable, the title, drives only the
 * message. setTitle stores it in the inherited mTitle, ORs in bit 0x1 and requests a rebind,
 * invalidateAll sets 0x2, and executeBindings turns the title into one of two string resources.
 * The check boxes and button are not bound to anything here.
 */
package software.pelterel.kindersicherung.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import software.pelterel.kindersicherung.R;
import software.pelterel.kindersicherung.ui.view.SafeViewFlipper;

public class FlipperBinding extends SettingsFlipperBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        // Slots 0 and 1 are not in this table: the constructor reads them as the root and the
        // message text, and the count of 12 covers them plus these ten IDs.
        viewIds.put(R.id.flipper, 2);
        viewIds.put(R.id.select_source_day, 3);
        viewIds.put(R.id.to_monday, 4);
        viewIds.put(R.id.to_tuesday, 5);
        viewIds.put(R.id.to_wednesday, 6);
        viewIds.put(R.id.to_thursday, 7);
        viewIds.put(R.id.to_friday, 8);
        viewIds.put(R.id.to_saturday, 9);
        viewIds.put(R.id.to_sunday, 10);
        viewIds.put(R.id.save_button, 11);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView messageText;
    // runtime
    private long dirtyFlags = -1L;
    // ============================
    // Constructor
    // ============================
    public FlipperBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includes, viewIds));
    }

    // ============================
    // Setter
    // ============================
    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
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
            // The first pass after construction sees only 0x2, which passes every 0x3 test, so it
            // always writes the message.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private FlipperBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @Nullable final Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order (slot 8, for example,
        // comes before slot 4), so changing either order means checking every cast below.
        super(bindingComponent, root, 0
            , (SafeViewFlipper) bindings[2]
            , (Button) bindings[11]
            , (LinearLayout) bindings[3]
            , (CheckBox) bindings[8]
            , (CheckBox) bindings[4]
            , (CheckBox) bindings[9]
            , (CheckBox) bindings[10]
            , (CheckBox) bindings[7]
            , (CheckBox) bindings[5]
            , (CheckBox) bindings[6]
        );

        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageText = (TextView) bindings[1];
        this.messageText.setTag(null);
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
        String title = this.mTitle;
        // Value
        String messageTextObject = null;
        boolean titleEmpty = false;
        // Value Calculator
        if ((dirtyFlags & 0x3L) != 0) {
            // empty calc
            titleEmpty = TextUtils.isEmpty(title);
            // Bit 0x8 marks an empty title and 0x4 a non-empty one; 0x4 then decides whether the
            // formatted message is built at all.
            if ((dirtyFlags & 0x3L) != 0) {
                if (titleEmpty) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
        }
        // replace calc
        String titleMessage = null;
        if ((dirtyFlags & 0x4L) != 0) {
            // Example: title "A" is formatted into copy_blocked_time_areas_message. This format
            // call is skipped entirely for a null or empty title.
            titleMessage = messageText.getResources().getString(R.string.copy_blocked_time_areas_message, title);
        }
        // replace calc
        if ((dirtyFlags & 0x3L) != 0) {
            if (titleEmpty) {
                // TextUtils.isEmpty is true for both null and "", so either one selects the fixed
                // copy_blocked_time_areas_select_day text.
                messageTextObject = messageText.getResources().getString(R.string.copy_blocked_time_areas_select_day);
            } else {
                messageTextObject = titleMessage;
            }
        }

        // Update All
        if ((dirtyFlags & 0x3L) != 0) {
            // Binder
            TextViewBindingAdapter.setText(messageText, messageTextObject);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (2 == variableId) {
            // A non-String variable throws ClassCastException on this cast. Null is accepted and
            // shows the select-day text on the next pass.
            setTitle((String) variable);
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
