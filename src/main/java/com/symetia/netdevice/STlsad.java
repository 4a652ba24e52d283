/*
 * Builds LSAD map, path, task, layer, positioning and mode commands as JSON and hands each one to
 * the inherited sendCustomN9M, returning its STResponseData. Every method follows the same steps.
 * An inner map holds the inherited mDeviceHandle under HDEV plus the call's own fields, and it is
 * placed under PARAMETER. MODULE is fixed to DEVAD and OPERATION names the command. The shared
 * Gson then turns the outer map into a string. Callers reach the methods through the single
 * instance from getInstance, and only a few optional keys depend on argument values.
 */
package com.symetia.netdevice;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.symetia.common.STResponseData;

import java.util.HashMap;

/**
 * LSAD 地图、路径、任务与图层相关的设备指令。
 */
public class STlsad extends STNetDevice {
    /**
     * Shared by every command builder to serialize the nested HashMaps; Gson instances are
     * thread-safe, so concurrent calls on the singleton can reuse this one.
     */
    private final Gson gson = new Gson();

    /**
     * AREATYPE value for which addMapLayer and updateMapLayer add RADIUS to the layer info; any
     * other area type sends no radius.
     */
    private static final int AREATYPE_CIRCLE = 0;

    /**
     * LAYERTYPE value for which the layer methods add RULE; for any other layer type the rule
     * argument is dropped.
     */
    private static final int LAYERTYPE_TRAFFIC_RULES = 4;

    /**
     * Private so that instances come only from getInstance.
     */
    private STlsad() {
    }
    /**
     * Created lazily on the first getInstance call and then kept, so every caller shares one
     * object.
     */
    private static STlsad instance;
    /**
     * 获取STlsad对象
     *
     * @return 返回STlsad实例
     */
    public static synchronized STlsad getInstance() {
        // The method is synchronized, so two threads making the first call at once cannot each
        // create an instance; later calls return the same object.
        if (instance == null) {
            instance = new STlsad();
        }
        return instance;
    }

    /**
     * 建图操作
     *
     * @param mapName 地图名称
     * @return 结构体STResponseData
     */
    public STResponseData buildMap(String mapName) {
        // params is the envelope holding PARAMETER, MODULE and OPERATION, while paramHashMap
        // carries the arguments. HashMap keeps no key order, so JSON keys may come out in any
        // order. For example, buildMap("A") gives PARAMETER {HDEV: handle, MAPNAME: "A"}, MODULE
        // DEVAD, OPERATION MAPPINGBUILD.
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        // mDeviceHandle is read at call time, so whatever handle is current when the method runs
        // goes into the command; every method here does the same.
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPNAME", mapName);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPPINGBUILD");

        String cmd = gson.toJson(params);

        // The result of sendCustomN9M is returned as it is; no check of the response is made in
        // this class.
        return sendCustomN9M(cmd);
    }

    /**
     * 地图控制指令
     *
     * @param mapId   地图ID
     * @param operate 控制指令类型
     * @return 结构体STResponseData
     */
    public STResponseData ctrlMap(String mapId, int operate) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        // operate is sent as a raw int; this class does not check its range.
        paramHashMap.put("OPERATE", operate);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPPINGCTRL");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);
    }

    /**
     * 地图重命名
     *
     * @param mapId     地图ID
     * @param newMapNam 新的地图名字
     * @return 结构体STResponseData
     */
    public STResponseData mapRename(String mapId, String newMapNam) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        // The new name travels under MAPRENAME, next to the MAPID that picks the map.
        paramHashMap.put("MAPRENAME",newMapNam);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPPINGRENAME");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 地图列表查询
     *
     * @return 结构体STResponseData
     */
    public STResponseData getMapList() {


        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        // Only the handle is sent; the map list comes back in whatever STResponseData
        // sendCustomN9M returns.
        paramHashMap.put("HDEV", mDeviceHandle);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPLISTQUERY");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 建路径操作
     *
     * @param mapId        地图ID
     * @param pathName     路径名称
     * @param pathType     路径类型
     * @param navigationId 导航ID，为空时不下发
     * @return 结构体STResponseData
     */
    public STResponseData buildMapPath(String mapId, String pathName, int pathType, String navigationId) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        paramHashMap.put("PATHNAME", pathName);
        paramHashMap.put("PATHTYPE", pathType);
        // TextUtils.isEmpty is true for both null and "". So buildMapPath("m", "p", 1, null) and
        // buildMapPath("m", "p", 1, "") send no navigation key at all, while "n1" adds it with
        // value "n1".
        if (!TextUtils.isEmpty(navigationId)) {
            paramHashMap.put("NVIGATIONID", navigationId);
        }
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPPATHBUILD");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }


    /**
     * 路径控制指令
     *
     * @param mapId   地图ID
     * @param pathId  路径ID
     * @param operate 控制指令
     * @return 结构体STResponseData
     */
    public STResponseData ctrlMapPath(String mapId, String pathId, int operate) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        paramHashMap.put("PATHID", pathId);
        // The path is named by both MAPID and PATHID, and operate is passed on unchecked.
        paramHashMap.put("OPERATE", operate);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPPATHCTRL");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }


    /**
     * 路径重命名
     *
     * @param mapId     所属的地图ID
     * @param pathId    路径ID
     * @param newPathNam 路径新名字
     * @return 结构体STResponseData
     */
    public STResponseData mapPathRename(String mapId, String pathId, String newPathNam) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        paramHashMap.put("PATHID",pathId);
        // The new path name goes under PATHRENAME, beside the MAPID and PATHID that pick the path.
        paramHashMap.put("PATHRENAME", newPathNam);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPPATHRENAME");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 路径列表查询
     *
     * @param mapId 地图ID
     * @return 结构体STResponseData
     */
    public STResponseData getPathList(String mapId) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        // The path list is scoped to one map through MAPID.
        paramHashMap.put("MAPID", mapId);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPPATHLISTQUERY");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 添加地图执行任务
     *
     * @param mapId 地图ID
     * @param taskNam 地图任务名称
     * @return 结构体STResponseData
     */
    public STResponseData addMapTask(String mapId, String taskNam) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        // Only the map and the task name are sent; no path is attached here, that is done
        // separately by addTaskPath.
        paramHashMap.put("TASKNAME",taskNam);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPTASKADD");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 添加路径到地图任务
     *
     * @param mapId 地图ID
     * @param taskId 地图任务ID
     * @param pathId 路径ID
     * @return 结构体STResponseData
     */
    public STResponseData addTaskPath(String mapId, String taskId, String pathId) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        // TASKID and PATHID are sent together under the same MAPID, so both must refer to objects
        // on that map.
        paramHashMap.put("TASKID",taskId);
        paramHashMap.put("PATHID",pathId);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPTASKADDPATH");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 删除地图任务
     *
     * @param mapId 地图ID
     * @param taskId 地图任务ID
     * @return 结构体STResponseData
     */
    public STResponseData deleteMapTask(String mapId, String taskId) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        // Deletion is addressed by MAPID plus TASKID; no name is sent.
        paramHashMap.put("TASKID",taskId);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPTASKDELETE");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 地图任务重命名
     *
     * @param mapId 地图ID
     * @param taskId 地图任务ID
     * @param newTaskNam 地图任务新名称
     * @return 结构体STResponseData
     */
    public STResponseData mapTaskRename(String mapId, String taskId, String newTaskNam) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        paramHashMap.put("TASKID",taskId);
        // The new task name goes under TASKRENAME, beside the MAPID and TASKID that pick the task.
        paramHashMap.put("TASKRENAME",newTaskNam);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPTASKRENAME");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 地图任务列表查询
     *
     * @param mapId 地图ID
     * @return 结构体STResponseData
     */
    public STResponseData getTaskList(String mapId) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        // The task list is scoped to one map through MAPID.
        paramHashMap.put("MAPID", mapId);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPTASKQUERY");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 执行地图任务
     *
     * @param taskCmd 命令类型
     * @return 结构体STResponseData
     */
    public STResponseData ctrlTask(int taskCmd){

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        // Unlike the map and path control methods, the command value goes under CMD, and no map or
        // task ID is sent with it.
        paramHashMap.put("CMD", taskCmd);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "TASKCTRL");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }


    /**
     * 任务信息查询
     *
     * @return 结构体STResponseData
     */
    public STResponseData queryTaskInfo() {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        // Only the handle is sent; the task information is whatever comes back in STResponseData.
        paramHashMap.put("HDEV", mDeviceHandle);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "QUERYTASKINFO");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);
    }
    /**
     * 地图图层添加
     *
     * @param mapId     地图ID
     * @param layerType 图层类型，4为交通规则
     * @param rule      交通规则，仅图层类型为交通规则时下发
     * @param areaType  区域类型，0为圆形
     * @param radius    半径，仅区域类型为圆形时下发
     * @return 结构体STResponseData
     */
    public STResponseData addMapLayer(String mapId, int layerType, int rule, int areaType, int radius) {

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        // layerMap sits one level deeper, under LAYERINFO inside the PARAMETER map, giving
        // PARAMETER {HDEV, MAPID, LAYERINFO {...}}.
        HashMap<String, Object> layerMap = new HashMap<>();
        layerMap.put("LAYERTYPE", layerType);
        // Example: layerType 4, rule 2, areaType 0, radius 50 gives LAYERINFO {LAYERTYPE 4, RULE
        // 2, AREATYPE 0, RADIUS 50}. With layerType 1 and areaType 3 it is just {LAYERTYPE 1,
        // AREATYPE 3}, and both rule and radius are dropped.
        if (LAYERTYPE_TRAFFIC_RULES == layerType) {
            layerMap.put("RULE", rule);
        }
        layerMap.put("AREATYPE", areaType);
        // The radius is only sent for a circular area; for other area types the argument is
        // ignored.
        if (AREATYPE_CIRCLE == areaType) {
            layerMap.put("RADIUS", radius);
        }

        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        paramHashMap.put("LAYERINFO", layerMap);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPLAYERADD");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 地图图层删除
     *
     * @param mapId   地图ID
     * @param layerId 地图图层ID
     * @return 结构体STResponseData
     */
    public STResponseData deleteMapLayer(String mapId, String layerId) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        // A single layer is picked by MAPID plus LAYERID.
        paramHashMap.put("LAYERID", layerId);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPLAYERDELETE");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);
    }

    /**
     * 地图图层修改
     *
     * @param mapId         地图ID
     * @param layerType     图层类型，4为交通规则
     * @param rule          交通规则，仅图层类型为交通规则时下发
     * @param areaType      区域类型，0为圆形
     * @param radius        半径，仅区域类型为圆形时下发
     * @return 结构体STResponseData
     */
    public STResponseData updateMapLayer(String mapId, int layerType, int rule, int areaType, int radius) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        // Builds LAYERINFO the same way as addMapLayer, with the same conditional RULE and RADIUS;
        // the two methods differ only in the OPERATION value.
        HashMap<String, Object> layerMap = new HashMap<>();
        layerMap.put("LAYERTYPE", layerType);
        if (LAYERTYPE_TRAFFIC_RULES == layerType) {
            layerMap.put("RULE", rule);
        }
        layerMap.put("AREATYPE", areaType);
        if (AREATYPE_CIRCLE == areaType) {
            layerMap.put("RADIUS", radius);
        }

        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        paramHashMap.put("LAYERINFO", layerMap);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPLAYERREVIEW");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);


    }

    /**
     * 地图图层列表查询
     *
     * @param mapId 地图ID
     * @param type  查询类型
     * @return 结构体STResponseData
     */
    public STResponseData getLayerList(String mapId, int type) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        // type is passed on as a raw int and is not checked here.
        paramHashMap.put("TYPE",type);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "MAPLAYERQUERY");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);

    }

    /**
     * 辅助定位操作
     *
     * @param mapId 地图ID
     * @param x     横坐标
     * @param y     纵坐标
     * @param theta 角度
     * @return 结构体STResponseData
     */
    public STResponseData assistedPosition(String mapId, int x, int y, double theta) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        paramHashMap.put("MAPID", mapId);
        paramHashMap.put("X",x);
        paramHashMap.put("Y",y);
        // theta is a double, so it goes into the JSON as a number that keeps its fraction, while X
        // and Y stay integers; for example (10, 20, 1.5) gives X 10, Y 20, THETA 1.5.
        paramHashMap.put("THETA",theta);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "SPECLOC");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);
    }

    /**
     * AD状态切换
     *
     * @param targetMode 目标模式
     * @return 结构体STResponseData
     */
    public STResponseData switchAdState(int targetMode) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        paramHashMap.put("HDEV", mDeviceHandle);
        // targetMode is sent unchecked; this class does not know which modes are valid.
        paramHashMap.put("TARGETMODE",targetMode);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "ADSTATESWITCH");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);
    }

    /**
     * 请求位置信息
     *
     * @return 结构体STResponseData
     */
    public STResponseData requestLocation() {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramHashMap = new HashMap<>();
        // Only the handle is sent; the location is whatever comes back in STResponseData.
        paramHashMap.put("HDEV", mDeviceHandle);
        params.put("PARAMETER", paramHashMap);
        params.put("MODULE", "DEVAD");
        params.put("OPERATION", "REQLOC");

        String cmd = gson.toJson(params);

        return sendCustomN9M(cmd);
    }

}
