/*
 * Base binding for a layout that shows a start text and an end text. It keeps the two strings and
 * leaves storing and rebinding to the subclass's setters.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;

public abstract class TimeViewBinding extends ViewDataBinding {
    /**
     * No view fields are exposed, so these strings reach the screen through the subclass's private
     * text views.
     */
    protected String startText;
    protected String endText;

    protected TimeViewBinding(final Object bindingComponent, final View view, final int countViews) {
        super(bindingComponent, view, countViews);
    }

    public abstract void setStartText(final String startText);

    public abstract void setEndText(final String endText);

    public static TimeViewBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TimeViewBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final Object component) {
        // Inflates through inflateInternal with the given parent and attach flag.
        return (TimeViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.time_view, root, attachToRoot, component);
    }
}
