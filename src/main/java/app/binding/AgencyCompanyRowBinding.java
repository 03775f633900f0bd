/*
 * Wraps one inflated company list row and holds typed references to its photo, tag list, district
 * and title views, so callers need no further lookups. inflate builds the row from its layout and
 * passes it to bind. bind finds each child by id in a fixed order and either returns a filled
 * binding or throws, naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import hk.com.squarefoot.app.R;

public final class AgencyCompanyRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imgItemPhoto;

  @NonNull
  public final FlexboxLayout lbTagsList;

  @NonNull
  public final TextView tvItemDistrict;

  @NonNull
  public final TextView tvItemTitle;

  /**
   * Stores the views exactly as given; bind calls this only after every lookup has succeeded.
   */
  public AgencyCompanyRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgItemPhoto,
      @NonNull FlexboxLayout lbTagsList, @NonNull TextView tvItemDistrict,
      @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.imgItemPhoto = imgItemPhoto;
    this.lbTagsList = lbTagsList;
    this.tvItemDistrict = tvItemDistrict;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach set to false so the inflated row itself, carrying the parent's layout
   * params, is returned and can be passed to bind; attaching during inflation would return the
   * parent instead. When attachToParent is true, parent must be non-null because addView is called
   * on it.
   */
  @NonNull
  public static AgencyCompanyRowBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.agency_company_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgencyCompanyRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    // The first failed lookup breaks out with id still holding that view's id, and later views are
    // not searched. For example, if the photo and tag list are found but tv_item_district is not,
    // the exception names tv_item_district and the title is never looked up.
    missingId: {
      id = R.id.img_item_photo;
      ImageView imgItemPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgItemPhoto == null) {
        break missingId;
      }

      id = R.id.lb_tags_list;
      FlexboxLayout lbTagsList = ViewBindings.findChildViewById(rootView, id);
      if (lbTagsList == null) {
        break missingId;
      }

      id = R.id.tv_item_district;
      TextView tvItemDistrict = ViewBindings.findChildViewById(rootView, id);
      if (tvItemDistrict == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a row whose root is any other type fails here with
      // ClassCastException.
      return new AgencyCompanyRowBinding((LinearLayout) rootView, imgItemPhoto, lbTagsList,
          tvItemDistrict, tvItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
