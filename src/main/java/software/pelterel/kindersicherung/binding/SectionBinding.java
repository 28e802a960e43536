/*
 * Abstract binding for R.layout.fragment_disable. It exposes two LinearLayouts and two TextViews
 * as public fields and declares one boolean variable, expanded, set through the abstract
 * setExpanded. The concrete subclass supplies the views and maps expanded onto view visibility.
 * The static inflate methods build the binding via ViewDataBinding.inflateInternal, and the
 * three-argument form supplies the default binding component.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public abstract class SectionBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final LinearLayout bodyLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    // variables
    protected boolean expanded;

    // ============================
    // Constructor
    // ============================
    protected SectionBinding(Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull LinearLayout headerLayout
        , @NonNull LinearLayout bodyLayout
        , @NonNull TextView titleText
        , @NonNull TextView subtitleText

    ) {
        // The fields are filled in the order the subclass passes its bindings slots, so each field
        // holds whichever view that slot contains, whatever the field's name.
        super(bindingComponent, root, localFieldCount);

        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;

    }

    // ============================
    // Setter
    // ============================
    public abstract void setExpanded(boolean expanded);

    // ============================
    // ViewDataBinding
    // ============================
    @NonNull
    public static SectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast requires the mapper to produce a SectionBinding for fragment_disable; otherwise
        // ClassCastException is thrown here.
        return (SectionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_disable, root, attachToRoot, bindingComponent);
    }

}
