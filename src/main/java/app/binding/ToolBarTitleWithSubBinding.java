/*
 * Holds typed references to the views of a toolbar layout with a title and subtitle, rooted at a
 * LinearLayout. bind() looks up nine child views by id, stops at the first missing one and throws
 * a NullPointerException that names it; otherwise it builds the binding. The constructor also
 * fills four extra fields that point at the same view objects as titleText, subTitleText,
 * backContainer and rightIcon, so either name reaches the same view.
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

public final class ToolBarTitleWithSubBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final RelativeLayout backContainer;

  @NonNull
  public final RelativeLayout nextContainer;

  @NonNull
  public final RelativeLayout titleContainer;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView closeText;

  @NonNull
  public final TextView subTitleText;

  @NonNull
  public final TextView submitText;

  @NonNull
  public final TextView titleText;

  /** The transaction-record form's names for the title, subtitle, back button and right icon. */
  @NonNull
  public final TextView tvToolBarTitle;
  @NonNull
  public final TextView tvToolBarSubTitle;
  @NonNull
  public final RelativeLayout btnToolBarBack;
  @NonNull
  public final ImageView btnToolBarAction;

  /**
   * Stores the root and the nine views, then derives the four alias fields from them, so the alias
   * fields have no parameters of their own.
   */
  public ToolBarTitleWithSubBinding(@NonNull LinearLayout root, @NonNull ImageView rightIcon,
      @NonNull RelativeLayout backContainer, @NonNull RelativeLayout nextContainer,
      @NonNull RelativeLayout titleContainer, @NonNull TextView cancelText,
      @NonNull TextView closeText, @NonNull TextView subTitleText, @NonNull TextView submitText,
      @NonNull TextView titleText) {
    this.root = root;
    this.rightIcon = rightIcon;
    this.backContainer = backContainer;
    this.nextContainer = nextContainer;
    this.titleContainer = titleContainer;
    this.cancelText = cancelText;
    this.closeText = closeText;
    this.subTitleText = subTitleText;
    this.submitText = submitText;
    this.titleText = titleText;
    // The aliases copy references, not views. Setting text on tvToolBarTitle changes titleText
    // too, and the same holds for the other three pairs.
    this.tvToolBarTitle = titleText;
    this.tvToolBarSubTitle = subTitleText;
    this.btnToolBarBack = backContainer;
    this.btnToolBarAction = rightIcon;
  }

  /**
   * Returns the LinearLayout root that bind() cast from the view it was given.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Takes an already inflated root. The lookups run in the order below, and the first one that
   * returns null ends them.
   */
  @NonNull
  public static ToolBarTitleWithSubBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Example: if tv_tool_bar_close is absent, the five earlier lookups succeed, id ends as
    // R.id.tv_tool_bar_close, and the exception message carries that id's resource name.
    missingId: {
      id = R.id.iv_tool_bar_right_icon;
      ImageView rightIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.rl_tool_bar_back;
      RelativeLayout backContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (backContainer == null) {
        break missingId;
      }

      id = R.id.rl_tool_bar_next;
      RelativeLayout nextContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (nextContainer == null) {
        break missingId;
      }

      // The container with id rl_tool_bar_title_with_sub becomes titleContainer, which has no
      // alias field.
      id = R.id.rl_tool_bar_title_with_sub;
      RelativeLayout titleContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_tool_bar_cancel;
      TextView cancelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tv_tool_bar_close;
      TextView closeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (closeText == null) {
        break missingId;
      }

      id = R.id.tv_tool_bar_sub_title;
      TextView subTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subTitleText == null) {
        break missingId;
      }

      id = R.id.tv_tool_bar_submit;
      TextView submitText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (submitText == null) {
        break missingId;
      }

      id = R.id.tv_tool_bar_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. rootView is cast to LinearLayout here, so a
      // root of another type throws ClassCastException.
      return new ToolBarTitleWithSubBinding((LinearLayout) rootView, rightIcon, backContainer,
          nextContainer, titleContainer, cancelText, closeText, subTitleText, submitText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
