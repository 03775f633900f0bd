/*
 * Binds the view tree of the fragment_add_transaction_news_form_view_controller layout: a
 * FrameLayout root with a container, a loading overlay, a RecyclerView for the form and an
 * included toolbar that gets its own nested binding. bind looks up the four children in order and
 * throws naming the first missing id; inflate inflates, optionally attaches and delegates to bind.
 * Besides the five fields filled from those views, the constructor sets five more names that point
 * at the same objects.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentAddDradaLioFormViewControllerBinding implements ViewBinding {
    @NonNull
    public final FrameLayout containerLayout;
    @NonNull
    public final FrameLayout loadingLayout;
    @NonNull
    public final RecyclerView newsFormRecycler;
    /**
     * Nested binding for the included toolbar; the toolbar's own views are reached through this
     * object, not through fields here.
     */
    @NonNull
    public final ToolBarTitleWithSubBinding toolbarBinding;
    @NonNull
    public final FrameLayout rootFrame;
    /** The form's names for the loading overlay, the form list and the toolbar. */
    @NonNull
    public final FrameLayout flLoading;
    @NonNull
    public final RecyclerView rvAddTransNewsForm;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final RecyclerView rvAttachment;
    @NonNull
    public final ToolBarTitleWithSubBinding toolbar;

    public FragmentAddDradaLioFormViewControllerBinding(@NonNull FrameLayout rootFrame2, @NonNull FrameLayout containerLayout2, @NonNull FrameLayout loadingLayout2, @NonNull RecyclerView newsFormRecycler2, @NonNull ToolBarTitleWithSubBinding toolbarBinding2) {
        this.rootFrame = rootFrame2;
        this.containerLayout = containerLayout2;
        this.loadingLayout = loadingLayout2;
        this.newsFormRecycler = newsFormRecycler2;
        this.toolbarBinding = toolbarBinding2;
        // These five fields are aliases, not separate views. flLoading is loadingLayout and
        // toolbar is toolbarBinding, while rvAddTransNewsForm, recyclerView and rvAttachment are
        // all newsFormRecycler, so setting an adapter through rvAttachment replaces the form
        // list's adapter.
        this.flLoading = loadingLayout2;
        this.rvAddTransNewsForm = newsFormRecycler2;
        this.recyclerView = newsFormRecycler2;
        this.rvAttachment = newsFormRecycler2;
        this.toolbar = toolbarBinding2;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootFrame;
    }

    @NonNull
    public static FragmentAddDradaLioFormViewControllerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_add_transaction_news_form_view_controller, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAddDradaLioFormViewControllerBinding bind(@NonNull View rootView) {
        int missingId;
        FrameLayout containerLayout2 = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_container);
        if (containerLayout2 == null) {
            missingId = R.id.fl_container;
        } else {
            FrameLayout loadingLayout2 = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_loading);
            if (loadingLayout2 == null) {
                missingId = R.id.fl_loading;
            } else {
                RecyclerView newsFormRecycler2 = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_add_trans_news_form);
                if (newsFormRecycler2 == null) {
                    missingId = R.id.rv_add_trans_news_form;
                } else {
                    // The toolbar is found as a plain View because it is the root of an included
                    // layout; ToolBarTitleWithSubBinding.bind wraps it before the outer binding is
                    // built.
                    View toolbarView = ViewBindings.findChildViewById(rootView, R.id.trans_news_form_toolbar);
                    if (toolbarView != null) {
                        return new FragmentAddDradaLioFormViewControllerBinding((FrameLayout) rootView, containerLayout2, loadingLayout2, newsFormRecycler2, ToolBarTitleWithSubBinding.bind(toolbarView));
                    }
                    missingId = R.id.trans_news_form_toolbar;
                }
            }
        }
        // Reached only when one of the four lookups failed; the message gives the resource name of
        // the first id not found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }
}
