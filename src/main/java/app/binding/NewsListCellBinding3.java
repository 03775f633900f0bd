/*
 * Binds a news list cell to a NewsListCellViewModel. setViewModel stores the model and sets bit
 * 0x8. executeBindings reads the model's content, searchTimesAgo and searchEditBy LiveData and
 * registers them as observed fields 0, 1 and 2. It then writes their values into titleText,
 * summaryText and dateText respectively. A later change to one LiveData sets only its own bit, so
 * the next pass re-reads and re-sets just that one text. Every read or write of the dirty flags
 * happens inside synchronized(this).
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.google.android.flexbox.FlexboxLayout;
import com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel;

import hk.com.squarefoot.app.R;

public class NewsListCellBinding3 extends NewsListItemBinding {
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // Bits: 0x1 content, 0x2 searchTimesAgo, 0x4 searchEditBy, 0x8 view model, 0x10 rebind everything.
    public long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout rootLayout;
    static {
        sViewsWithIds.put(R.id.img_item_photo_background, 4);
        sViewsWithIds.put(R.id.img_item_photo, 5);
        sViewsWithIds.put(R.id.fl_youtube, 6);
        sViewsWithIds.put(R.id.tv_read, 7);
        sViewsWithIds.put(R.id.tv_title, 8);
        sViewsWithIds.put(R.id.lb_tags_list, 9);
    }

    public NewsListCellBinding3(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 10, null, sViewsWithIds));
    }

    public NewsListCellBinding3(DataBindingComponent component, View view, Object[] monitors) {
        // The 3 is the number of observed LiveData fields, one for each local field id 0 to 2
        // handled in onFieldChange.
        super(component, view, 3
              , (FrameLayout) monitors[6]
              , (ImageView) monitors[5]
              , (ImageView) monitors[4]
              , (FlexboxLayout) monitors[9]
              , (TextView) monitors[1]
              , (TextView) monitors[7]
              , (TextView) monitors[2]
              , (TextView) monitors[3]
              , (TextView) monitors[8]
            );
        this.rootLayout = (LinearLayout) monitors[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.dateText.setTag(null);
        this.summaryText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each local field id matches the registration slot used in executeBindings: 0 for
        // content, 1 for searchTimesAgo, 2 for searchEditBy.
        switch (localFieldId) {
            case 0 :
                return onChangeContent((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeSearchTimesAgo((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeSearchEditBy((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeContent(androidx.lifecycle.MutableLiveData<String> Content, int fieldId) {
        // Only fieldId 0 counts as a change. Returning true tells the base class that a rebind is
        // needed.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    public final boolean onChangeSearchTimesAgo(androidx.lifecycle.MutableLiveData<String> SearchTimesAgo, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    public final boolean onChangeSearchEditBy(androidx.lifecycle.MutableLiveData<String> SearchEditBy, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable NewsListCellViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Notifies property 13, the same id that setVariable accepts, before scheduling the
        // rebind.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String searchTimesAgo = null;
        java.lang.String content = null;
        LiveData<String> SearchTimesAgo = null;
        LiveData<String> Content = null;
        com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel ViewModel = mViewModel;
        LiveData<String> SearchEditBy = null;
        java.lang.String searchEditBy = null;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // 0x19 is 0x10 | 0x08 | 0x01, so content is re-fetched and re-registered after a full
        // invalidate, a new view model, or a content change. Likewise, 0x1a uses 0x02 in place of
        // 0x01, and 0x1c uses 0x04.
        if ((dirtyFlags & 0x19L) != 0) {


                if (ViewModel != null) {
                    // read ViewModel.content
                    Content = ViewModel.getContent();
                }
                // Passing null when there is no model unregisters any earlier content LiveData
                // from slot 0, so an old model stops triggering rebinds.
                updateLiveDataRegistration(0, Content);

        }
        if ((dirtyFlags & 0x1aL) != 0) {


                if (ViewModel != null) {
                    // read ViewModel.searchTimesAgo
                    SearchTimesAgo = ViewModel.getSearchTimesAgo();
                }
                updateLiveDataRegistration(1, SearchTimesAgo);

        }
        if ((dirtyFlags & 0x1cL) != 0) {


                if (ViewModel != null) {
                    // read ViewModel.searchEditBy
                    SearchEditBy = ViewModel.getSearchEditBy();
                }
                updateLiveDataRegistration(2, SearchEditBy);

        }
        if ((dirtyFlags & 0x19L) != 0) {


            // With no model, or with no value set yet, content stays null and setText below
            // receives null.
            if (Content != null) {
                // read ViewModel.content.getValue()
                content = Content.getValue();
            }
        }
        if ((dirtyFlags & 0x1cL) != 0) {


            if (SearchEditBy != null) {
                // read ViewModel.searchEditBy.getValue()
                searchEditBy = SearchEditBy.getValue();
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {


            if (SearchTimesAgo != null) {
                // read ViewModel.searchTimesAgo.getValue()
                searchTimesAgo = SearchTimesAgo.getValue();
            }
        }
        // Example: if only searchEditBy changed, dirtyFlags is 0x4. Then 0x4 & 0x19 and 0x4 & 0x1a
        // are both 0, so only dateText is set on this pass.
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, content);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.dateText, searchEditBy);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            TextViewBindingAdapter.setText(this.summaryText, searchTimesAgo);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id returns false and leaves the current model unchanged.
        if (13 == variableId) {
            setViewModel((NewsListCellViewModel) variable);
            return true;
        }
        return false;
    }
}
