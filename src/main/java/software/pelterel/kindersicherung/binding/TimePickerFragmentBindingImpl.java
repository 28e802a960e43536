/*
 * Binds the time picker's start and end texts into two text views. Each setter stores its value,
 * sets its own dirty bit, notifies the property and requests a rebind. executeBindings then takes
 * the bits under the lock and rewrites only the views whose own bit, or the all-bit, is set. The
 * other nine views are mapped by id and passed to the base class untouched.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import software.pelterel.kindersicherung.R;

public class TimePickerFragmentBindingImpl extends TimePickerFragmentBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 is endText, bit 2 is startText and bit 4 is everything; -1 applies only before the
     * constructor's invalidateAll.
     */
    private long mDirtyFlags;
    private final ScrollView scrollView;
    private final TextView startTextView;
    private final TextView endTextView;

    public TimePickerFragmentBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
        // Twelve slots: 0 is the scroll view root, 1 and 2 are the text views, and 3 to 11 come
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, TimePickerFragmentBindingImpl.sIncludes, TimePickerFragmentBindingImpl.sViewsWithIds));
    }

    @Override
    public void setStartText(final String startText) {
        this.startText = startText;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        // 19 is the id that setVariable maps to setStartText, and the two must stay equal.
        notifyPropertyChanged(19);
        requestRebind();
    }

    @Override
    public void setEndText(final String endText) {
        this.endText = endText;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Sets only the all-bit, which the masks in executeBindings() still test for both texts.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private TimePickerFragmentBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Slot order matters: bindings[10] is the checkbox and bindings[11] is the ok button,
        // matching the ids registered in the static block.
        super(bindingComponent, root, 0, (CheckBox) bindings[10], (SeekBar) bindings[7], (Button) bindings[9], (SeekBar) bindings[8], (RadioButton) bindings[4], (RadioButton) bindings[5], (RadioButton) bindings[6], (Button) bindings[11], (RadioGroup) bindings[3]);
        this.mDirtyFlags = -1L;
        (this.scrollView = (ScrollView) bindings[0]).setTag(null);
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
        final String endText = this.endText;
        final String startText = this.startText;
        // Mask 6 is bit 2 or the all-bit. Example: after setEndText alone the flags are 1, so 1 &
        // 6 is 0 and the start view is left as it is, while 1 & 5 rewrites the end view.
        if ((mDirtyFlags & 0x6L) != 0x0L) {
            TextViewBindingAdapter.setText(this.startTextView, startText);
        }
        if ((mDirtyFlags & 0x5L) != 0x0L) {
            TextViewBindingAdapter.setText(this.endTextView, endText);
        }
    }

    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.radio_group, 3);
        TimePickerFragmentBindingImpl.sViewsWithIds.put(R.id.mode_allow, 4);
        TimePickerFragmentBindingImpl.sViewsWithIds.put(R.id.mode_block, 5);
        TimePickerFragmentBindingImpl.sViewsWithIds.put(R.id.mode_limit, 6);
        TimePickerFragmentBindingImpl.sViewsWithIds.put(R.id.hours_bar, 7);
        TimePickerFragmentBindingImpl.sViewsWithIds.put(R.id.minutes_bar, 8);
        TimePickerFragmentBindingImpl.sViewsWithIds.put(R.id.manage_blocked_times, 9);
        TimePickerFragmentBindingImpl.sViewsWithIds.put(R.id.apply_to_all_days, 10);
        TimePickerFragmentBindingImpl.sViewsWithIds.put(R.id.ok, 11);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (19 == variableId) {
            // The cast makes a non-String variable fail with ClassCastException, while null is
            // accepted and stored.
            setStartText((String) variable);
        } else if (8 == variableId) {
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
