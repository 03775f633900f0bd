/*
 * Gives typed access to the rows of the detail table info layout: a name label, a value label and
 * the layouts around the value and sub-value, plus a view that leads to another screen. inflate
 * builds the layout and passes it to bind. bind finds the six children one by one in a fixed order
 * and builds the instance only when every one exists. Otherwise it throws with the resource name
 * of the first child that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class DetailTableInfoBinding implements ViewBinding {
  /**
   * The root is a LinearLayout. bind casts to this type, so a different root fails there.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llDetailTableInfo;

  @NonNull
  public final LinearLayout llDetailTableInfoSubValue;

  @NonNull
  public final LinearLayout llDetailTableInfoValue;

  @NonNull
  public final RelativeLayout rlDetailTableInfoToOtherView;

  @NonNull
  public final TextView tvDetailTableInfoName;

  @NonNull
  public final TextView tvDetailTableInfoValue;

  public DetailTableInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llDetailTableInfo, @NonNull LinearLayout llDetailTableInfoSubValue,
      @NonNull LinearLayout llDetailTableInfoValue,
      @NonNull RelativeLayout rlDetailTableInfoToOtherView, @NonNull TextView tvDetailTableInfoName,
      @NonNull TextView tvDetailTableInfoValue) {
    this.rootView = rootView;
    this.llDetailTableInfo = llDetailTableInfo;
    this.llDetailTableInfoSubValue = llDetailTableInfoSubValue;
    this.llDetailTableInfoValue = llDetailTableInfoValue;
    this.rlDetailTableInfoToOtherView = rlDetailTableInfoToOtherView;
    this.tvDetailTableInfoName = tvDetailTableInfoName;
    this.tvDetailTableInfoValue = tvDetailTableInfoValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailTableInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent by hand only when attachToParent is true. parent must not be
    // null in that case, because addView is called on it.
    View root = inflater.inflate(R.layout.detail_table_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailTableInfoBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the break keeps the id of whichever view failed. Example:
    // if both value layouts exist but the relative layout does not, the message names
    // rl_detail_table_info_to_other_view.
    missingId: {
      id = R.id.ll_detail_table_info;
      LinearLayout llDetailTableInfo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llDetailTableInfo == null) {
        break missingId;
      }

      id = R.id.ll_detail_table_info_sub_value;
      LinearLayout llDetailTableInfoSubValue = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llDetailTableInfoSubValue == null) {
        break missingId;
      }

      id = R.id.ll_detail_table_info_value;
      LinearLayout llDetailTableInfoValue = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llDetailTableInfoValue == null) {
        break missingId;
      }

      // This RelativeLayout is checked before the two text views, so it is reported first when
      // several views are missing.
      id = R.id.rl_detail_table_info_to_other_view;
      RelativeLayout rlDetailTableInfoToOtherView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlDetailTableInfoToOtherView == null) {
        break missingId;
      }

      id = R.id.tv_detail_table_info_name;
      TextView tvDetailTableInfoName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDetailTableInfoName == null) {
        break missingId;
      }

      id = R.id.tv_detail_table_info_value;
      TextView tvDetailTableInfoValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDetailTableInfoValue == null) {
        break missingId;
      }

      // A root that is not a LinearLayout causes a ClassCastException here rather than the
      // missing-view exception.
      return new DetailTableInfoBinding((LinearLayout) rootView, llDetailTableInfo,
          llDetailTableInfoSubValue, llDetailTableInfoValue, rlDetailTableInfoToOtherView,
          tvDetailTableInfoName, tvDetailTableInfoValue);
    }
    // getResourceName turns the id into its full package-qualified name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though the cause is a missing layout child,
    // so callers that catch it should expect this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
