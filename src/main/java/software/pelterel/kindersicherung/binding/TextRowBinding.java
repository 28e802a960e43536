/*
 * Declares an abstract binding for a list item layout that exposes no views and a single bindable
 * string. setText is left to the concrete binding, and inflate builds it with the default or a
 * supplied component.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public abstract class TextRowBinding extends ViewDataBinding {

    /**
     * Holds the last value given to setText, which the concrete binding reads when it rebinds.
     */
    @Bindable
    protected String mText;

    /**
     * No views are exposed, so code reaches the item only through setText and getRoot.
     */
    protected TextRowBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setText(@Nullable String text);

    @NonNull
    public static TextRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent. attachToRoot true also adds the item to
        // root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static TextRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only while this layout resource maps to a TextRowBinding subclass.
        return (TextRowBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_child_device_category_item, root, attachToRoot, component);
    }

}
