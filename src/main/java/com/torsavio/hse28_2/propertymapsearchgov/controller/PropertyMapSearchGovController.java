package com.torsavio.hse28_2.propertymapsearchgov.controller;

import android.view.View;
import android.webkit.WebView;

import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment;

import io.blushine.android.ui.showcase.MaterialShowcaseView;
import nearby.MapItem;

/**
 * The property map screen as its list sheet's callbacks (BottomSheetStateCallback,
 * BottomSheetHiddenCallback), position buttons (ResetNorthClickListener, SetPositionClickListener)
 * and row comparators see it. The map search (PropertyMapSearchViewController) is this screen.
 */
public abstract class PropertyMapSearchGovController extends ErrorHandlingFragment {

    /** One place of the map's lists, with its distance in metres when known. */
    public static final class PropertyMapRow {
        private final MapItem item;
        private final Double distanceM;

        public PropertyMapRow(MapItem item, Double distanceM) {
            this.item = item;
            this.distanceM = distanceM;
        }

        public MapItem getItem() {
            return item;
        }

        public Double getDistanceM() {
            return distanceM;
        }
    }

    /** The arrows beside the map's menu and their container. */
    public static final class ArrowViews {
        private final View leftArrowView;
        private final View rightArrowView;
        private final View arrowContainer;

        public ArrowViews(View leftArrowView, View rightArrowView, View arrowContainer) {
            this.leftArrowView = leftArrowView;
            this.rightArrowView = rightArrowView;
            this.arrowContainer = arrowContainer;
        }

        public View getLeftArrowView() {
            return leftArrowView;
        }

        public View getRightArrowView() {
            return rightArrowView;
        }

        public View getArrowContainer() {
            return arrowContainer;
        }
    }

    /** The web map to script, where the map is one. */
    public abstract WebView getMapView();

    public abstract Object getSelectedProperty();

    public abstract void setSelectedProperty(Object property);

    public abstract Object getSelectedEstate();

    public abstract void setSelectedEstate(Object estate);

    public abstract void setSelectedId(String id);

    public abstract ArrowViews getArrowViews();

    public abstract String getSearchText();

    /** Reloads the map's results for its area. */
    public abstract void onRefresh();

    public abstract boolean isListVisible();

    public abstract void setListVisible(boolean visible);

    public abstract boolean isMapReady();

    public abstract void refreshEyeIconState();

    public abstract void refreshMapState();

    public abstract PropertyListBottomSheetDialogFragment getListBottomSheet();

    public abstract int getCollapsedHeight();

    public abstract int getHalfExpandedHeight();

    public abstract MaterialShowcaseView getEstateCenterShowcase();

    public abstract View getHeaderView();

    public abstract View getContentView();

    /** The picked estate's marker, as the web map's marker list takes it. */
    public abstract String getMarkerListJson();

    public abstract View getTopPanel();

    public abstract View getBottomPanel();

    public abstract int getHeaderHeight();

    public abstract double getScreenDiagonalInches();

    public abstract int getBottomSheetHeight();

    public abstract View getBottomSheetView();

    public abstract int getSheetTop();

    public abstract void setSheetTop(int top);

    public abstract double getCenterLat();

    public abstract double getCenterLng();

    public abstract float getZoom();
}
