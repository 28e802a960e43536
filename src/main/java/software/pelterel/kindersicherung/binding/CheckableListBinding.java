/*
 * Declares an abstract binding for a layout that holds a RecyclerView and a CheckBox, exposing
 * both as final public fields. The static inflate methods hand the layout resource to the data
 * binding library, which returns the concrete subclass instance that fills these fields.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

public abstract class CheckableListBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final CheckBox checkBox;

    /**
     * The subclass passes in views it has already located. The local field count goes straight to
     * ViewDataBinding unchanged.
     */
    protected CheckableListBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView list, CheckBox checkBox) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
        this.checkBox = checkBox;
    }

    @NonNull
    public static CheckableListBinding inflate(@NonNull LayoutInflater inflater) {
        // Unlike the other row bindings, there is no parent or attach flag. The view is always
        // inflated detached, using the default DataBindingComponent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static CheckableListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Root is null and attachToRoot false here.
        return (CheckableListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.category_fragment_time_page, null, false, component);
    }

}
