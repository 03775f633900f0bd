/*
 * Wraps the estate detail intro layout: a LinearLayout root holding a chip group of tags, an intro
 * container and its text, and a WhatsApp row with its label. inflate loads the layout and passes
 * its root to bind. bind resolves the six child ids in a fixed order and throws, naming the first
 * one absent. After that, getRoot and the public fields give callers direct access to the views.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import hk.com.squarefoot.app.R;

public final class EstateDetailIntroBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ChipGroup chgTags;

  @NonNull
  public final LinearLayout llIntro;

  @NonNull
  public final LinearLayout llWhatsappGetFree;

  @NonNull
  public final LinearLayout llWhatsappGetFreeRow;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvWhatsappGetFree;

  public EstateDetailIntroBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup chgTags,
      @NonNull LinearLayout llIntro, @NonNull LinearLayout llWhatsappGetFree,
      @NonNull LinearLayout llWhatsappGetFreeRow, @NonNull TextView tvIntro,
      @NonNull TextView tvWhatsappGetFree) {
    this.rootView = rootView;
    this.chgTags = chgTags;
    this.llIntro = llIntro;
    this.llWhatsappGetFree = llWhatsappGetFree;
    this.llWhatsappGetFreeRow = llWhatsappGetFreeRow;
    this.tvIntro = tvIntro;
    this.tvWhatsappGetFree = tvWhatsappGetFree;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent only provides layout parameters during inflation; it must be non-null when
   * attachToParent is true, because the root is then added to it by hand.
   */
  @NonNull
  public static EstateDetailIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.estate_detail_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EstateDetailIntroBinding bind(@NonNull View rootView) {
    // Looks up every child view; the first one missing is reported by its resource name.
    int id;
    // id is set before every lookup, so on break it names the view that failed. For example, it
    // holds R.id.ll_intro when chg_tags resolved but ll_intro did not.
    missingId: {
      id = R.id.chg_tags;
      ChipGroup chgTags = ViewBindings.findChildViewById(rootView, id);
      if (chgTags == null) {
        break missingId;
      }

      id = R.id.ll_intro;
      LinearLayout llIntro = ViewBindings.findChildViewById(rootView, id);
      if (llIntro == null) {
        break missingId;
      }

      id = R.id.ll_whatsapp_get_free;
      LinearLayout llWhatsappGetFree = ViewBindings.findChildViewById(rootView, id);
      if (llWhatsappGetFree == null) {
        break missingId;
      }

      id = R.id.ll_whatsapp_get_free_row;
      LinearLayout llWhatsappGetFreeRow = ViewBindings.findChildViewById(rootView, id);
      if (llWhatsappGetFreeRow == null) {
        break missingId;
      }

      // The resource id here is spelled tv_Intro, with a capital I, and the layout's id must match
      // it exactly.
      id = R.id.tv_Intro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tv_whatsapp_get_free;
      TextView tvWhatsappGetFree = ViewBindings.findChildViewById(rootView, id);
      if (tvWhatsappGetFree == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so bind accepts only a LinearLayout root.
      return new EstateDetailIntroBinding((LinearLayout) rootView, chgTags, llIntro,
          llWhatsappGetFree, llWhatsappGetFreeRow, tvIntro, tvWhatsappGetFree);
    }
    // Turns the failing id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
