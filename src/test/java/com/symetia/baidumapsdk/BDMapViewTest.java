/*
 * Robolectric tests of the Baidu map binding that MapManager returns for an Activity. Each test
 * runs on a fresh 800 by 800 pixel map, which setUp creates, measures and lays out before
 * registering a listener that collects tapped vehicles. Vehicle tests check markers through
 * allVehicleNameMarker, which holds a marker only for a vehicle shown on its own, not for one
 * inside a cluster or off screen. Track tests count the map's overlays, which are read by
 * reflection, and wait on playback with waitFor.
 */
package com.symetia.baidumapsdk;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.symetia.ceibaii.utils.MapManager;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BDMapViewTest {
    private BDMapView map;
    private BaseMapBDUtil base;
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<RMGPSData> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = (BDMapView) new MapManager().getRmMapView(activity);
        map.onCreate(null);
        // The exact 800 px size fixes the pixel distances that the clustering and on-screen checks
        // depend on.
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        map.measure(size, size);
        map.layout(0, 0, 800, 800); // the map loads: bounds and scale
        base = (BaseMapBDUtil) map.getBaseInfoMapUtil();
        // Every RMGPSData passed to the marker-click listener is appended here.
        map.setOnMyMarkerClickListener(clicked::add);
    }

    @Test
    public void vehicleOffScreenShowsWhenTheMapMovesToIt() {
        // The point lies outside the initial view, so no marker is made yet.
        base.addVehicleGPSOnMap(List.of(gps("V1", 22.5431, 113.9468)));
        assertNull(marker("V1"));

        // Centring the map on the vehicle brings it into view, and its marker then appears at the
        // stored position.
        base.setVehicleToMapCenter("V1");
        assertAt(marker("V1"), 22.5431, 113.9468);
    }

    @Test
    public void closeVehiclesClusterAndSplitWhenOneMovesAway() {
        base.addVehicleGPSOnMap(List.of(gps("V1", 39.915, 116.404), gps("V2", 39.916, 116.405)));
        // The two points are about 0.001 degrees apart, closer than the 60 px clustering distance.
        assertTrue(base.allVehicleNameMarker.isEmpty()); // one count marker, no vehicle markers
        // A tap on the cluster reports no vehicle.
        tap(new LatLng(39.915, 116.404));
        assertTrue(clicked.isEmpty());

        // Moving V2 about 0.05 degrees away splits the cluster, so each vehicle gets its own
        // marker and a tap on V1 reports V1.
        base.updateVehicleGPS(List.of(gps("V2", 39.95, 116.45)));
        assertAt(marker("V1"), 39.915, 116.404);
        assertAt(marker("V2"), 39.95, 116.45);
        tap(new LatLng(39.915, 116.404));
        assertEquals("V1", clicked.get(0).mVehicleName);
    }

    @Test
    public void aVehicleThatJoinedAnotherItemMovesOnAgain() {
        base.addVehicleGPSOnMap(List.of(gps("V1", 39.915, 116.404), gps("V2", 39.95, 116.45)));
        base.updateVehicleGPS(List.of(gps("V2", 39.916, 116.405))); // into V1's item, emptying its own
        // Moving V2 back out must give it a marker at the new place, even though its old item was
        // emptied.
        base.updateVehicleGPS(List.of(gps("V2", 39.95, 116.45)));
        assertAt(marker("V1"), 39.915, 116.404);
        assertAt(marker("V2"), 39.95, 116.45);
    }

    @Test
    public void aClusteredVehicleThatLeavesTheScreenLeavesItsCluster() {
        base.addVehicleGPSOnMap(List.of(gps("V1", 39.915, 116.404), gps("V2", 39.916, 116.405)));
        // V2 leaves the screen, so V1 is left alone with its own marker, and V2 has none until the
        // map is centred on it.
        base.updateVehicleGPS(List.of(gps("V2", 22.5431, 113.9468)));
        assertAt(marker("V1"), 39.915, 116.404);
        base.setVehicleToMapCenter("V2");
        assertAt(marker("V2"), 22.5431, 113.9468);
    }

    @Test
    public void vehiclesApartAtTheCurrentZoomAreNotClustered() {
        // Zooming before the vehicles are added means clustering uses the distances at the new
        // zoom.
        base.setMapZoomLevel(16); // 14 px apart at the first zoom, 233 px at this one
        base.addVehicleGPSOnMap(List.of(gps("V1", 39.915, 116.404), gps("V2", 39.92, 116.409)));
        assertAt(marker("V1"), 39.915, 116.404);
        assertAt(marker("V2"), 39.92, 116.409);
    }

    @Test
    public void singleUpdatesMoveTheVehiclesOwnMarkerAndKeepTheLockedOneCentred() {
        base.addVehicleGPSOnMap(List.of(gps("V1", 39.915, 116.404), gps("V2", 22.5431, 113.9468)));
        base.updateVehicleGPS("V1", gps("V1", 39.9151, 116.4041)); // within its item
        assertAt(marker("V1"), 39.9151, 116.4041);
        base.updateVehicleGPS("V2", gps("V2", 39.95, 116.45)); // was off screen
        base.updateVehicleGPS("V2", gps("V2", 39.951, 116.451));
        assertAt(marker("V2"), 39.951, 116.451);

        // With V1 locked, an update for another vehicle must not move the map, so the centre stays
        // at V1's last latitude, 39.9151.
        base.lockVehicleByName("V1", true);
        base.updateVehicleGPS("V2", gps("V2", 39.92, 116.41));
        assertEquals(39.9151, base.getMapCenter().latitude, 1e-9);
    }

    @Test
    public void resetRemovesTheMarkersOfAnItemThatWasAClusterBefore() throws Exception {
        base.addVehicleGPSOnMap(List.of(gps("V1", 39.915, 116.404), gps("V2", 39.916, 116.405)));
        base.updateVehicleGPS(List.of(gps("V2", 39.95, 116.45)));
        Marker single = marker("V1");
        // The marker that V1 had before the reset must leave the map, and a new one must be placed
        // at the same spot.
        base.resetClusterAll();
        assertFalse(overlays().contains(single));
        assertAt(marker("V1"), 39.915, 116.404);
    }

    @Test
    public void aTrackWithoutAFixIsSkippedAndATrackLineCanBePlayedAndRemoved() throws Exception {
        TrackMapBDUtil util = (TrackMapBDUtil) map.getTrackInfoMapUtil();
        // Track 2's only point is 0,0, so no line is drawn for it, and the first overlay is track
        // 1's line.
        util.addTrack(track(2, point(0, 0, 0)));
        util.addTrack(track(1, point(39.915, 116.404, 0), point(39.92, 116.41, 1)));
        Object line = overlays().get(0);
        util.playTrack(1, 0); // before prepare: the vehicle and the first step
        // There are three overlays in all, and the map is centred on the second point at 39.92.
        assertEquals(3, overlays().size());
        assertEquals(39.92, base.getMapCenter().latitude, 1e-9);
        util.removeTrack(1);
        assertFalse(overlays().contains(line));
    }

    @Test
    public void playbackOfTheLastPreparedTrackReportsEachPointsTime() throws Exception {
        TrackMapBDUtil util = (TrackMapBDUtil) map.getTrackInfoMapUtil();
        List<String> times = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList lets the listener append while waitFor reads the list.
        util.setOnUpdateTrackTimeListener(gps -> times.add(gps.mGpsTime));
        util.addTrack(track(1, point(39.9, 116.4, 0), point(39.91, 116.41, 1)));
        util.prepare(1, true);
        util.addTrack(track(2, point(39.93, 116.42, 0), point(0, 0, 1), point(39.94, 116.43, 2), point(39.95, 116.44, 3)));
        // Preparing track 2 after track 1 makes track 2 the one that play and setSpeed act on, and
        // its marker T sits at its first point.
        util.prepare(2, true);
        assertAt(marker("T"), 39.93, 116.42);
        util.play(0);
        util.setSpeed(2, 20, false);
        waitFor(() -> times.contains("08:00:03")); // through the point without a fix to the end
    }

    @Test
    public void seekingAgainReplacesThePlayedPartLine() throws Exception {
        TrackMapBDUtil util = (TrackMapBDUtil) map.getTrackInfoMapUtil();
        util.addTrack(track(1, point(39.9, 116.4, 0), point(39.91, 116.41, 1), point(39.92, 116.42, 2), point(39.93, 116.43, 3)));
        util.prepare(1, true);
        List<?> overlays = overlays(); // the line and the vehicle
        // Seeking to second 2 while paused adds a third overlay, the line for the played part.
        util.seekTrack(2, true);
        waitFor(() -> overlays.size() == 3);
        Object played = overlays.get(2);
        // Seeking back to second 1 must remove that line and add a new last overlay rather than
        // stack another one.
        util.seekTrack(1, true);
        waitFor(() -> overlays.size() >= 3 && overlays.get(overlays.size() - 1) != played);
        assertFalse(overlays.contains(played));
    }

    @Test
    public void realTimePointsExtendATrackWithOrWithoutEarlierPoints() throws Exception {
        TrackMapBDUtil util = (TrackMapBDUtil) map.getTrackInfoMapUtil();
        RMTrack held = track(1, point(39.9, 116.4, 0), point(39.91, 116.41, 1)), empty = track(2);
        util.addRealTimeTrack(held);
        // held's list grows from 2 to 3 points, so the real-time point is appended to the list the
        // caller passed in.
        util.addRealTimeRMGPSData(1, gps("T", 39.92, 116.42));
        assertEquals(3, held.getPointList().size());
        // Removing track 1 takes its overlays away, so the count below covers track 2 only.
        util.removeRealTimeTrack(1);

        util.addRealTimeTrack(empty);
        // A track that starts empty gets one point per call, two in all.
        util.addRealTimeRMGPSData(2, gps("T", 39.92, 116.42));
        util.addRealTimeRMGPSData(2, gps("T", 39.93, 116.43));
        assertEquals(2, empty.getPointList().size());
        assertEquals(2, overlays().size()); // its line and its vehicle
    }

    private static RMTrack track(int id, RMGPSPoint... points) {
        // Copying into an ArrayList keeps the list growable, which the real-time test needs, since
        // List.of alone is fixed.
        return new RMTrack(id, "T", "T", new ArrayList<>(List.of(points)), 0xFF1E88E5, 5, 0xFFFF0000);
    }

    private static RMGPSPoint point(double lat, double lng, int second) {
        RMGPSPoint point = new RMGPSPoint(lat, lng);
        // Gives times from 08:00:00 to 08:00:09, so only seconds 0 to 9 produce that form.
        point.gpsTime = "08:00:0" + second;
        point.secondTime = second;
        return point;
    }

    /** The stand-in map's own overlay list. */
    private List<?> overlays() throws ReflectiveOperationException {
        // Reads the declared overlays field of BaiduMap by reflection and returns that same list
        // object, so later changes to it show through.
        Field field = BaiduMap.class.getDeclaredField("overlays");
        field.setAccessible(true);
        return (List<?>) field.get(map.getBaiduMap());
    }

    private static RMGPSData gps(String name, double lat, double lng) {
        return new RMGPSData.RMGPSDataBuild().setVehicleName(name).setVehicleID(name).setRMGPSPoint(new RMGPSPoint(lat, lng)).build();
    }

    private Marker marker(String name) {
        // Null when the vehicle has no marker of its own, as when it is clustered or off screen.
        return base.allVehicleNameMarker.get(name);
    }

    private static void assertAt(Marker marker, double lat, double lng) {
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        assertEquals(lng, marker.getPosition().longitude, 1e-9);
    }

    private void tap(LatLng position) {
        // Converts the position to screen pixels, then sends a down at 0 ms and an up at 10 ms on
        // that pixel, which forms a tap.
        Point p = map.getBaiduMap().getProjection().toScreenLocation(position);
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
