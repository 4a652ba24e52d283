/*
 * Holds one cluster's state: the keys of the data it groups, its marker, markers for items shown
 * unclustered, pending add, remove and update key lists, and its position both as a LatLng and as
 * a screen Point. toString reports only the four key lists.
 */
package com.symetia.baidumapsdk;

import android.graphics.Point;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.entity.RMGPSData;

import java.util.ArrayList;
import java.util.HashMap;

public class RMBDClusterItem {
	/**
	 * Integer codes for add, remove and update marker actions.
	 */
	public static final int ADD_MARKER = 1;
	public static final int REMOVE_MARKER = 2;
	public static final int UPDATE_MARKER = 3;
	public ArrayList<String> dataArrayList = new ArrayList<String>();
	public Marker mMarker;
	public HashMap<String, Marker> noClusterMap = new HashMap<String, Marker>();

	public ArrayList<String> addList = new ArrayList<String>();
	public ArrayList<String> removeList = new ArrayList<String>();
	public ArrayList<String> updateList = new ArrayList<String>();
	public LatLng mLatLng;
	public Point mPoint;
	public int lastCount = 0;

	public RMBDClusterItem(){

	}

	/**
	 * Only the coordinates of mRMGPSData are kept, copied into a new LatLng. The Point is stored
	 * as given, and every list starts empty.
	 */
	public RMBDClusterItem(RMGPSData mRMGPSData, Point mPoint) {
		mLatLng = new LatLng(mRMGPSData.mRMGPSPoint.latitude, mRMGPSData.mRMGPSPoint.longitude);
		this.mPoint = mPoint;
	}

	@Override
	public String toString() {
		return "RMBDClusterItem [dataArrayList=" + dataArrayList + ", addList=" + addList + ", removeList=" + removeList + ", updateList=" + updateList + "]";
	}

}
