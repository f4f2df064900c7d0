// Stand-in for Mapbox 5.5.1's NativeMapView, the Java face of its native renderer (libmapbox-gl),
// which can't load on the JVM. Compiled into target/classes over the AAR's copy. It keeps in plain
// Java what the map would hold (style URL, camera, annotations, view size) and reports a style as
// loaded once it is set, so MapView's getMapAsync callbacks and the map code of the screens run.
// Nothing is drawn or fetched; projection is Web Mercator with 512-pixel tiles, as in the library.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.ProjectedMeters;
import com.mapbox.mapboxsdk.maps.renderer.MapRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the map's state in plain fields and answers MapView's calls from them; the camera fields
 * feed the Web Mercator helpers, so pixel and coordinate conversions follow every move. Every
 * camera setter ends in jumpTo or animateTo, which wrap setCamera (with its zoom clamp) in
 * region-change events. The style setters post their loading events to the main looper. All events
 * go through onMapChanged, which drops them after destroy, and destroy also removes the posts
 * still pending. Annotations live in an insertion-ordered map under ids counted up from zero.
 */
final class NativeMapView {

    private static final double TILE_SIZE = 512;
    private static final double EARTH_RADIUS = 6378137;

    private final MapView mapView;
    private final MapRenderer mapRenderer;
    private final float pixelRatio;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    private String styleUrl;
    private String styleJson;
    private boolean debug;
    private boolean prefetchesTiles = true;
    private long transitionDuration;
    private long transitionDelay;

    // Camera and view size in density-independent pixels, as the native map keeps them.
    private LatLng center = new LatLng(0, 0);
    private double zoom;
    private double bearing;
    private double pitch;
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private double[] padding = new double[4]; // left, top, right, bottom
    private double width;
    private double height;

    private final Map<Long, Annotation> annotations = new LinkedHashMap<>();
    private long nextAnnotationId;

    public NativeMapView(MapView mapView, MapRenderer mapRenderer) {
        this.mapView = mapView;
        this.mapRenderer = mapRenderer;
        this.pixelRatio = mapView.getContext().getResources().getDisplayMetrics().density;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void update() {
        mapRenderer.requestRender();
    }

    public void resizeView(int width, int height) {
        this.width = width / pixelRatio;
        this.height = height / pixelRatio;
    }

    int getWidth() {
        return mapView.getWidth();
    }

    int getHeight() {
        return mapView.getHeight();
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    // --- Style: a set style counts as loaded on the next pass of the main looper ---

    public void setStyleUrl(String url) {
        styleUrl = url;
        styleJson = null;
        loadStyle();
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleJson(String json) {
        styleJson = json;
        styleUrl = null;
        loadStyle();
    }

    public String getStyleJson() {
        return styleJson;
    }

    private void loadStyle() {
        onMapChanged(MapView.WILL_START_LOADING_MAP);
        handler.post(() -> {
            onMapChanged(MapView.DID_FINISH_LOADING_STYLE);
            onMapChanged(MapView.DID_FINISH_LOADING_MAP);
            onMapChanged(MapView.DID_FINISH_RENDERING_MAP_FULLY_RENDERED);
        });
    }

    /**
     * Nothing is fetched, so there is no server to point at.
     */
    public void setApiBaseUrl(String baseUrl) {
    }

    public void setReachability(boolean status) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setPrefetchesTiles(boolean enable) {
        prefetchesTiles = enable;
    }

    public boolean getPrefetchesTiles() {
        return prefetchesTiles;
    }

    public long getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(long duration) {
        transitionDuration = duration;
    }

    public long getTransitionDelay() {
        return transitionDelay;
    }

    public void setTransitionDelay(long delay) {
        transitionDelay = delay;
    }

    /**
     * This does nothing, whereas Mapbox has its native map give back memory it no longer needs.
     */
    public void onLowMemory() {
    }

    public void setOnFpsChangedListener(MapboxMap.OnFpsChangedListener listener) {
        mapRenderer.setOnFpsChangedListener(listener);
    }

    // --- Camera: every move lands at once ---

    public void cancelTransitions() {
    }

    public void setGestureInProgress(boolean inProgress) {
    }

    public void jumpTo(double bearing, LatLng center, double pitch, double zoom) {
        onMapChanged(MapView.REGION_WILL_CHANGE);
        setCamera(bearing, center, pitch, zoom);
        onMapChanged(MapView.REGION_DID_CHANGE);
    }

    public void easeTo(double bearing, LatLng center, long duration, double pitch, double zoom,
                       boolean easingInterpolator) {
        animateTo(bearing, center, pitch, zoom);
    }

    public void flyTo(double bearing, LatLng center, long duration, double pitch, double zoom) {
        animateTo(bearing, center, pitch, zoom);
    }

    private void animateTo(double bearing, LatLng center, double pitch, double zoom) {
        onMapChanged(MapView.REGION_WILL_CHANGE_ANIMATED);
        setCamera(bearing, center, pitch, zoom);
        onMapChanged(MapView.REGION_DID_CHANGE_ANIMATED);
    }

    private void setCamera(double bearing, LatLng center, double pitch, double zoom) {
        this.bearing = bearing;
        this.center = new LatLng(center.getLatitude(), center.getLongitude());
        this.pitch = pitch;
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition.Builder().target(center).zoom(zoom).tilt(pitch).bearing(bearing).build();
    }

    public LatLng getLatLng() {
        return center;
    }

    public void setLatLng(LatLng latLng) {
        jumpTo(bearing, latLng, pitch, zoom);
    }

    public void moveBy(double dx, double dy, long duration) {
        PointF centerPixel = pixelForLatLng(center);
        jumpTo(bearing, latLngForPixel(new PointF((float) (centerPixel.x - dx), (float) (centerPixel.y - dy))),
                pitch, zoom);
    }

    public double getZoom() {
        return zoom;
    }

    /**
     * The focal point and duration are ignored, so the zoom always keeps the map centre fixed and
     * lands at once; Mapbox zooms about the focal point.
     */
    public void setZoom(double zoom, PointF focalPoint, long duration) {
        jumpTo(bearing, center, pitch, zoom);
    }

    public void setMinZoom(double zoom) {
        minZoom = zoom;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public void setMaxZoom(double zoom) {
        maxZoom = zoom;
    }

    public double getMaxZoom() {
        return maxZoom;
    }

    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch, long duration) {
        jumpTo(bearing, center, pitch, zoom);
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double degrees) {
        jumpTo(degrees, center, pitch, zoom);
    }

    /**
     * The focal point is ignored, so the map always turns about its centre; Mapbox rotates about
     * the given point.
     */
    public void setBearing(double degrees, double fx, double fy) {
        setBearing(degrees);
    }

    public void setBearing(double degrees, double fx, double fy, long duration) {
        setBearing(degrees);
    }

    public void resetNorth() {
        setBearing(0);
    }

    /**
     * Padding in pixels as left, top, right, bottom.
     */
    public void setContentPadding(int[] padding) {
        for (int i = 0; i < 4; i++) {
            this.padding[i] = padding[i] / pixelRatio;
        }
    }

    /**
     * The north-up camera that shows the bounds inside the content padding.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds) {
        double[] sw = project(bounds.getSouthWest(), 0);
        double[] ne = project(bounds.getNorthEast(), 0);
        double spanX = Math.max(Math.abs(ne[0] - sw[0]), 1e-9);
        double spanY = Math.max(Math.abs(sw[1] - ne[1]), 1e-9);
        double fitWidth = Math.max(width - padding[0] - padding[2], 1);
        double fitHeight = Math.max(height - padding[1] - padding[3], 1);
        double fitZoom = Math.log(Math.min(fitWidth / spanX, fitHeight / spanY)) / Math.log(2);
        LatLng target = unproject((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0);
        return new CameraPosition.Builder().target(target)
                .zoom(Math.max(minZoom, Math.min(maxZoom, fitZoom))).tilt(0).bearing(0).build();
    }

    // --- Projection (north-up, untilted) ---

    private static double[] project(LatLng latLng, double zoom) {
        double worldSize = TILE_SIZE * Math.pow(2, zoom);
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latLng.getLatitude()));
        double sin = Math.sin(Math.toRadians(lat));
        return new double[]{
                (latLng.getLongitude() + 180) / 360 * worldSize,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
    }

    private static LatLng unproject(double x, double y, double zoom) {
        double worldSize = TILE_SIZE * Math.pow(2, zoom);
        double lng = x / worldSize * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(lat, lng);
    }

    public PointF pixelForLatLng(LatLng latLng) {
        double[] point = project(latLng, zoom);
        double[] middle = project(center, zoom);
        double x = width / 2 + point[0] - middle[0];
        double y = height / 2 + point[1] - middle[1];
        return new PointF((float) (x * pixelRatio), (float) (y * pixelRatio));
    }

    public LatLng latLngForPixel(PointF pixel) {
        double[] middle = project(center, zoom);
        double x = middle[0] + pixel.x / pixelRatio - width / 2;
        double y = middle[1] + pixel.y / pixelRatio - height / 2;
        return unproject(x, y, zoom).wrap();
    }

    public double getMetersPerPixelAtLatitude(double lat) {
        double metersPerDp = Math.cos(Math.toRadians(lat)) * 2 * Math.PI * EARTH_RADIUS
                / (TILE_SIZE * Math.pow(2, zoom));
        return metersPerDp / pixelRatio;
    }

    public ProjectedMeters projectedMetersForLatLng(LatLng latLng) {
        double[] point = project(latLng, 0);
        double scale = 2 * Math.PI * EARTH_RADIUS / TILE_SIZE;
        return new ProjectedMeters((TILE_SIZE / 2 - point[1]) * scale, (point[0] - TILE_SIZE / 2) * scale);
    }

    public LatLng latLngForProjectedMeters(ProjectedMeters meters) {
        double scale = 2 * Math.PI * EARTH_RADIUS / TILE_SIZE;
        return unproject(meters.getEasting() / scale + TILE_SIZE / 2,
                TILE_SIZE / 2 - meters.getNorthing() / scale, 0);
    }

    RectF getDensityDependantRectangle(RectF rectangle) {
        return new RectF(rectangle.left / pixelRatio, rectangle.top / pixelRatio,
                rectangle.right / pixelRatio, rectangle.bottom / pixelRatio);
    }

    // --- Annotations: kept by id; markers are found by their position on screen ---

    private long add(Annotation annotation) {
        long id = nextAnnotationId++;
        annotations.put(id, annotation);
        return id;
    }

    public long addMarker(Marker marker) {
        return add(marker);
    }

    public long[] addMarkers(List<Marker> markers) {
        long[] ids = new long[markers.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = add(markers.get(i));
        }
        return ids;
    }

    public long addPolyline(Polyline polyline) {
        return add(polyline);
    }

    public long[] addPolylines(List<Polyline> polylines) {
        long[] ids = new long[polylines.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = add(polylines.get(i));
        }
        return ids;
    }

    public long addPolygon(Polygon polygon) {
        return add(polygon);
    }

    public long[] addPolygons(List<Polygon> polygons) {
        long[] ids = new long[polygons.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = add(polygons.get(i));
        }
        return ids;
    }

    public void updateMarker(Marker marker) {
        annotations.put(marker.getId(), marker);
    }

    public void updatePolyline(Polyline polyline) {
        annotations.put(polyline.getId(), polyline);
    }

    public void updatePolygon(Polygon polygon) {
        annotations.put(polygon.getId(), polygon);
    }

    public void removeAnnotation(long id) {
        annotations.remove(id);
    }

    public void removeAnnotations(long[] ids) {
        for (long id : ids) {
            annotations.remove(id);
        }
    }

    /**
     * Markers whose position lies in the rectangle (density-independent pixels).
     */
    public long[] queryPointAnnotations(RectF rect) {
        List<Long> hits = new ArrayList<>();
        for (Map.Entry<Long, Annotation> entry : annotations.entrySet()) {
            if (entry.getValue() instanceof Marker) {
                PointF pixel = pixelForLatLng(((Marker) entry.getValue()).getPosition());
                if (rect.contains(pixel.x / pixelRatio, pixel.y / pixelRatio)) {
                    hits.add(entry.getKey());
                }
            }
        }
        long[] ids = new long[hits.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = hits.get(i);
        }
        return ids;
    }

    /**
     * Lines and areas have no drawn geometry here, so a tap never hits one.
     */
    public long[] queryShapeAnnotations(RectF rect) {
        return new long[0];
    }

    public void addAnnotationIcon(String symbol, int width, int height, float scale, byte[] pixels) {
    }

    public void removeAnnotationIcon(String symbol) {
    }

    /**
     * This is always 0 because addAnnotationIcon keeps no icons; Mapbox takes this offset from the
     * registered icon image.
     */
    public double getTopOffsetPixelsForAnnotationSymbol(String symbolName) {
        return 0;
    }

    // --- Events from the map, as the native side would send them ---

    protected void onMapChanged(int rawChange) {
        if (!destroyed) {
            mapView.onMapChange(rawChange);
        }
    }

    void addOnMapChangedListener(MapView.OnMapChangedListener listener) {
        mapView.addOnMapChangedListener(listener);
    }

    void removeOnMapChangedListener(MapView.OnMapChangedListener listener) {
        mapView.removeOnMapChangedListener(listener);
    }

    /**
     * The snapshot is a blank map of the view's size, delivered on the main looper.
     */
    void addSnapshotCallback(MapboxMap.SnapshotReadyCallback callback) {
        handler.post(() -> callback.onSnapshotReady(
                Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }
}
