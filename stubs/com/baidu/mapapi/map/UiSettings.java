// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

public final class UiSettings {
    /** Read by MapView: when false, dragging does not pan and double tap does not zoom (taps still click). */
    volatile boolean allGestures = true;
    /** Recorded only: the stand-in map never tilts. */
    volatile boolean overlookingGestures = true;

    UiSettings() {}

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }
}
