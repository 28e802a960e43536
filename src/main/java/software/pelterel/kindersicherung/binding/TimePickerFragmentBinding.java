/*
 * Base binding for the time picker screen. It exposes the mode radio buttons, the hour and minute
 * seek bars, the apply-to-all box and two buttons. It also holds the start and end texts, whose
 * setters the subclass implements by storing the value and scheduling a rebind.
 */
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

import software.pelterel.kindersicherung.R;

public abstract class TimePickerFragmentBinding extends ViewDataBinding {
    public final CheckBox applyToAllDays;
    public final SeekBar hourSeekBar;
    public final Button manageBlockedTimes;
    public final SeekBar minuteSeekBar;
    public final RadioButton modeAllow;
    public final RadioButton modeBlock;
    public final RadioButton modeLimit;
    /**
     * Set through setEndText and setStartText; the subclass copies them into two text views that
     * have no public field here.
     */
    protected String endText;
    protected String startText;
    public final Button ok;
    public final RadioGroup radioGroup;

    /**
     * Arguments arrive in declaration order from the subclass, which takes each view from a fixed
     * slot of the mapped array.
     */
    protected TimePickerFragmentBinding(final Object bindingComponent, final View view, final int countViews, final CheckBox applyToAllDays, final SeekBar hourSeekBar, final Button manageBlockedTimes, final SeekBar minuteSeekBar, final RadioButton modeAllow, final RadioButton modeBlock, final RadioButton modeLimit, final Button ok, final RadioGroup radioGroup) {
        super(bindingComponent, view, countViews);
        this.applyToAllDays = applyToAllDays;
        this.hourSeekBar = hourSeekBar;
        this.manageBlockedTimes = manageBlockedTimes;
        this.minuteSeekBar = minuteSeekBar;
        this.modeAllow = modeAllow;
        this.modeBlock = modeBlock;
        this.modeLimit = modeLimit;
        this.ok = ok;
        this.radioGroup = radioGroup;
    }

    public abstract void setStartText(final String startText);

    public abstract void setEndText(final String endText);

    public static TimePickerFragmentBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TimePickerFragmentBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final Object component) {
        // Inflates through inflateInternal, attaching the result to root only when attachToRoot is
        // true.
        return (TimePickerFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.time_picker_fragment, root, attachToRoot, component);
    }
}
