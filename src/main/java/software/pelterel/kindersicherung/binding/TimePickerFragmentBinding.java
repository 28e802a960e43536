package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for the time picker layout; the widget fields are set once by the constructor.
 */
public abstract class TimePickerFragmentBinding extends ViewDataBinding {
    public final CheckBox checkBox;
    public final SeekBar hourSeekBar;
    public final Button confirmButton;
    public final SeekBar minuteSeekBar;
    public final RadioButton radioFirst;
    public final RadioButton radioSecond;
    public final RadioButton radioThird;
    /**
     * Changed only through the setters, which also schedule a rebind.
     */
    protected String endText;
    protected String startText;
    public final Button cancelButton;
    public final RadioGroup radioGroup;

    protected TimePickerFragmentBinding(final Object bindingComponent, final View view, final int countViews, final CheckBox checkBox, final SeekBar hourSeekBar, final Button confirmButton, final SeekBar minuteSeekBar, final RadioButton radioFirst, final RadioButton radioSecond, final RadioButton radioThird, final Button cancelButton, final RadioGroup radioGroup) {
        super(bindingComponent, view, countViews);
        this.checkBox = checkBox;
        this.hourSeekBar = hourSeekBar;
        this.confirmButton = confirmButton;
        this.minuteSeekBar = minuteSeekBar;
        this.radioFirst = radioFirst;
        this.radioSecond = radioSecond;
        this.radioThird = radioThird;
        this.cancelButton = cancelButton;
        this.radioGroup = radioGroup;
    }

    public abstract void setStartText(final String startText);

    public abstract void setEndText(final String endText);

    /**
     * Uses the app-wide default binding component.
     */
    public static TimePickerFragmentBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TimePickerFragmentBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final Object component) {
        // The layout id must match the time_picker_fragment entry in the mapper, or the binding
        // cannot be created.
        return (TimePickerFragmentBinding) ViewDataBinding.inflateInternal(inflater, 2131493049, root, attachToRoot, component);
    }
}
