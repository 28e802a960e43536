/*
 * Declares an abstract binding for a card layout with six public views and eleven bindable values:
 * seven strings and four booleans. Subclasses implement the setters, which store into the
 * protected m-fields that the concrete binding reads when it rebinds. The static inflate methods
 * build an instance for a given parent and attach flag, with the default or a supplied component.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public abstract class DetailCardBinding extends ViewDataBinding {

    @NonNull
    public final CardView card;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView badgeView;

    @NonNull
    public final TextView detailView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView summaryView;

    @Bindable
    protected String mDetail;

    @Bindable
    protected String mLabel;

    @Bindable
    protected String mCaption;

    @Bindable
    protected String mNote;

    @Bindable
    protected String mSubtitle;

    @Bindable
    protected String mTitle;

    @Bindable
    protected String mSummary;

    @Bindable
    protected boolean mChecked;

    @Bindable
    protected boolean mFooterVisible;

    @Bindable
    protected boolean mHeaderVisible;

    @Bindable
    protected boolean mHighlighted;

    // unboundView is accepted but not kept
    protected DetailCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView card, LinearLayout container, TextView badgeView, TextView detailView,
            TextView subtitleView, TextView unboundView, TextView summaryView) {
        // The views arrive positionally from the subclass's bindings array. Two TextViews swapped
        // in the call would compile but bind the wrong views.
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.container = container;
        this.badgeView = badgeView;
        this.detailView = detailView;
        this.subtitleView = subtitleView;
        this.summaryView = summaryView;
    }

    /**
     * Each string setter stores its value and requests a rebind. The shown implementation writes
     * the text in executeBindings and hides the view when the value is null or empty, except for
     * the title.
     */
    public abstract void setDetail(@Nullable String detail);

    public abstract void setLabel(@Nullable String Label);

    public abstract void setCaption(@Nullable String caption);

    public abstract void setNote(@Nullable String Note);

    public abstract void setSubtitle(@Nullable String subtitle);

    public abstract void setTitle(@Nullable String title);

    public abstract void setSummary(@Nullable String summary);

    /**
     * The boolean setters drive visibility of the header, footer and badge, and the icon on the
     * detail view, instead of text.
     */
    public abstract void setChecked(boolean checked);

    public abstract void setFooterVisible(boolean footerVisible);

    public abstract void setHeaderVisible(boolean headerVisible);

    public abstract void setHighlighted(boolean highlighted);

    @NonNull
    public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent. Under LayoutInflater rules, root
        // supplies layout params, and attachToRoot true also adds the card to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only while this layout resource maps to a DetailCardBinding subclass.
        return (DetailCardBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_child_device, root, attachToRoot, component);
    }

}
