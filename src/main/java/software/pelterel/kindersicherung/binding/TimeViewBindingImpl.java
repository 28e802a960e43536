/*
 * Binds a start text and an end text into two text views under a frame root, using the same
 * dirty-bit scheme as the time picker binding but with the bits reversed. The setters store the
 * value, mark a bit and request a rebind. executeBindings takes and clears the bits under the lock
 * and rewrites only the views that are affected.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class TimeViewBindingImpl extends TimeViewBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 is startText, bit 2 is endText and bit 4 is everything. This is the reverse of
     * TimePickerFragmentBindingImpl, so masks cannot be copied between the two classes.
     */
    private long mDirtyFlags;
    private final FrameLayout container;
    private final TextView startTextView;
    private final TextView endTextView;

    public TimeViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots hold the root frame and the two text views; sViewsWithIds is null since no
        // view is found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, TimeViewBindingImpl.sIncludes, TimeViewBindingImpl.sViewsWithIds));
    }

    @Override
    public void setStartText(final String startText) {
        this.startText = startText;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        // 12 here and 27 in setEndText are the ids that setVariable checks, and they differ from
        // the time picker's 19 and 8.
        notifyPropertyChanged(12);
        requestRebind();
    }

    @Override
    public void setEndText(final String endText) {
        this.endText = endText;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        requestRebind();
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
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private TimeViewBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        (this.container = (FrameLayout) bindings[0]).setTag(null);
        (this.startTextView = (TextView) bindings[1]).setTag(null);
        (this.endTextView = (TextView) bindings[2]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags = 0L;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        String startText = this.startText;
        final String endText = this.endText;
        // Example: setStartText("a") alone leaves the flags at 1, so 1 & 5 updates the start view
        // and 1 & 6 is 0, which leaves the end view unchanged. After invalidateAll, both masks hit
        // bit 4.
        if ((mDirtyFlags & 0x5L) != 0x0L) {
            TextViewBindingAdapter.setText(this.startTextView, startText);
        }
        if ((mDirtyFlags & 0x6L) != 0x0L) {
            TextViewBindingAdapter.setText(this.endTextView, endText);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (12 == variableId) {
            setStartText((String) variable);
        } else if (27 == variableId) {
            setEndText((String) variable);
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
