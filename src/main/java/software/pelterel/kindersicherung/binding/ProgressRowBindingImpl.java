/*
 * Binds title and subtitle text to two TextViews in a card row, and hides each one when its value
 * is null or empty. The setters store the value, set bit 0x1 or 0x2, notify and request a rebind;
 * executeBindings takes and clears the bits and updates only the matching view. Bit 0x4 refreshes
 * both views and is what invalidateAll sets, including at construction.
 */
package software.pelterel.kindersicherung.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import software.pelterel.kindersicherung.R;

public class ProgressRowBindingImpl extends ProgressRowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the progress bar has an id entry. Slot 0 is read as the card root, 1 as the title
        // and 2 as the subtitle.
        sViewsWithIds.put(R.id.progressBar, 3);
    }
    // views
    @NonNull
    private final CardView cardView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView subtitleView;

    public ProgressRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 4 covers the card, title, subtitle and progress bar slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ProgressRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The progress bar from slot 3 becomes the superclass's public field. The text views stay
        // private because only executeBindings writes them.
        super(bindingComponent, root, 0
            , (ProgressBar) bindings[3]
            );
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);
        setRootTag(root);
        // Runs after every view field is assigned, since the first executeBindings writes to both
        // text views.
        invalidateAll();
    }
    // one bit per variable that still has to be bound, 0x4 rebinds everything
    private long mDirtyFlags = -1L;

    public void invalidateAll() {
        synchronized(this) {
            // Overwrites any pending bits with 0x4, which both masks 0x5 and 0x6 contain.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from any setter or invalidateAll call until the next executeBindings clears the
        // flags.
        synchronized(this) {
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
        // Id 3 matches the first branch of setVariable, so notification and dispatch refer to the
        // same property.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Id 26 is the one setVariable routes to setSubtitle.
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset in one locked step. A setter running later sets its bit
        // anew and causes another pass instead of being dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String Title = mTitle;
        java.lang.String Subtitle = mSubtitle;
        int titleViewViewGONEViewVISIBLE = 0;
        int subtitleViewViewGONEViewVISIBLE = 0;
        boolean Title1 = false;
        boolean Subtitle1 = false;

        // Example: setTitle(null) sets 0x1, so 0x5 matches, isEmpty(null) is true and titleView
        // becomes GONE with null text. The subtitle is untouched.
        if ((dirtyFlags & 0x5L) != 0) {

                Title1 = TextUtils.isEmpty(Title);
            if((dirtyFlags & 0x5L) != 0) {
                if(Title1) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read TextUtils.isEmpty(Title) ? View.GONE : View.VISIBLE
                titleViewViewGONEViewVISIBLE = ((Title1) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // The subtitle follows the same rule as the title: null or zero-length text hides
                // the view, anything else shows it.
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
        if ((dirtyFlags & 0x5L) != 0) {

            // Text and visibility come from the same computed values, so a view is never shown or
            // hidden according to an older value than its text.
            TextViewBindingAdapter.setText(this.titleView, Title);
            this.titleView.setVisibility(titleViewViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleView, Subtitle);
            this.subtitleView.setVisibility(subtitleViewViewGONEViewVISIBLE);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts ids 3 and 26 only; other ids return false and change nothing. A non-String value
        // throws ClassCastException.
        if (3 == variableId) {
            setTitle((String) variable);
        } else if (26 == variableId) {
            setSubtitle((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never request a rebind.
        return false;
    }
}
