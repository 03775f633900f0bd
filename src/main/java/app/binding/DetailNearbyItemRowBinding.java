/*
 * Creates the view binding for a nearby item row, whose RelativeLayout root holds an image, a
 * location group and four text views. inflate adds the root to the parent after inflation only
 * when requested, then hands it to bind. bind resolves the six children in the constructor's
 * parameter order and either builds the binding or throws a NullPointerException naming the first
 * one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

public final class DetailNearbyItemRowBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageView imgItemPic;

  @NonNull
  public final LinearLayout llLocation;

  @NonNull
  public final TextView tvItemAddress;

  @NonNull
  public final TextView tvItemDistance;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvNoInfo;

  public DetailNearbyItemRowBinding(@NonNull RelativeLayout root, @NonNull ImageView imgItemPic,
      @NonNull LinearLayout llLocation, @NonNull TextView tvItemAddress,
      @NonNull TextView tvItemDistance, @NonNull TextView tvItemName, @NonNull TextView tvNoInfo) {
    this.root = root;
    this.imgItemPic = imgItemPic;
    this.llLocation = llLocation;
    this.tvItemAddress = tvItemAddress;
    this.tvItemDistance = tvItemDistance;
    this.tvItemName = tvItemName;
    this.tvNoInfo = tvNoInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static DetailNearbyItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout parameters. Because attach is false, the call
    // returns the row root itself.
    View root = inflater.inflate(R.layout.detail_nearby_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailNearbyItemRowBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the labelled block early, skipping construction. Control falls through to
    // the error path with id still set to the view that was not found.
    missingId: {
      id = R.id.img_item_pic;
      ImageView imgItemPic = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgItemPic == null) {
        break missingId;
      }

      id = R.id.ll_location;
      LinearLayout llLocation = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llLocation == null) {
        break missingId;
      }

      id = R.id.tv_item_address;
      TextView tvItemAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemAddress == null) {
        break missingId;
      }

      id = R.id.tv_item_distance;
      TextView tvItemDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemDistance == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.tv_no_info;
      TextView tvNoInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoInfo == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The root must really be a RelativeLayout, or
      // this cast throws ClassCastException.
      return new DetailNearbyItemRowBinding((RelativeLayout) rootView, imgItemPic, llLocation,
          tvItemAddress, tvItemDistance, tvItemName, tvNoInfo);
    }
    // Converts the failed id to its resource name, so a missing tv_no_info is reported by that
    // name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
