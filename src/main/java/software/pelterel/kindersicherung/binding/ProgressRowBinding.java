/*
 * Declares an abstract binding for a card row with a progress bar and two text values. The
 * ProgressBar is a public field, title and subtitle go through abstract setters, and the inflate
 * methods build the concrete binding from the row layout.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public abstract class ProgressRowBinding extends ViewDataBinding {

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Hold the values last given to setTitle and setSubtitle. The concrete binding reads them when
     * it rebinds.
     */
    @Bindable
    protected String mTitle;

    @Bindable
    protected String mSubtitle;

    /**
     * Only the progress bar is passed up; the text views remain private to the concrete binding.
     */
    protected ProgressRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ProgressBar progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
    }

    public abstract void setTitle(@Nullable String title);

    public abstract void setSubtitle(@Nullable String subtitle);

    @NonNull
    public static ProgressRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent. Passing attachToRoot true also adds the
        // row to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ProgressRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only while this layout resource maps to a ProgressRowBinding subclass.
        return (ProgressRowBinding)ViewDataBinding.inflateInternal(inflater, R.layout.category_view, root, attachToRoot, component);
    }

}
