/*
 * Binds the card's eleven values to its views. Each setter stores its value, sets its own bit in
 * mDirtyFlags, notifies listeners and requests a rebind; executeBindings later takes and clears
 * the flags under the lock and updates only the views whose bits are set. String values set text
 * and, except the title, hide their view when empty, while an empty title shows a fallback string.
 * Three booleans switch header, footer and badge visibility, and the checked flag picks the icon
 * on the detail view. Bit 0x800 is part of every mask, so invalidateAll refreshes every view.
 */
package software.pelterel.kindersicherung.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import software.pelterel.kindersicherung.R;

public class DetailCardBindingImpl extends DetailCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the container (slot 11) and the view passed on as unbound (slot 12) need id
        // entries. The constructor reads slots 0 to 10 as the card root and the bound TextViews.
        sViewsWithIds.put(R.id.container, 11);
        sViewsWithIds.put(R.id.view_child_device_more, 12);
    }
    // views
    @NonNull
    private final TextView footerView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView headerView;
    @NonNull
    private final TextView labelView;
    @NonNull
    private final TextView noteView;
    @NonNull
    private final TextView captionView;

    public DetailCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 13 covers slot 0 for the card, slots 1 to 10 for bound text views, and
        // slots 11 and 12 for the id-only views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private DetailCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters here: card, container, badge, detail, subtitle, unbound and summary
        // come from slots 0, 11, 3, 7, 8, 12 and 2. The private views below take slots 10, 1, 4,
        // 5, 6 and 9.
        super(bindingComponent, root, 0
            , (CardView) bindings[0]
            , (LinearLayout) bindings[11]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[12]
            , (TextView) bindings[2]
            );
        // Clears the tag of every bound view once it is captured, including the views the
        // superclass holds as public fields.
        this.card.setTag(null);
        this.footerView = (TextView) bindings[10];
        this.footerView.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.headerView = (TextView) bindings[4];
        this.headerView.setTag(null);
        this.labelView = (TextView) bindings[5];
        this.labelView.setTag(null);
        this.noteView = (TextView) bindings[6];
        this.noteView.setTag(null);
        this.captionView = (TextView) bindings[9];
        this.captionView.setTag(null);
        this.badgeView.setTag(null);
        this.detailView.setTag(null);
        this.subtitleView.setTag(null);
        this.summaryView.setTag(null);
        setRootTag(root);
        // The full bind is scheduled last, after every view field is assigned, because
        // executeBindings writes to all of them.
        invalidateAll();
    }
    // one bit per variable that still has to be bound, 0x800 rebinds everything
    private long mDirtyFlags = -1L;

    /**
     * Replaces rather than ORs the pending bits. 0x800 alone is enough because every test in
     * executeBindings includes it.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from any setter or invalidateAll call until the next executeBindings resets the
        // flags to zero.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDetail(@Nullable String Detail) {
        // Every setter follows the same order. It stores the value, sets its bit under the lock,
        // notifies the property id that setVariable maps back to the setter, then requests a
        // rebind; the view changes only in executeBindings.
        this.mDetail = Detail;
        synchronized(this) {
            // Bit 0x100 is tested through mask 0x900, which rewrites the detail text and its
            // visibility but not the battery icon.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setLabel(@Nullable String Label) {
        this.mLabel = Label;
        synchronized(this) {
            // Label uses 0x8, note 0x4, caption 0x10, subtitle 0x2, title 0x40 and summary 0x80.
            // Each bit is paired with 0x800 in its mask below.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setCaption(@Nullable String caption) {
        this.mCaption = caption;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setNote(@Nullable String Note) {
        this.mNote = Note;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable String subtitle) {
        this.mSubtitle = subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setSummary(@Nullable String summary) {
        this.mSummary = summary;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setHeaderVisible(boolean HeaderVisible) {
        this.mHeaderVisible = HeaderVisible;
        synchronized(this) {
            // Header 0x1, footer 0x20, highlighted 0x200 and checked 0x400 complete the eleven
            // variable bits. A new variable would need a free bit and its own mask including
            // 0x800.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setChecked(boolean Checked) {
        this.mChecked = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    @Override
    public void setFooterVisible(boolean FooterVisible) {
        this.mFooterVisible = FooterVisible;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setHighlighted(boolean Highlighted) {
        this.mHighlighted = Highlighted;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        // Copies the flags and resets them inside the lock. A setter that runs after this point
        // sets a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Values are read from the fields after the flags are taken, so each view gets the newest
        // stored value even if its bit was set moments earlier.
        boolean headerVisible = mHeaderVisible;
        java.lang.String Subtitle = mSubtitle;
        java.lang.String Note = mNote;
        java.lang.String Label = mLabel;
        java.lang.String caption = mCaption;
        boolean FooterVisible = mFooterVisible;
        java.lang.String Title = mTitle;
        java.lang.String Summary = mSummary;
        java.lang.String Detail = mDetail;
        boolean Highlighted = mHighlighted;
        boolean Checked = mChecked;
        // Helper locals keep their default of 0 or false unless their mask matches. They are only
        // read under the same mask test that assigns them.
        int headerViewViewGONEViewVISIBLE = 0;
        int subtitleViewViewGONEViewVISIBLE = 0;
        int noteViewViewGONEViewVISIBLE = 0;
        int labelViewViewGONEViewVISIBLE = 0;
        int captionViewViewGONEViewVISIBLE = 0;
        int footerViewViewGONEViewVISIBLE = 0;
        int summaryViewViewGONEViewVISIBLE = 0;
        boolean Subtitle1 = false;
        boolean Note1 = false;
        boolean Label1 = false;
        boolean Title1 = false;
        boolean Summary1 = false;
        boolean Detail1 = false;
        int detailViewViewGONEViewVISIBLE = 0;
        int badgeViewViewGONEViewVISIBLE = 0;
        boolean caption1 = false;
        android.graphics.drawable.Drawable detailViewBatteryDrawable = null;
        java.lang.String titleViewUnnamedText = null;

        // Example: setHeaderVisible(false) sets 0x1, so 0x801 matches and headerView gets
        // View.GONE. Blocks whose bits are clear are skipped entirely.
        if ((dirtyFlags & 0x801L) != 0) {

            if((dirtyFlags & 0x801L) != 0) {
                if(headerVisible) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }


                // read headerVisible ? View.VISIBLE : View.GONE
                headerViewViewGONEViewVISIBLE = ((headerVisible) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x802L) != 0) {

                // TextUtils.isEmpty counts null and zero-length text alike, so clearing a subtitle
                // with null also hides its view.
                Subtitle1 = TextUtils.isEmpty(Subtitle);
            if((dirtyFlags & 0x802L) != 0) {
                if(Subtitle1) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }


                // read TextUtils.isEmpty(Subtitle) ? View.GONE : View.VISIBLE
                subtitleViewViewGONEViewVISIBLE = ((Subtitle1) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x804L) != 0) {

                Note1 = TextUtils.isEmpty(Note);
            if((dirtyFlags & 0x804L) != 0) {
                if(Note1) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }


                // read TextUtils.isEmpty(Note) ? View.GONE : View.VISIBLE
                noteViewViewGONEViewVISIBLE = ((Note1) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x808L) != 0) {

                Label1 = TextUtils.isEmpty(Label);
            if((dirtyFlags & 0x808L) != 0) {
                if(Label1) {
                        dirtyFlags |= 0x200000000L;
                }
                else {
                        dirtyFlags |= 0x100000000L;
                }
            }


                // read TextUtils.isEmpty(Label) ? View.GONE : View.VISIBLE
                labelViewViewGONEViewVISIBLE = ((Label1) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x810L) != 0) {

                caption1 = TextUtils.isEmpty(caption);
            if((dirtyFlags & 0x810L) != 0) {
                if(caption1) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }


                // read TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE
                captionViewViewGONEViewVISIBLE = ((caption1) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x820L) != 0) {

            if((dirtyFlags & 0x820L) != 0) {
                if(FooterVisible) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }


                // read FooterVisible ? View.VISIBLE : View.GONE
                footerViewViewGONEViewVISIBLE = ((FooterVisible) ? (View.VISIBLE) : (View.GONE));
        }
        // Title emptiness is only recorded here. It later chooses between the fallback string and
        // the title, and never hides titleView.
        if ((dirtyFlags & 0x840L) != 0) {

                Title1 = TextUtils.isEmpty(Title);
            if((dirtyFlags & 0x840L) != 0) {
                if(Title1) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
        }
        if ((dirtyFlags & 0x880L) != 0) {

                Summary1 = TextUtils.isEmpty(Summary);
            if((dirtyFlags & 0x880L) != 0) {
                if(Summary1) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }


                // read TextUtils.isEmpty(Summary) ? View.GONE : View.VISIBLE
                summaryViewViewGONEViewVISIBLE = ((Summary1) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x900L) != 0) {

                Detail1 = TextUtils.isEmpty(Detail);
            if((dirtyFlags & 0x900L) != 0) {
                if(Detail1) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }


                // read TextUtils.isEmpty(Detail) ? View.GONE : View.VISIBLE
                detailViewViewGONEViewVISIBLE = ((Detail1) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0xa00L) != 0) {

            if((dirtyFlags & 0xa00L) != 0) {
                if(Highlighted) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }


                // read Highlighted ? View.VISIBLE : View.GONE
                badgeViewViewGONEViewVISIBLE = ((Highlighted) ? (View.VISIBLE) : (View.GONE));
        }
        // A true checked flag picks the charging battery drawable and false the plain one. Both
        // are loaded through detailView's resources.
        if ((dirtyFlags & 0xc00L) != 0) {

            if((dirtyFlags & 0xc00L) != 0) {
                if(Checked) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }


                detailViewBatteryDrawable = Checked ? ViewDataBinding.getDrawableFromResource(detailView, R.drawable.ic_battery_charging) : ViewDataBinding.getDrawableFromResource(detailView, R.drawable.ic_battery);
        }
        // The fallback string is looked up only when the title is empty, so a non-empty title
        // causes no resource read.
        if (((dirtyFlags & 0x840L) != 0) && (Title1)) {


                // read the fallback text shown for an empty title
                titleViewUnnamedText = titleView.getResources().getString(R.string.child_device_unnamed);
        }
        if ((dirtyFlags & 0x840L) != 0) {

            // Example: setTitle(null) makes Title1 true, so titleView shows the
            // child_device_unnamed string. setTitle with a non-empty name shows that name.
            TextViewBindingAdapter.setText(this.titleView, Title1 ? titleViewUnnamedText : Title);
        }
        if ((dirtyFlags & 0x820L) != 0) {

            this.footerView.setVisibility(footerViewViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x801L) != 0) {

            this.headerView.setVisibility(headerViewViewGONEViewVISIBLE);
        }
        // Label, note, caption, detail, subtitle and summary each get text and visibility from the
        // same pass, so the shown text and its hidden state always come from one value.
        if ((dirtyFlags & 0x808L) != 0) {

            TextViewBindingAdapter.setText(this.labelView, Label);
            this.labelView.setVisibility(labelViewViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x804L) != 0) {

            TextViewBindingAdapter.setText(this.noteView, Note);
            this.noteView.setVisibility(noteViewViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x810L) != 0) {

            TextViewBindingAdapter.setText(this.captionView, caption);
            this.captionView.setVisibility(captionViewViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xa00L) != 0) {

            this.badgeView.setVisibility(badgeViewViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc00L) != 0) {

            // The same drawable goes through both the left and the start setter, so the icon is
            // set whichever of the two attributes the TextView honours.
            TextViewBindingAdapter.setDrawableLeft(this.detailView, detailViewBatteryDrawable);
            TextViewBindingAdapter.setDrawableStart(this.detailView, detailViewBatteryDrawable);
        }
        if ((dirtyFlags & 0x900L) != 0) {

            TextViewBindingAdapter.setText(this.detailView, Detail);
            this.detailView.setVisibility(detailViewViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x802L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleView, Subtitle);
            this.subtitleView.setVisibility(subtitleViewViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x880L) != 0) {

            TextViewBindingAdapter.setText(this.summaryView, Summary);
            this.summaryView.setVisibility(summaryViewViewGONEViewVISIBLE);
        }
    }

    /**
     * Dispatches by property id to the matching setter and returns true, or returns false for an
     * unknown id. A value of the wrong type throws ClassCastException, and null for a boolean id
     * throws NullPointerException on unboxing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (4 == variableId) {
            setDetail((String) variable);
        } else if (17 == variableId) {
            setLabel((String) variable);
        } else if (25 == variableId) {
            setCaption((String) variable);
        } else if (23 == variableId) {
            setNote((String) variable);
        } else if (24 == variableId) {
            setSubtitle((String) variable);
        } else if (3 == variableId) {
            setTitle((String) variable);
        } else if (7 == variableId) {
            setSummary((String) variable);
        } else if (20 == variableId) {
            setHeaderVisible((boolean) variable);
        } else if (28 == variableId) {
            setChecked((boolean) variable);
        } else if (9 == variableId) {
            setFooterVisible((boolean) variable);
        } else if (13 == variableId) {
            setHighlighted((boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * No observable fields are registered, so field changes never request a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
