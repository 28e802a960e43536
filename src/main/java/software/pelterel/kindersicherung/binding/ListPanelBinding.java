/*
 * Abstract binding holding public final references to a button, a card, a RecyclerView and a
 * spinner from R.layout.statistic_fragment, with no binding variables. The concrete subclass
 * supplies the views from its bindings array. The static inflate methods create the binding
 * through ViewDataBinding.inflateInternal, and the three-argument form uses the default binding
 * component.
 */
package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import software.pelterel.kindersicherung.R;

public abstract class ListPanelBinding extends ViewDataBinding {
    @NonNull
    public final Button button;
    @NonNull
    public final CardView card;
    @NonNull
    public final RecyclerView recycler;
    @NonNull
    public final AppCompatSpinner spinner;

    // ============================
    // Constructor
    // ============================
    protected ListPanelBinding(Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull Button button
        , @NonNull LinearLayout layout
        , @NonNull CardView card
        , @NonNull RecyclerView recycler
        , @NonNull AppCompatSpinner spinner

    ) {
        super(bindingComponent, root, localFieldCount);

        this.button = button;
        this.card = card;
        this.recycler = recycler;
        this.spinner = spinner;
    }

    // ============================
    // ViewDataBinding
    // ============================
    @NonNull
    public static ListPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // getDefaultComponent returns the component last set with
        // DataBindingUtil.setDefaultComponent, or null if none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast is valid only when the mapper returns a ListPanelBinding for
        // statistic_fragment; otherwise ClassCastException is thrown here.
        return (ListPanelBinding)ViewDataBinding.inflateInternal(inflater, R.layout.statistic_fragment, root, attachToRoot, bindingComponent);
    }

}
