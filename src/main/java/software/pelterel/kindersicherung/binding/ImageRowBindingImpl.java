/*
 * Binds a title and a subtitle to two TextViews inside a card row. The setters store the value,
 * set bit 0x1 for the title or 0x2 for the subtitle, notify and request a rebind, and
 * executeBindings applies only the changed parts. The subtitle view is hidden when its text is
 * null or empty, while the title view keeps its visibility. Bit 0x4 marks a full rebind and is
 * part of both masks.
 */
package software.pelterel.kindersicherung.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import software.pelterel.kindersicherung.R;

public class ImageRowBindingImpl extends ImageRowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the icon needs an id entry. Slot 0 is read as the card root, and slots 1 and 2 as
        // the title and subtitle views.
        sViewsWithIds.put(R.id.icon, 3);
    }
    // views
    @NonNull
    private final CardView cardView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView subtitleView;

    public ImageRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 4 covers the card, title, subtitle and icon slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ImageRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[3]
            );
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the subtitle visibility is set even when no setter is ever
        // called.
        invalidateAll();
    }
    // one bit per variable that still has to be bound, 0x4 rebinds everything
    private long mDirtyFlags = -1L;

    public void invalidateAll() {
        synchronized(this) {
            // Overwrites pending bits with 0x4. Both masks 0x5 and 0x6 contain it, so one call
            // refreshes title and subtitle.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work from any setter or invalidateAll call until executeBindings
            // resets the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The id sent here is the one setVariable maps back to setTitle.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Id 22 is the one setVariable routes to setSubtitle, keeping notification and dispatch in
        // step.
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and resets the flags under the lock. A setter that runs afterwards sets its bit
        // again and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String Title = mTitle;
        java.lang.String Subtitle = mSubtitle;
        int subtitleViewViewGONEViewVISIBLE = 0;
        boolean Subtitle1 = false;

        // Example: setSubtitle("") sets 0x2, so 0x6 matches, isEmpty is true and the subtitle
        // becomes GONE. The title block with mask 0x5 is skipped.
        if ((dirtyFlags & 0x6L) != 0) {

                Subtitle1 = TextUtils.isEmpty(Subtitle);
            if((dirtyFlags & 0x6L) != 0) {
                if(Subtitle1) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read TextUtils.isEmpty(Subtitle) ? View.GONE : View.VISIBLE
                subtitleViewViewGONEViewVISIBLE = ((Subtitle1) ? (View.GONE) : (View.VISIBLE));
        }
        // The title gets text only, with no visibility change, so an empty title leaves an empty
        // but visible view.
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, Title);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.subtitleView.setVisibility(subtitleViewViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.subtitleView, Subtitle);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts ids 3 and 22 only; any other id returns false without side effects. A non-String
        // value throws ClassCastException.
        if (3 == variableId) {
            setTitle((String) variable);
        } else if (22 == variableId) {
            setSubtitle((String) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * No observable fields are registered, so this never requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
