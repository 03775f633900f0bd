/*
 * Gives typed access to one school-net list row: a title, a district label and a FlexboxLayout for
 * tags. It gets them from a fresh inflation or from an existing row view. bind looks up the tags
 * layout, then the district and then the title, and it builds the instance only if all three
 * exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class SchoolNetListRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Bound from the id lb_tags_list, so the field name and the layout id differ.
   */
  @NonNull
  public final FlexboxLayout tagsLayout;

  @NonNull
  public final TextView tvItemDistrict;

  @NonNull
  public final TextView tvItemTitle;

  public SchoolNetListRowBinding(@NonNull LinearLayout rootView,
      @NonNull FlexboxLayout tagsLayout, @NonNull TextView tvItemDistrict,
      @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.tagsLayout = tagsLayout;
    this.tvItemDistrict = tvItemDistrict;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchoolNetListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach the row. Attaching happens below only when requested, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.school_net_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchoolNetListRowBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried, so a break reports the first missing view. Example: if the
    // Flexbox is present but tv_item_district is not, the message names tv_item_district, and the
    // title is never searched.
    missingId: {
      id = R.id.lb_tags_list;
      // The view under lb_tags_list must be a FlexboxLayout, or this cast throws a
      // ClassCastException.
      FlexboxLayout tagsLayout = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }

      id = R.id.tv_item_district;
      TextView tvItemDistrict = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemDistrict == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or the cast throws before any instance is built.
      return new SchoolNetListRowBinding((LinearLayout) rootView, tagsLayout, tvItemDistrict,
          tvItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
