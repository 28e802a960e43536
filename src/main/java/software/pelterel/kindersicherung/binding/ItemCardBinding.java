package software.pelterel.kindersicherung.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.R;
import software.pelterel.kindersicherung.ui.manage.timearea.TimeAreaRowListener;

/**
 * Binding for the time_area_view layout, exposing a name, a detail text and a row listener as bindable
 * variables.
 */
public abstract class ItemCardBinding extends ViewDataBinding {
  protected String mDetail;

  protected TimeAreaRowListener mListener;

  protected String mName;

  protected ItemCardBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setDetail(String detail);

  public abstract void setListener(TimeAreaRowListener listener);

  public abstract void setName(String name);

  public static ItemCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object component) {
    // Cast holds only while R.layout.time_area_view is the layout this binding class was made for.
    return (ItemCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.time_area_view, root, attachToRoot, component);
  }
}
