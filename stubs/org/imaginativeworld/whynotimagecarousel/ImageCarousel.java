// Stand-in for WhyNotImageCarousel (org.imaginativeworld.whynotimagecarousel, not served here): only the members this app calls.
package org.imaginativeworld.whynotimagecarousel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewbinding.ViewBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener;
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener;
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity;
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.imaginativeworld.whynotimagecarousel.model.CarouselType;
import org.imaginativeworld.whynotimagecarousel.utils.SnapHelperUtilsKt;

/**
 * A horizontal, snapping pager of images (loaded with Glide) or of the listener's own item views.
 * It reports taps and scrolls with the real (not virtual) position, can loop (infinite) and play
 * by itself, pausing with the registered lifecycle.
 */
public class ImageCarousel extends FrameLayout implements LifecycleEventObserver {
    private static final int INFINITE_COUNT = Integer.MAX_VALUE;
    private final Context myContext;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CarouselItem> data = new ArrayList<>();
    private SnapHelper snapHelper;
    private CarouselAdapter adapter;
    private CarouselListener carouselListener;
    private CarouselOnScrollListener onScrollListener;
    private boolean showTopShadow, showBottomShadow, showCaption = true, showIndicator = true, showNavigationButtons;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;
    private Drawable imagePlaceholder;
    private Drawable carouselBackground;
    private String imageUrlPlaceholder;
    private CarouselGravity carouselGravity = CarouselGravity.CENTER;
    private CarouselType carouselType = CarouselType.BLOCK;
    private boolean scaleOnScroll;
    private float scalingFactor;
    private boolean autoWidthFixing = true;
    private boolean autoPlay;
    private long autoPlayDelay = 3000;
    private boolean infiniteCarousel = true;
    private int preloadNumber = 2;
    private boolean paused;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && !paused && getDataSize() > 1) {
                int next = getCurrentVirtualPosition() + 1;
                if (infiniteCarousel || next < getDataSize()) recyclerView.smoothScrollToPosition(next);
                else recyclerView.smoothScrollToPosition(0);
            }
            handler.removeCallbacks(this);
            if (autoPlay) handler.postDelayed(this, autoPlayDelay);
        }
    };

    public ImageCarousel(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setClipToPadding(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applySnapHelper();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (onScrollListener == null || getDataSize() == 0) return;
                int position = getCurrentPosition();
                onScrollListener.onScrollStateChanged(rv, newState, position, position >= 0 ? data.get(position) : null);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                scaleChildren();
                if (onScrollListener == null || getDataSize() == 0) return;
                int position = getCurrentPosition();
                onScrollListener.onScrolled(rv, dx, dy, position, position >= 0 ? data.get(position) : null);
            }
        });
    }

    private void applySnapHelper() {
        recyclerView.setOnFlingListener(null);
        snapHelper = carouselType == CarouselType.BLOCK ? new PagerSnapHelper() : new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    private void scaleChildren() {
        if (!scaleOnScroll || carouselType != CarouselType.SHOWCASE) return;
        float center = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float distance = Math.min(1f, Math.abs(center - childCenter) / Math.max(1f, child.getWidth()));
            float scale = 1f - scalingFactor * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    public void setData(List<CarouselItem> items) {
        data.clear();
        data.addAll(items);
        adapter = new CarouselAdapter();
        recyclerView.setAdapter(adapter);
        if (infiniteCarousel && data.size() > 1) {
            int middle = INFINITE_COUNT / 2;
            layoutManager.scrollToPosition(middle - middle % data.size());
        }
        handler.removeCallbacks(autoPlayTask);
        if (autoPlay) handler.postDelayed(autoPlayTask, autoPlayDelay);
    }

    /** The carousel itself is the observer (as in the library), so a caller can remove it again. */
    public void registerLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) paused = true;
        else if (event == Lifecycle.Event.ON_RESUME) paused = false;
        else if (event == Lifecycle.Event.ON_DESTROY) handler.removeCallbacks(autoPlayTask);
    }

    public void setLifecycle(Lifecycle lifecycle) {
        registerLifecycle(lifecycle);
    }

    public int getDataSize() {
        return data.size();
    }

    /** The real position of the current item, or -1. */
    public int getCurrentPosition() {
        int virtual = getCurrentVirtualPosition();
        return virtual == RecyclerView.NO_POSITION || data.isEmpty() ? -1 : virtual % data.size();
    }

    public void setCurrentPosition(int position) {
        if (data.isEmpty()) return;
        int target = Math.max(0, Math.min(position, data.size() - 1));
        int virtual = getCurrentVirtualPosition();
        if (virtual == RecyclerView.NO_POSITION) virtual = 0;
        setCurrentVirtualPosition(virtual - virtual % data.size() + target);
    }

    public int getCurrentVirtualPosition() {
        return snapHelper == null ? RecyclerView.NO_POSITION : SnapHelperUtilsKt.getSnapPosition(snapHelper, layoutManager);
    }

    public void setCurrentVirtualPosition(int position) {
        if (position >= 0) recyclerView.smoothScrollToPosition(position);
    }

    public RecyclerView getRecyclerView() { return recyclerView; }
    public RecyclerView.Adapter<?> getAdapter() { return adapter; }
    public SnapHelper getSnapHelper() { return snapHelper; }
    public int getPreloadNumber() { return preloadNumber; }
    public void setPreloadNumber(int n) { preloadNumber = n; }
    public Context getMyContext() { return myContext; }
    public CarouselListener getCarouselListener() { return carouselListener; }
    public void setCarouselListener(CarouselListener l) { carouselListener = l; if (adapter != null) recyclerView.setAdapter(adapter = new CarouselAdapter()); }
    public CarouselOnScrollListener getOnScrollListener() { return onScrollListener; }
    public void setOnScrollListener(CarouselOnScrollListener l) { onScrollListener = l; }
    public boolean getShowTopShadow() { return showTopShadow; }
    public void setShowTopShadow(boolean v) { showTopShadow = v; }
    public boolean getShowBottomShadow() { return showBottomShadow; }
    public void setShowBottomShadow(boolean v) { showBottomShadow = v; }
    public boolean getShowCaption() { return showCaption; }
    public void setShowCaption(boolean v) { showCaption = v; }
    public boolean getShowIndicator() { return showIndicator; }
    public void setShowIndicator(boolean v) { showIndicator = v; }
    public boolean getShowNavigationButtons() { return showNavigationButtons; }
    public void setShowNavigationButtons(boolean v) { showNavigationButtons = v; }
    public ImageView.ScaleType getImageScaleType() { return imageScaleType; }
    public void setImageScaleType(ImageView.ScaleType v) { imageScaleType = v; }
    public Drawable getImagePlaceholder() { return imagePlaceholder; }
    public void setImagePlaceholder(Drawable v) { imagePlaceholder = v; }
    public void setImageUrlPlaceholder(String v) { imageUrlPlaceholder = v; }
    public Drawable getCarouselBackground() { return carouselBackground; }
    public void setCarouselBackground(Drawable v) { carouselBackground = v; recyclerView.setBackground(v); }
    public CarouselGravity getCarouselGravity() { return carouselGravity; }
    public void setCarouselGravity(CarouselGravity v) { carouselGravity = v; }
    public CarouselType getCarouselType() { return carouselType; }
    public void setCarouselType(CarouselType v) { carouselType = v; applySnapHelper(); }
    public boolean getScaleOnScroll() { return scaleOnScroll; }
    public void setScaleOnScroll(boolean v) { scaleOnScroll = v; }
    public float getScalingFactor() { return scalingFactor; }
    public void setScalingFactor(float v) { scalingFactor = v; }
    public boolean getAutoWidthFixing() { return autoWidthFixing; }
    public void setAutoWidthFixing(boolean v) { autoWidthFixing = v; }
    public boolean getAutoPlay() { return autoPlay; }
    public void setAutoPlay(boolean v) { autoPlay = v; handler.removeCallbacks(autoPlayTask); if (v && !data.isEmpty()) handler.postDelayed(autoPlayTask, autoPlayDelay); }
    public long getAutoPlayDelay() { return autoPlayDelay; }
    public void setAutoPlayDelay(long v) { autoPlayDelay = v; }
    /** Full screen: the pictures alone, without shadows, indicator or navigation buttons. */
    public void setFullScreen(boolean v) { if (v) { showTopShadow = false; showBottomShadow = false; showIndicator = false; showNavigationButtons = false; } }
    public boolean getInfiniteCarousel() { return infiniteCarousel; }
    public void setInfiniteCarousel(boolean v) { infiniteCarousel = v; }

    private static final class Holder extends RecyclerView.ViewHolder {
        final ViewBinding binding;
        Holder(ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private final class CarouselAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemCount() {
            return infiniteCarousel && data.size() > 1 ? INFINITE_COUNT : data.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewBinding binding = carouselListener == null ? null
                    : carouselListener.onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
            if (binding == null) binding = defaultItem(parent);
            View root = binding.getRoot();
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            int width = carouselType == CarouselType.SHOWCASE && lp != null && lp.width != ViewGroup.LayoutParams.MATCH_PARENT
                    ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
            root.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            return new Holder(binding);
        }

        private ViewBinding defaultItem(ViewGroup parent) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            ImageView image = new ImageView(parent.getContext());
            image.setId(android.R.id.icon);
            frame.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView caption = new TextView(parent.getContext());
            caption.setId(android.R.id.text1);
            frame.addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return () -> frame;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int virtualPosition) {
            int position = virtualPosition % data.size();
            CarouselItem item = data.get(position);
            ImageView image = holder.binding.getRoot().findViewById(android.R.id.icon);
            if (image != null) {
                image.setScaleType(imageScaleType);
                loadImage(image, item);
            }
            TextView caption = holder.binding.getRoot().findViewById(android.R.id.text1);
            if (caption != null) {
                caption.setText(item.getCaption());
                caption.setVisibility(showCaption && item.getCaption() != null && !item.getCaption().isEmpty() ? VISIBLE : GONE);
            }
            holder.itemView.setOnClickListener(v -> { if (carouselListener != null) carouselListener.onClick(position, item); });
            holder.itemView.setOnLongClickListener(v -> {
                if (carouselListener != null) carouselListener.onLongClick(position, item);
                return true;
            });
            if (carouselListener != null) carouselListener.onBindViewHolder(holder.binding, item, position);
        }
    }

    private void loadImage(ImageView image, CarouselItem item) {
        RequestBuilder<Drawable> request;
        if (item.getImageUrl() != null) {
            Map<String, String> headers = item.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                LazyHeaders.Builder h = new LazyHeaders.Builder();
                for (Map.Entry<String, String> e : headers.entrySet()) h.addHeader(e.getKey(), e.getValue());
                request = Glide.with(image.getContext().getApplicationContext()).load(new GlideUrl(item.getImageUrl(), h.build()));
            } else {
                request = Glide.with(image.getContext().getApplicationContext()).load(item.getImageUrl());
            }
        } else if (item.getImageDrawable() != null) {
            request = Glide.with(image.getContext().getApplicationContext()).load(item.getImageDrawable());
        } else {
            image.setImageDrawable(imagePlaceholder);
            return;
        }
        if (imagePlaceholder != null) request = request.placeholder(imagePlaceholder);
        request.into(image);
    }
}
