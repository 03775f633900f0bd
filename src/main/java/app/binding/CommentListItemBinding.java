/*
 * Holds typed references to the views of the comment list item layout, with one final field per
 * view id. inflate builds the layout from resources and hands its root to bind. bind looks up each
 * child by id and fails fast, naming the missing id's resource; the constructor only stores what
 * bind found. Callers reach the row's LinearLayout through getRoot and its children through the
 * public fields, which stay fixed for the life of the binding.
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
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class CommentListItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView checkMsgCall;

  @NonNull
  public final TextView checkMsgEmail;

  @NonNull
  public final TextView checkMsgWhatsapp;

  @NonNull
  public final ImageView imgCheckMsgMemberIcon;

  @NonNull
  public final LinearLayout llCheckMsgBottomButton;

  @NonNull
  public final RelativeLayout rlCheckMsgCall;

  @NonNull
  public final RelativeLayout rlCheckMsgEmail;

  @NonNull
  public final RelativeLayout rlCheckMsgWhatsapp;

  @NonNull
  public final TextView tvCheckMsgContent;

  @NonNull
  public final TextView tvCheckMsgDate;

  @NonNull
  public final TextView tvCheckMsgEmail;

  @NonNull
  public final TextView tvCheckMsgMemberName;

  @NonNull
  public final TextView tvCheckMsgTel;

  @NonNull
  public final TextView tvCheckMsgUserId;

  @NonNull
  public final TextView tvCheckMsgWechat;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvToProperty;

  /**
   * Parameters arrive in the same order that bind finds them, and each must be a view from the
   * same inflated item; the constructor stores them without checking any of them.
   */
  public CommentListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView checkMsgCall,
      @NonNull TextView checkMsgEmail, @NonNull TextView checkMsgWhatsapp,
      @NonNull ImageView imgCheckMsgMemberIcon, @NonNull LinearLayout llCheckMsgBottomButton,
      @NonNull RelativeLayout rlCheckMsgCall, @NonNull RelativeLayout rlCheckMsgEmail,
      @NonNull RelativeLayout rlCheckMsgWhatsapp, @NonNull TextView tvCheckMsgContent,
      @NonNull TextView tvCheckMsgDate, @NonNull TextView tvCheckMsgEmail,
      @NonNull TextView tvCheckMsgMemberName, @NonNull TextView tvCheckMsgTel,
      @NonNull TextView tvCheckMsgUserId, @NonNull TextView tvCheckMsgWechat,
      @NonNull TextView tvDelete, @NonNull TextView tvToProperty) {
    this.rootView = rootView;
    this.checkMsgCall = checkMsgCall;
    this.checkMsgEmail = checkMsgEmail;
    this.checkMsgWhatsapp = checkMsgWhatsapp;
    this.imgCheckMsgMemberIcon = imgCheckMsgMemberIcon;
    this.llCheckMsgBottomButton = llCheckMsgBottomButton;
    this.rlCheckMsgCall = rlCheckMsgCall;
    this.rlCheckMsgEmail = rlCheckMsgEmail;
    this.rlCheckMsgWhatsapp = rlCheckMsgWhatsapp;
    this.tvCheckMsgContent = tvCheckMsgContent;
    this.tvCheckMsgDate = tvCheckMsgDate;
    this.tvCheckMsgEmail = tvCheckMsgEmail;
    this.tvCheckMsgMemberName = tvCheckMsgMemberName;
    this.tvCheckMsgTel = tvCheckMsgTel;
    this.tvCheckMsgUserId = tvCheckMsgUserId;
    this.tvCheckMsgWechat = tvCheckMsgWechat;
    this.tvDelete = tvDelete;
    this.tvToProperty = tvToProperty;
  }

  /**
   * Returns the same LinearLayout instance that bind cast from the view it was given.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, so parent only supplies layout parameters, then adds the root
   * itself when asked; with attachToParent true, parent must not be null because addView is called
   * on it.
   */
  @NonNull
  public static CommentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.comment_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated root goes through the same lookups as any view passed to bind directly.
    return bind(root);
  }

  /**
   * The view given here must be a LinearLayout root that holds all seventeen ids, otherwise the
   * cast or the missing-id path throws.
   */
  @NonNull
  public static CommentListItemBinding bind(@NonNull View rootView) {
    // Looks up every child view; the first one missing is reported by its resource name.
    int id;
    // Each lookup writes its id into id before searching, so breaking out of this block leaves id
    // holding the view that was not found. For example, if check_msg_call and check_msg_email
    // resolve but check_msg_whatsapp returns null, id is R.id.check_msg_whatsapp when control
    // reaches the throw.
    missingId: {
      id = R.id.check_msg_call;
      TextView checkMsgCall = ViewBindings.findChildViewById(rootView, id);
      if (checkMsgCall == null) {
        break missingId;
      }

      id = R.id.check_msg_email;
      TextView checkMsgEmail = ViewBindings.findChildViewById(rootView, id);
      if (checkMsgEmail == null) {
        break missingId;
      }

      id = R.id.check_msg_whatsapp;
      TextView checkMsgWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (checkMsgWhatsapp == null) {
        break missingId;
      }

      id = R.id.img_check_msg_member_icon;
      ImageView imgCheckMsgMemberIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgCheckMsgMemberIcon == null) {
        break missingId;
      }

      id = R.id.ll_check_msg_bottom_button;
      LinearLayout llCheckMsgBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (llCheckMsgBottomButton == null) {
        break missingId;
      }

      id = R.id.rl_check_msg_call;
      RelativeLayout rlCheckMsgCall = ViewBindings.findChildViewById(rootView, id);
      if (rlCheckMsgCall == null) {
        break missingId;
      }

      id = R.id.rl_check_msg_email;
      RelativeLayout rlCheckMsgEmail = ViewBindings.findChildViewById(rootView, id);
      if (rlCheckMsgEmail == null) {
        break missingId;
      }

      id = R.id.rl_check_msg_whatsapp;
      RelativeLayout rlCheckMsgWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (rlCheckMsgWhatsapp == null) {
        break missingId;
      }

      id = R.id.tv_check_msg_content;
      TextView tvCheckMsgContent = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckMsgContent == null) {
        break missingId;
      }

      id = R.id.tv_check_msg_date;
      TextView tvCheckMsgDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckMsgDate == null) {
        break missingId;
      }

      id = R.id.tv_check_msg_email;
      TextView tvCheckMsgEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckMsgEmail == null) {
        break missingId;
      }

      id = R.id.tv_check_msg_member_name;
      TextView tvCheckMsgMemberName = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckMsgMemberName == null) {
        break missingId;
      }

      id = R.id.tv_check_msg_tel;
      TextView tvCheckMsgTel = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckMsgTel == null) {
        break missingId;
      }

      id = R.id.tv_check_msg_user_id;
      TextView tvCheckMsgUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckMsgUserId == null) {
        break missingId;
      }

      id = R.id.tv_check_msg_wechat;
      TextView tvCheckMsgWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckMsgWechat == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_to_property;
      TextView tvToProperty = ViewBindings.findChildViewById(rootView, id);
      if (tvToProperty == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the root itself is cast rather than
      // looked up, so a root that is not a LinearLayout throws ClassCastException here.
      return new CommentListItemBinding((LinearLayout) rootView, checkMsgCall, checkMsgEmail,
          checkMsgWhatsapp, imgCheckMsgMemberIcon, llCheckMsgBottomButton, rlCheckMsgCall,
          rlCheckMsgEmail, rlCheckMsgWhatsapp, tvCheckMsgContent, tvCheckMsgDate, tvCheckMsgEmail,
          tvCheckMsgMemberName, tvCheckMsgTel, tvCheckMsgUserId, tvCheckMsgWechat, tvDelete,
          tvToProperty);
    }
    // Resolves the failing id to its package:type/entry name for the message; getResourceName
    // throws Resources.NotFoundException if those resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as an unchecked NullPointerException, so it crashes the caller unless
    // caught.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
