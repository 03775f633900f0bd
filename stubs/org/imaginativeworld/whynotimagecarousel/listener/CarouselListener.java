// Stand-in for WhyNotImageCarousel (org.imaginativeworld.whynotimagecarousel, not served here): only the members this app calls.
package org.imaginativeworld.whynotimagecarousel.listener;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

public interface CarouselListener {
    /** A custom item view, or null for the carousel's own image view. */
    default ViewBinding onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return null;
    }

    default void onBindViewHolder(ViewBinding binding, CarouselItem item, int position) {
    }

    default void onClick(int position, CarouselItem carouselItem) {
    }

    default void onLongClick(int position, CarouselItem carouselItem) {
    }
}
