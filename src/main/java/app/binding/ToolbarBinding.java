/*
 * Exposes the eight child views of a toolbar layout as typed fields under a LinearLayout root.
 * Only bind is offered, so the layout must already be inflated before a binding is made from its
 * root view. bind looks up each view in a fixed order and either builds the binding with all of
 * them or throws a NullPointerException naming the first ID it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

/**
 * With no inflate method here, callers must pass an existing view tree to bind.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * ivBack and ivBackWhite are both required and found independently. The binding does not choose
   * which one is shown.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBackWhite;

  @NonNull
  public final ImageView ivToolBarRightIcon;

  @NonNull
  public final ImageView ivToolBarRightSubIcon;

  @NonNull
  public final RelativeLayout rlToolBarBack;

  @NonNull
  public final RelativeLayout rlToolBarSimple;

  @NonNull
  public final TextView tvToolBarSubmit;

  @NonNull
  public final TextView tvToolBarTitle;

  /**
   * Stores the arguments as given without checks. bind is the path that guarantees each view
   * exists.
   */
  public ToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivBackWhite, @NonNull ImageView ivToolBarRightIcon,
      @NonNull ImageView ivToolBarRightSubIcon, @NonNull RelativeLayout rlToolBarBack,
      @NonNull RelativeLayout rlToolBarSimple, @NonNull TextView tvToolBarSubmit,
      @NonNull TextView tvToolBarTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivBackWhite = ivBackWhite;
    this.ivToolBarRightIcon = ivToolBarRightIcon;
    this.ivToolBarRightSubIcon = ivToolBarRightSubIcon;
    this.rlToolBarBack = rlToolBarBack;
    this.rlToolBarSimple = rlToolBarSimple;
    this.tvToolBarSubmit = tvToolBarSubmit;
    this.tvToolBarTitle = tvToolBarTitle;
  }

  /**
   * Returns the same LinearLayout passed to bind, meeting the ViewBinding contract with a narrower
   * type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The lookup order decides which ID is reported first: iv_back is checked before any other view.
   */
  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error names whichever one is missing.
    int id;
    // A failed lookup breaks out of this block, and success returns from inside it, so the lines
    // after it run only on failure.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, R.id.iv_back);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_back_white;
      ImageView ivBackWhite = ViewBindings.findChildViewById(rootView, R.id.iv_back_white);
      if (ivBackWhite == null) {
        break missingId;
      }

      id = R.id.iv_tool_bar_right_icon;
      ImageView ivToolBarRightIcon = ViewBindings.findChildViewById(rootView, R.id.iv_tool_bar_right_icon);
      if (ivToolBarRightIcon == null) {
        break missingId;
      }

      id = R.id.iv_tool_bar_right_sub_icon;
      ImageView ivToolBarRightSubIcon = ViewBindings.findChildViewById(rootView, R.id.iv_tool_bar_right_sub_icon);
      if (ivToolBarRightSubIcon == null) {
        break missingId;
      }

      id = R.id.rl_tool_bar_back;
      RelativeLayout rlToolBarBack = ViewBindings.findChildViewById(rootView, R.id.rl_tool_bar_back);
      if (rlToolBarBack == null) {
        break missingId;
      }

      id = R.id.rl_tool_bar_simple;
      RelativeLayout rlToolBarSimple = ViewBindings.findChildViewById(rootView, R.id.rl_tool_bar_simple);
      if (rlToolBarSimple == null) {
        break missingId;
      }

      id = R.id.tv_tool_bar_submit;
      TextView tvToolBarSubmit = ViewBindings.findChildViewById(rootView, R.id.tv_tool_bar_submit);
      if (tvToolBarSubmit == null) {
        break missingId;
      }

      id = R.id.tv_tool_bar_title;
      // This is the last lookup, so reaching the return means all eight views exist.
      TextView tvToolBarTitle = ViewBindings.findChildViewById(rootView, R.id.tv_tool_bar_title);
      if (tvToolBarTitle == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, which throws ClassCastException if the toolbar layout's
      // top element is another type.
      return new ToolbarBinding((LinearLayout) rootView, ivBack, ivBackWhite, ivToolBarRightIcon,
          ivToolBarRightSubIcon, rlToolBarBack, rlToolBarSimple, tvToolBarSubmit, tvToolBarTitle);
    }
    // id still holds the failed lookup, for example R.id.tv_tool_bar_title if only the title is
    // missing. getResourceName throws Resources.NotFoundException if id matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
