/*
 * Holds references to a row layout's root and its two text views. inflate builds the layout and
 * hands it to bind, which looks up each required child in turn and returns a binding only when
 * both are found; otherwise it throws a NullPointerException naming the missing resource.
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

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class DetailDealItemPairBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView dealName;

  @NonNull
  public final TextView dealValue;

  public DetailDealItemPairBinding(@NonNull LinearLayout root, @NonNull TextView dealName,
      @NonNull TextView dealValue) {
    this.root = root;
    this.dealName = dealName;
    this.dealValue = dealValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DetailDealItemPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view; with attachToParent true it is added afterwards, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.detail_deal_item_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailDealItemPairBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so that a missing view can be reported by name.
    int id;
    // The first lookup that fails breaks out of this block; if both views are missing, only
    // tv_deal_detail_name is reported.
    missingId: {
      id = R.id.tv_deal_detail_name;
      TextView dealName = ViewBindings.findChildViewById(rootView, id);
      if (dealName == null) {
        break missingId;
      }

      id = R.id.tv_deal_detail_value;
      TextView dealValue = ViewBindings.findChildViewById(rootView, id);
      if (dealValue == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new DetailDealItemPairBinding((LinearLayout) rootView, dealName, dealValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
