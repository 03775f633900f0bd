/*
 * Data binding for a web list screen that feeds a view model's item list into the RecyclerView.
 * The constructor maps the layout's views into a six-slot array and passes them to the superclass,
 * then forces a first bind. dirtyFlags is shared state, guarded by synchronized(this): 0x1 marks
 * an item change, 0x2 a new view model, and 0x4 a full invalidation. setViewModel and LiveData
 * callbacks set bits and request a rebind. executeBindings then clears the bits, re-registers the
 * items LiveData and hands its current value to InvoiceBindingAdapter.bindInvoices.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;
import com.torsavio.hse28_2.member.ViewController.InvoiceBindingAdapter;

import hk.com.squarefoot.app.R;

import java.util.List;

public class WebListBinding extends BasicRecyclerBinding2 {
  // Maps view ids to their index in the bindings array
  @Nullable
  public static final SparseIntArray viewIdMap;

  static {
    // Only slots 2 to 5 are mapped by id. mapBindings fills slots 0 and 1 from the layout's
    // binding tags, and the constructor clears those tags afterwards.
    viewIdMap = new SparseIntArray();
    viewIdMap.put(R.id.tv_data_not_found, 2);
    viewIdMap.put(R.id.swipeRefreshLayout, 3);
    viewIdMap.put(R.id.btnTop, 4);
    viewIdMap.put(R.id.web_view_container, 5);
  }

  /**
   * -1L sets every bit until the constructor's invalidateAll replaces it with 0x4.
   */
  public long dirtyFlags = -1L;

  public WebListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 is the size of the bindings array; its indices must match the casts in the next
    // constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdMap));
  }

  public WebListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 passed here is the local field count, which reserves slot 0 for the items LiveData
    // watched in onFieldChange.
    super(bindingComponent, root, 1
        , (Button) bindings[4]
        , (RelativeLayout) bindings[0]
        , (RecyclerView) bindings[1]
        , (SwipeRefreshLayout) bindings[3]
        , (TextView) bindings[2]
        , (FrameLayout) bindings[5]
        );
    this.listContainer.setTag(null);
    this.recyclerView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setViewModel(@Nullable BasicViewModel ViewModel) {
    // The field is set before the flag, so a rebind triggered here reads the new view model.
    // Variable id 6 is the same id that setVariable routes here.
    this.mViewModel = ViewModel;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Assignment rather than OR discards other pending bits, which is harmless because the 0x7
      // mask treats any bit as a full rebind.
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is the items LiveData registered through updateLiveDataRegistration(0, ...) in i().
        return onItemsChanged((androidx.lifecycle.MutableLiveData<List<Object>>) object, fieldId);
    }
    return false;
  }
  public final boolean onItemsChanged(androidx.lifecycle.MutableLiveData<List<Object>> ViewModelItems, int fieldId) {
    // Only field id 0, the change of the LiveData's value, marks items dirty and returns true to
    // request a rebind; other ids are ignored.
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // The flags are copied and cleared under the lock, so a change that arrives while bindings run
    // sets fresh bits and triggers another pass. For example, calling setViewModel after
    // construction leaves 0x4 | 0x2 = 0x6 here, which passes the 0x7 test.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    BasicViewModel ViewModel = mViewModel;
    java.util.List<java.lang.Object> ViewModelItemsGet = null;
    androidx.lifecycle.LiveData<java.util.List<java.lang.Object>> ViewModelItems = null;

    if ((dirtyFlags & 0x7L) != 0) {



                if (ViewModel != null) {
                    // read ViewModel.items
                    ViewModelItems = ViewModel.getItemsLive();
                }
        // Registering on every pass swaps the observed LiveData when the view model changes. A
        // null LiveData leaves slot 0 observing nothing.
        updateLiveDataRegistration(0, ViewModelItems);


        if (ViewModelItems != null) {
            // read the current value of ViewModel.items
            ViewModelItemsGet = ViewModelItems.getValue();
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {

        // Receives null when the view model, its LiveData or the current value is null.
        InvoiceBindingAdapter.bindInvoices(this.recyclerView, ViewModelItemsGet);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit, including the initial 0x4, means executeBindings still has work to do.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id is rejected with false, leaving the view model unchanged.
        if (6 == variableId) {
            setViewModel((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
