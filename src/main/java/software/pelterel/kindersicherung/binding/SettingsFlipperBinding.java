/*
 * Declares an abstract binding for a layout with a SafeViewFlipper, an action button, a container
 * and seven check boxes named for weekdays, all exposed as final public fields, plus one bindable
 * title. The concrete subclass supplies the views in constructor order and implements setTitle.
 * The inflate methods build it from its layout resource.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.ui.view.SafeViewFlipper;

import software.pelterel.kindersicherung.R;

public abstract class SettingsFlipperBinding extends ViewDataBinding {

    @NonNull
    public final SafeViewFlipper flipper;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final LinearLayout container;

    /**
     * These check boxes are not tied to any bindable value here, so their checked state lives only
     * in the views themselves.
     */
    @NonNull
    public final CheckBox toFriday;

    @NonNull
    public final CheckBox toMonday;

    @NonNull
    public final CheckBox toSaturday;

    @NonNull
    public final CheckBox toSunday;

    @NonNull
    public final CheckBox toThursday;

    @NonNull
    public final CheckBox toTuesday;

    @NonNull
    public final CheckBox toWednesday;

    /**
     * The title is the only bindable value and is set through the abstract setTitle.
     */
    @Bindable
    protected String mTitle;

    /**
     * The subclass passes views positionally. Swapping two check boxes of the same type would
     * compile but bind the wrong days.
     */
    protected SettingsFlipperBinding(Object _bindingComponent, View _root, int _localFieldCount,
            SafeViewFlipper flipper, Button actionButton, LinearLayout container,
            CheckBox toFriday, CheckBox toMonday, CheckBox toSaturday, CheckBox toSunday,
            CheckBox toThursday, CheckBox toTuesday, CheckBox toWednesday) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flipper = flipper;
        this.actionButton = actionButton;
        this.container = container;
        this.toFriday = toFriday;
        this.toMonday = toMonday;
        this.toSaturday = toSaturday;
        this.toSunday = toSunday;
        this.toThursday = toThursday;
        this.toTuesday = toTuesday;
        this.toWednesday = toWednesday;
    }

    public abstract void setTitle(@Nullable String title);

    @NonNull
    public static SettingsFlipperBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent. With attachToRoot true the inflated
        // view is also added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static SettingsFlipperBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only while this layout resource maps to a SettingsFlipperBinding
        // subclass.
        return (SettingsFlipperBinding)ViewDataBinding.inflateInternal(inflater, R.layout.copy_blocked_time_areas_dialog_fragment, root, attachToRoot, component);
    }

}
