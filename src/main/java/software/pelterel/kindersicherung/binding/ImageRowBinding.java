/*
 * Declares an abstract binding for a card row with an icon, a title and a subtitle. Only the
 * ImageView is a public field; the two text values go through abstract setters that the concrete
 * binding implements. The static inflate methods create the instance from the row layout.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public abstract class ImageRowBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;

    /**
     * Last values given to setTitle and setSubtitle, read by the concrete binding when it rebinds.
     */
    @Bindable
    protected String mTitle;

    @Bindable
    protected String mSubtitle;

    /**
     * Only the icon is passed up; the text views stay private to the concrete binding, which alone
     * writes them.
     */
    protected ImageRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView icon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
    }

    public abstract void setTitle(@Nullable String title);

    public abstract void setSubtitle(@Nullable String subtitle);

    @NonNull
    public static ImageRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent. With attachToRoot true the row is also
        // added to root, otherwise root only supplies layout params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ImageRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only while this layout resource maps to an ImageRowBinding subclass.
        return (ImageRowBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_app, root, attachToRoot, component);
    }

}
