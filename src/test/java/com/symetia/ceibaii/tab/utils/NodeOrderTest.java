/*
 * Checks two node orders on plain lists. NameComparator(true) puts groups first in name order,
 * then named vehicles, then a vehicle whose name is null. TimeComparator(true) orders vehicles by
 * the time of their entry in the shared GPS map and puts vehicles with no entry last. The entries
 * go into a singleton map, and nothing here removes them.
 */
package com.symetia.ceibaii.tab.utils;

import static org.junit.Assert.assertEquals;

import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The orders of the vehicle tree and the vehicle-state list. */
@RunWith(RobolectricTestRunner.class)
public class NodeOrderTest {

    @Test
    public void namesPutGroupsBeforeVehiclesAndNamelessNodesLast() {
        // The groups start in reverse name order, B before A, so the sort has to swap them.
        Node groupB = new Node(2, 0, "B", "B", 0), groupA = new Node(3, 0, "A", "A", 0);
        Node vehicleA = vehicle("A"), nameless = vehicle(null);
        List<Node> nodes = new ArrayList<>(List.of(nameless, groupB, vehicleA, groupA));
        nodes.sort(new NameComparator(true));
        assertEquals(List.of(groupA, groupB, vehicleA, nameless), nodes);
    }

    @Test
    public void timesPutVehiclesWithoutGpsLast() {
        Node late = vehicle("late"), none = vehicle("none"), early = vehicle("early");
        // The entries are written out of order, and one vehicle gets none, so all three sort rules
        // are used.
        gps(late, 200);
        gps(early, 100);
        List<Node> nodes = new ArrayList<>(List.of(late, none, early));
        nodes.sort(new TimeComparator(true));
        assertEquals(List.of(early, late, none), nodes);
    }

    private static Node vehicle(String name) {
        // A null name still gives the distinct id "id-null", because string concatenation writes
        // null as the text null.
        return new Node("id-" + name, Node.VEHICLE_GROUPID, 2, name, name, 4, "", "", 0, "", 0, 0L, 0);
    }

    private static void gps(Node node, long time) {
        OSIGPSInfo info = new OSIGPSInfo();
        info.time = time;
        // The map is keyed by node id, so each vehicle's id must differ for its entry to stay
        // apart.
        VehicleTreeUtils.getInstance().NODE_GPS_MAP.put(node.getId(), info);
    }
}
