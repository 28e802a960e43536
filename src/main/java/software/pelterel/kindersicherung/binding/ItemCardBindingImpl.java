/*
 * Drives a card with two buttons: the name becomes the primary button's text and the detail
 * becomes the secondary button's text, and clicks on either button go to a TimeAreaRowListener.
 * Each setter stores its value, sets a dirty bit and requests a rebind; executeBindings() then
 * takes and clears the bits under the lock and applies only the parts whose bits are set. Bit 0x8,
 * set only by invalidateAll(), forces both texts and attaches the click listeners. Clicks pass
 * through two ClickListener objects, with ids 1 and 2, into handle(), which reads mListener at the
 * moment of the click.
 */
package software.pelterel.kindersicherung.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import software.pelterel.kindersicherung.generated.callback.ClickListener;
import software.pelterel.kindersicherung.ui.manage.timearea.TimeAreaRowListener;

public class ItemCardBindingImpl extends ItemCardBinding implements ClickListener.ClickHandler {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;
  // views
  private final CardView cardView;
  private final Button primaryButton;
  private final Button secondaryButton;
  // OnClickListener
  private final View.OnClickListener secondaryClickListener;
  private final View.OnClickListener primaryClickListener;
  // Dirty flag
  private long dirtyFlags = -1;

  public ItemCardBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings collects the three views of the layout into an array, indexes 0 to 2, which the
    // private constructor casts into card, primary and secondary button.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ItemCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.cardView = (CardView) bindings[0];
    this.cardView.setTag(null);
    this.primaryButton = (Button) bindings[1];
    this.primaryButton.setTag(null);
    this.secondaryButton = (Button) bindings[2];
    this.secondaryButton.setTag(null);
    setRootTag(root);
    // The ids are how handle() tells the buttons apart: 1 is the primary button, 2 the secondary.
    this.secondaryClickListener = new ClickListener(this, 2);
    this.primaryClickListener = new ClickListener(this, 1);
    // Sets bit 0x8 so that the first executeBindings() pass writes both texts and attaches both
    // click listeners.
    invalidateAll();
  }

  @Override
  public void setDetail(String detail) {
    this.mDetail = detail;
    synchronized (this) {
      // Bit 0x4 marks the detail text as changed; it is part of the 0xc mask tested in executeBindings().
      dirtyFlags |= 0x4L;
    }
    // Property id 10 is the same id that setVariable() maps to setDetail, so both routes report
    // the same property.
    notifyPropertyChanged(10);
    requestRebind();
  }

  @Override
  public void setListener(TimeAreaRowListener listener) {
    this.mListener = listener;
    synchronized (this) {
      // Bit 0x1 is set, yet no mask in executeBindings() tests it, because handle() reads mListener at click
      // time.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    requestRebind();
  }

  @Override
  public void setName(String name) {
    this.mName = name;
    synchronized (this) {
      // Bit 0x2 marks the name as changed; it is part of the 0xa mask tested in executeBindings().
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(16);
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any pending bit counts, including 0x1 from setListener, even though executeBindings() has
      // nothing to apply for that bit alone.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assignment, not OR: other pending bits are dropped, which is harmless because 0x8 falls
      // inside every mask that executeBindings() tests.
      dirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    String name = null;
    String detail = null;
    synchronized (this) {
      // Snapshot and reset happen together under the lock, so a setter running after this point
      // sets its bit for the next pass instead of losing it.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }

    name = this.mName;
    detail = this.mDetail;

    // 0xa is 0x8 | 0x2. After only setName, the flags are 0x2: 0x2 & 0xa is nonzero, so the
    // primary text is set, while 0x2 & 0xc is zero, so the secondary text is left alone.
    if ((dirtyFlags & 0xaL) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.primaryButton, name);
    }
    // Listeners are attached only on a full invalidation; they never need replacing because they
    // hold this binding, not the TimeAreaRowListener.
    if ((dirtyFlags & 0x8L) != 0) {
      this.primaryButton.setOnClickListener(primaryClickListener);
      this.secondaryButton.setOnClickListener(secondaryClickListener);
    }
    if ((dirtyFlags & 0xcL) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondaryButton, detail);
    }
  }

  // Listener Stub Implementations
  @Override
  public final void handle(int sourceId, android.view.View view) {
    // localize variables for thread safety
    TimeAreaRowListener listener = mListener;
    boolean listenerJavaLangObjectNull = false;

    // Id 1, the primary button, calls onEndClick and id 2, the secondary button, calls
    // onStartClick; a click with no listener set, or any other id, does nothing.
    switch (sourceId) {
      case 1: {
        listenerJavaLangObjectNull = (listener != null);
        if (listenerJavaLangObjectNull) {
          listener.onEndClick();
        }
        break;
      }
      case 2: {
        listenerJavaLangObjectNull = (listener != null);
        if (listenerJavaLangObjectNull) {
          listener.onStartClick();
        }
        break;
      }
    }
  }

  /**
   * Ids 10, 1 and 16 match the ids passed to notifyPropertyChanged in the setters; an unknown id
   * returns false so the caller knows the variable does not belong to this layout.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (10 == variableId) {
      setDetail((String) variable);
    } else if (1 == variableId) {
      setListener((TimeAreaRowListener) variable);
    } else if (16 == variableId) {
      setName((String) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The binding was built with zero local fields, so there is no observed field whose change
    // needs handling.
    return false;
  }
}
