/*
 * Abstract data-binding class for a layout with one text variable, held in a protected field that
 * the concrete subclass writes through setText and pushes to its view. The static inflate methods
 * build the binding from R.layout.generic_list_header. The three-argument form supplies
 * DataBindingUtil's default component and forwards to the four-argument form, which lets
 * ViewDataBinding.inflateInternal create the concrete binding.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public abstract class CaptionBinding extends ViewDataBinding {
    // variables
    protected String text;

    // ============================
    // Constructor
    // ============================
    protected CaptionBinding(Object bindingComponent, @NonNull View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    // ============================
    // Setter
    // ============================
    public abstract void setText(@Nullable String text);

    // ============================
    // ViewDataBinding
    // ============================
    @NonNull
    public static CaptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CaptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only if inflateInternal yields a CaptionBinding for this layout;
        // otherwise it throws ClassCastException here.
        return (CaptionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.generic_list_header, root, attachToRoot, bindingComponent);
    }

}
