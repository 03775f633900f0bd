/*
 * Binds a row layout whose root LinearLayout holds four IconicsTextView children. inflate creates
 * the row and calls bind, which looks up the four ids in a fixed order. Either every field is set
 * from a found view, or the first missing id is named in a NullPointerException and no binding is
 * made.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class PropertyDividerRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final IconicsTextView itvClose;

  @NonNull
  public final IconicsTextView tvPropertyDividerEnquiry;

  @NonNull
  public final IconicsTextView tvPropertyDividerParamsShow;

  @NonNull
  public final IconicsTextView tvPropertyDividerTitle;

  public PropertyDividerRowBinding(@NonNull LinearLayout rootView,
      @NonNull IconicsTextView itvClose, @NonNull IconicsTextView tvPropertyDividerEnquiry,
      @NonNull IconicsTextView tvPropertyDividerParamsShow,
      @NonNull IconicsTextView tvPropertyDividerTitle) {
    this.rootView = rootView;
    this.itvClose = itvClose;
    this.tvPropertyDividerEnquiry = tvPropertyDividerEnquiry;
    this.tvPropertyDividerParamsShow = tvPropertyDividerParamsShow;
    this.tvPropertyDividerTitle = tvPropertyDividerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PropertyDividerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached and added only when attachToParent is true; a null parent in
    // that case fails at addView.
    View root = inflater.inflate(R.layout.property_divider_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PropertyDividerRowBinding bind(@NonNull View rootView) {
    // When a view is missing, id names it in the exception below.
    int id;
    // id tracks the lookup in progress; with itv_close present but tv_property_divider_enquiry
    // absent, the block breaks after two lookups and the message names
    // tv_property_divider_enquiry.
    missingId: {
      id = R.id.itv_close;
      // Each cast assumes the found view is an IconicsTextView; a view of another type under the
      // same id throws ClassCastException instead of the missing-view error.
      IconicsTextView itvClose = (IconicsTextView) ViewBindings.findChildViewById(rootView, R.id.itv_close);
      if (itvClose == null) {
        break missingId;
      }

      id = R.id.tv_property_divider_enquiry;
      IconicsTextView tvPropertyDividerEnquiry = (IconicsTextView) ViewBindings.findChildViewById(rootView, R.id.tv_property_divider_enquiry);
      if (tvPropertyDividerEnquiry == null) {
        break missingId;
      }

      id = R.id.tv_property_divider_params_show;
      IconicsTextView tvPropertyDividerParamsShow = (IconicsTextView) ViewBindings.findChildViewById(rootView, R.id.tv_property_divider_params_show);
      if (tvPropertyDividerParamsShow == null) {
        break missingId;
      }

      id = R.id.tv_property_divider_title;
      IconicsTextView tvPropertyDividerTitle = (IconicsTextView) ViewBindings.findChildViewById(rootView, R.id.tv_property_divider_title);
      if (tvPropertyDividerTitle == null) {
        break missingId;
      }

      // Reached only with all four views found; the root must be a LinearLayout for the cast to
      // hold.
      return new PropertyDividerRowBinding((LinearLayout) rootView, itvClose,
          tvPropertyDividerEnquiry, tvPropertyDividerParamsShow, tvPropertyDividerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
