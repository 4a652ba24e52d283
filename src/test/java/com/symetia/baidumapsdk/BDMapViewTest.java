package com.symetia.baidumapsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.symetia.ceibaii.utils.MapManager;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDMapViewTest {
    private BDMapView map;
    private BaseMapBDUtil base;
    private final List<RMGPSData> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = (BDMapView) new MapManager().getRmMapView(activity);
        map.onCreate(null);
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        map.measure(size, size);
        map.layout(0, 0, 800, 800); // the map loads: bounds and scale
        base = (BaseMapBDUtil) map.getBaseInfoMapUtil();
        map.setOnMyMarkerClickListener(clicked::add);
    }

    @Test
    public void vehicleOffScreenShowsWhenTheMapMovesToIt() {
        base.addVehicleGPSOnMap(List.of(gps("V1", 22.5431, 113.9468)));
        assertNull(marker("V1"));

        base.setVehicleToMapCenter("V1");
        assertAt(marker("V1"), 22.5431, 113.9468);
    }

    @Test
    public void closeVehiclesClusterAndSplitWhenOneMovesAway() {
        base.addVehicleGPSOnMap(List.of(gps("V1", 39.915, 116.404), gps("V2", 39.916, 116.405)));
        assertTrue(base.allVehicleNameMarker.isEmpty()); // one count marker, no vehicle markers
        tap(new LatLng(39.915, 116.404));
        assertTrue(clicked.isEmpty());

        base.updateVehicleGPS(List.of(gps("V2", 39.95, 116.45)));
        assertAt(marker("V1"), 39.915, 116.404);
        assertAt(marker("V2"), 39.95, 116.45);
        tap(new LatLng(39.915, 116.404));
        assertEquals("V1", clicked.get(0).mVehicleName);
    }

    private static RMGPSData gps(String name, double lat, double lng) {
        return new RMGPSData.RMGPSDataBuild().setVehicleName(name).setVehicleID(name).setRMGPSPoint(new RMGPSPoint(lat, lng)).build();
    }

    private Marker marker(String name) {
        return base.allVehicleNameMarker.get(name);
    }

    private static void assertAt(Marker marker, double lat, double lng) {
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        assertEquals(lng, marker.getPosition().longitude, 1e-9);
    }

    private void tap(LatLng position) {
        Point p = map.getBaiduMap().getProjection().toScreenLocation(position);
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
