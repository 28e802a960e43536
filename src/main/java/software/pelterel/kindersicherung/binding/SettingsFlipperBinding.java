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

/**
 * Base binding for a settings page with a view flipper, an action button, a container and seven
 * option checkboxes, plus a bound title.
 */
public abstract class SettingsFlipperBinding extends ViewDataBinding {

    @NonNull
    public final SafeViewFlipper flipper;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final CheckBox optionOne;

    @NonNull
    public final CheckBox optionTwo;

    @NonNull
    public final CheckBox optionThree;

    @NonNull
    public final CheckBox optionFour;

    @NonNull
    public final CheckBox optionFive;

    @NonNull
    public final CheckBox optionSix;

    @NonNull
    public final CheckBox optionSeven;

    @Bindable
    protected String mTitle;

    /**
     * The views are stored in parameter order; a subclass has to pass the seven checkboxes in the
     * order it means by one to seven.
     */
    protected SettingsFlipperBinding(Object _bindingComponent, View _root, int _localFieldCount,
            SafeViewFlipper flipper, Button actionButton, LinearLayout container,
            CheckBox optionOne, CheckBox optionTwo, CheckBox optionThree, CheckBox optionFour,
            CheckBox optionFive, CheckBox optionSix, CheckBox optionSeven) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flipper = flipper;
        this.actionButton = actionButton;
        this.container = container;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.optionFour = optionFour;
        this.optionFive = optionFive;
        this.optionSix = optionSix;
        this.optionSeven = optionSeven;
    }

    public abstract void setTitle(@Nullable String title);

    @NonNull
    public static SettingsFlipperBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component, so callers pass only an inflater and a parent.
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
        // The numeric id names the layout resource to inflate.
        return (SettingsFlipperBinding)ViewDataBinding.inflateInternal(inflater, 2131492913, root, attachToRoot, component);
    }

}
