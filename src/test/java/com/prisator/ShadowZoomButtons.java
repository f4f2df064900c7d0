package com.prisator;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's shadow of ZoomButtonsController skips the constructor, which builds the zoom
 * buttons, but not setZoomSpeed, which Mapbox's MapView calls on every map, nor setVisible, which
 * it calls on every touch: there are no buttons to set the speed of or to show.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {

    @Implementation
    protected void setZoomSpeed(long speed) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
