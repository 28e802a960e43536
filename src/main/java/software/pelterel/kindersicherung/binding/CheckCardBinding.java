/*
 * Abstract binding that exposes three views of its layout as public final fields, a CardView, an
 * ImageView and a CheckBox, for callers to wire up in code. It declares no binding variables. The
 * static inflate methods inflate R.layout.fragment_parent_code through
 * ViewDataBinding.inflateInternal, and the three-argument form supplies the default binding
 * component.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public abstract class CheckCardBinding extends ViewDataBinding {
    @NonNull
    public final CardView card;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final CheckBox checkBox;

    // ============================
    // Constructor
    // ============================
    protected CheckCardBinding(Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull CardView card
        , @NonNull ImageView icon
        , @NonNull CheckBox checkBox

    ) {
        // The view references come from the concrete subclass, which pulls them out of its mapped
        // bindings array before calling this constructor.
        super(bindingComponent, root, localFieldCount);

        this.card = card;
        this.icon = icon;
        this.checkBox = checkBox;
    }

    // ============================
    // ViewDataBinding
    // ============================
    @NonNull
    public static CheckCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CheckCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (CheckCardBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_parent_code, root, attachToRoot, bindingComponent);
    }

}
