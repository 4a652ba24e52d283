package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.Node;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 车辆树: the fleet of the logged-in user as Node trees, and the live state of its vehicles by
 * device id, which the message server (NetBizImpl) keeps up to date.
 */
public class VehicleTreeUtils {
    private static final VehicleTreeUtils instance = new VehicleTreeUtils();
    /** 车辆节点 */
    public final Map<String, Node> NODE_STATE_MAP = Constant.nodeStateMap;
    /** 最新GPS */
    public final Map<String, OSIGPSInfo> NODE_GPS_MAP = new ConcurrentHashMap<>();
    /** 上下线状态 (1 在线, 0 离线) as the message server last sent it */
    public final Map<String, Integer> NODE_OL_MAP = new ConcurrentHashMap<>();
    /** 有未处理报警的车辆 */
    public final Map<String, OSIAlarmInfo> NODE_ALARM_MAP = new ConcurrentHashMap<>();

    public static VehicleTreeUtils getInstance() {
        return instance;
    }

    /**
     * 加载车辆树: groups and devices from the platform, each node under its group (a group whose
     * parent the user cannot see is a root); fills NODE_STATE_MAP with the vehicles.
     *
     * @return every node, groups first
     */
    public Observable<CopyOnWriteArrayList<Node>> loadVehicleTree() {
        ServerUtils server = ServerUtils.getInstance();
        return Observable.zip(request(server::getVehicleGroup), request(server::getCarList), this::buildTree);
    }

    /**
     * The "data" list of one platform answer; an error when the request fails or the answer has none.
     */
    private static Observable<JSONArray> request(Consumer<ServerUtils.OnHttpListener> call) {
        return Observable.create(emitter -> call.accept(msg -> {
            try {
                if (msg.getWhat() != 0) {
                    throw new JSONException("request failed: " + msg.getMsg());
                }
                emitter.onNext(new JSONObject(msg.getMsg()).getJSONArray("data"));
                emitter.onComplete();
            } catch (JSONException e) {
                emitter.tryOnError(e);
            }
        }));
    }

    private CopyOnWriteArrayList<Node> buildTree(JSONArray groups, JSONArray devices) throws JSONException {
        CopyOnWriteArrayList<Node> nodes = new CopyOnWriteArrayList<>();
        Map<Integer, Node> groupMap = new HashMap<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            Node group = new Node(g.getInt("groupid"), g.getInt("parentid"), g.getString("groupname"),
                    g.getString("groupname"), Node.CARGROUP);
            groupMap.put(group.getGroupId(), group);
            nodes.add(group);
        }
        NODE_STATE_MAP.clear();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            Node vehicle = new Node(d.getString("terid"), Node.VEHICLE_GROUPID, d.getInt("groupid"),
                    d.getString("carlicence"), d.getString("carlicence"), d.getInt("channelcount"), "", "",
                    d.getInt("linktype"), d.optString("transmitip"), d.optInt("transmitport"), -1,
                    d.getInt("vehicleid"));
            vehicle.setOlState(d.optInt("online"));
            nodes.add(vehicle);
            NODE_STATE_MAP.put(vehicle.getId(), vehicle);
        }
        for (Node node : nodes) {
            Node parent = groupMap.get(node.getParentId());
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        return nodes;
    }
}
