/*
 * Gives typed access to the comment list screen: a toolbar, a refreshable RecyclerView, a progress
 * bar, a back-to-top button, a not-found message and two containers. inflate creates the layout
 * and passes it to bind. bind looks up each child in a fixed order and builds the instance only
 * when all eight are present. The first child that is missing stops the lookups and raises an
 * exception that names it. The toolbar is kept as its own nested ToolbarBinding, not as a plain
 * view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class CommentListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btnTop;

  /**
   * Nested binding for the included toolbar. Reach its children through this field.
   */
  @NonNull
  public final ToolbarBinding commentListToolbar;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final RelativeLayout listTable;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvCommentList;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvDataNotFound;

  public CommentListBinding(@NonNull FrameLayout rootView, @NonNull Button btnTop,
      @NonNull ToolbarBinding commentListToolbar, @NonNull FrameLayout flContainer,
      @NonNull RelativeLayout listTable, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvCommentList, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView tvDataNotFound) {
    this.rootView = rootView;
    this.btnTop = btnTop;
    this.commentListToolbar = commentListToolbar;
    this.flContainer = flContainer;
    this.listTable = listTable;
    this.progressBar = progressBar;
    this.rvCommentList = rvCommentList;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvDataNotFound = tvDataNotFound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent by hand only when requested. parent must then be non-null,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_comment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentListBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before its lookup, so a break leaves id on the first view that failed.
    // Example: if btnTop and the toolbar are found but fl_container is not, id holds
    // R.id.fl_container when the exception is built.
    missingId: {
      id = R.id.btnTop;
      Button btnTop = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.commentListToolbar;
      View commentListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (commentListToolbar == null) {
        break missingId;
      }
      // The included toolbar view is wrapped in a ToolbarBinding right away, before the remaining
      // lookups run.
      ToolbarBinding binding_commentListToolbar = ToolbarBinding.bind(commentListToolbar);

      id = R.id.fl_container;
      FrameLayout flContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.listTable;
      RelativeLayout listTable = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (listTable == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_commentList;
      RecyclerView rvCommentList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvCommentList == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout, so a root of any other type fails here with a
      // ClassCastException.
      return new CommentListBinding((FrameLayout) rootView, btnTop, binding_commentListToolbar,
          flContainer, listTable, progressBar, rvCommentList, swipeRefreshLayout, tvDataNotFound);
    }
    // The integer id becomes its full resource name, so the NullPointerException message tells
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
