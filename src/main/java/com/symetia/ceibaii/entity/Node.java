/*
 * Models one entry in the group and vehicle tree. One constructor builds a vehicle node with
 * device connection details and always sets type to VHICLE; the other builds a node whose type the
 * caller gives. Nodes are linked through parent and a children list. Depth, root and leaf checks,
 * and the expand state are all worked out from those links, so the tree must be wired with
 * setParent and the children lists before these results mean anything. Per-node status such as
 * online state, alarm state, GPS info and check state is changed through setters. deepCopy clones
 * a node through Java serialization.
 */
package com.symetia.ceibaii.entity;

import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.rmmapdemo.entity.AlarmState;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node implements Cloneable, Serializable {
    private static final String TAG = "Node";
    /**
     * 组id
     */
    public static final int VEHICLE_GROUPID = -1;
    /**
     * 分组节点
     */
    public static final int CARGROUP = 0;
    /**
     * 车辆节点
     */
    public static final int VHICLE = 1;

    /**
     * 当前的节点id
     */
    private String id;

    /**
     * 分组id
     */
    private final int groupId;

    /**
     * 父节点id
     */
    private int parentId = 0;

    /**
     * 车行名
     */
    private String name;

    /**
     * 车牌号
     */
    private final String carLicence;

    /**
     * 通道数量
     */
    private int channelCount;

    private String deviceUserName;

    private String devicePassword;

    private int linkType;

    private String transmitIp;

    private int transmitPort;

    private int vehicleId;

    private long visibleChannels;

    private long alarmTimeMillis;

    /**
     * 车辆列表是否选中
     */
    private boolean isChecked = false;

    /**
     * 车辆上下线状态
     * 0 未知状态
     * 1 离线
     * 2 在线
     * 3 其他账号设置为在线
     */
    private int olState = 0;

    /**
     * Starts as NORMAL, so a new node shows no alarm until setAlarmState changes it.
     */
    private AlarmState alarmState = AlarmState.NORMAL;

    /**
     * Stays -1 until setLogo assigns a value.
     */
    private int logo = -1;


    /**
     * 车辆类型，0组，1车辆
     */
    private int type = 0;

    /**
     * 树的深度，根节点深度为0
     */
    private int level;

    /**
     * 车辆树中该节点是否展开
     */
    private boolean isExpand = false;

    /**
     * 下级节点数据
     */
    private List<Node> children = new CopyOnWriteArrayList<>();

    /**
     * 设备树形列表显示的icon
     */
    private int icon;

    /**
     * 父亲节点
     */
    private Node parent;
    private int carLicenceLastIndex;

    private OSIGPSInfo osigpsInfo = new OSIGPSInfo();
    private boolean isRefreshGps = false;

    /**
     * The id field is set only by this constructor or by setId. type is always VHICLE here, and
     * olState starts at 0.
     */
    public Node(String id, int groupId, int parentId, String name, String carLicence, int channelCount, String deviceUserName, String devicePassword, int linkType, String transmitIp, int transmitPort, long visibleChannels, int vehicleId) {
        this.id = id;
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.carLicence = carLicence;
        this.channelCount = channelCount;
        this.deviceUserName = deviceUserName;
        this.devicePassword = devicePassword;
        this.linkType = linkType;
        this.transmitIp = transmitIp;
        this.transmitPort = transmitPort;
        this.visibleChannels = visibleChannels;
        this.vehicleId = vehicleId;
        this.type = VHICLE;
    }

    /**
     * This constructor leaves id null, channelCount 0 and the device fields null.
     */
    public Node(int groupId, int parentId, String name, String carLicence, int type) {
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.carLicence = carLicence;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarLicence() {
        return carLicence;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getDeviceUserName() {
        return deviceUserName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getTransmitIp() {
        return transmitIp;
    }

    public int getTransmitPort() {
        return transmitPort;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getOlState() {
        return olState;
    }

    public void setOlState(int olState) {
        this.olState = olState;
    }

    public AlarmState getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public long getVisibleChannels() {
        return visibleChannels;
    }

    public long getAlarmTimeMillis() {
        return alarmTimeMillis;
    }

    public void setAlarmTimeMillis(long alarmTimeMillis) {
        this.alarmTimeMillis = alarmTimeMillis;
    }

    /**
     * Depth comes only from parent links; the level field that setLevel stores is not read here. A
     * root gives 0, its child 1 and a grandchild 2, and each call walks the whole chain up to the
     * root.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Collapsing clears the flag on every descendant, recursively. Expanding sets only this node,
     * so after a collapse and a re-expand the children show collapsed.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
        if (!expand) {
            for (Node node : children) {
                node.setExpand(expand);
            }
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this node's tree.
     */
    public List<Node> getChildren() {
        return children;
    }

    /**
     * Replacing the list does not set the new children's parent links. A list type other than
     * CopyOnWriteArrayList also loses the snapshot iteration that setExpand depends on.
     */
    public void setChildren(List<Node> children) {
        this.children = children;
    }

    /**
     * 是否是根节点
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * A node counts as a leaf only if it has no children and its groupId is -1. A node with
     * groupId 5 and no children is not a leaf.
     */
    public boolean isLeaf() {
        return children.isEmpty() && groupId == VEHICLE_GROUPID;
    }

    /**
     * A root node has no parent, so this returns false for it.
     */
    public boolean isParentExpand() {
        if (parent == null) {
            return false;
        }
        return parent.isExpand();
    }

    public void setCarLicenceLastIndex(int carLicenceLastIndex) {
        this.carLicenceLastIndex = carLicenceLastIndex;
    }

    public int getCarLicenceLastIndex() {
        return carLicenceLastIndex;
    }

    @Override
    public String toString() {
        // Prints only a few scalar fields and leaves out parent and children, so printing a node
        // does not walk the tree.
        return "Node{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", carLicence='" + carLicence + '\'' +
                ", olState=" + olState +
                ", alarmState=" + alarmState +
                '}';
    }

    /**
     * Serialization follows the parent and children references, so copying one node copies the
     * whole connected tree, and the copy's links point into that new tree. Every reachable field,
     * including AlarmState and OSIGPSInfo, must be serializable. A NotSerializableException is an
     * IOException, so that case logs the error and returns null, and callers have to handle null.
     */
    public Node deepCopy() {
        try {
            // 将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);

            // 将流序列化成对象
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            return (Node) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogUtils.INSTANCE.e(TAG,"deepCopy err == "+e.getLocalizedMessage());
            return null;
        }
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public int getType() {
        return type;
    }

    public OSIGPSInfo getOsigpsInfo() {
        // Starts as an empty OSIGPSInfo, but setOsigpsInfo can replace it with any value,
        // including null.
        return osigpsInfo;
    }

    public void setOsigpsInfo(OSIGPSInfo osigpsInfo) {
        this.osigpsInfo = osigpsInfo;
    }

    public boolean isRefreshGps() {
        return isRefreshGps;
    }

    public void setRefreshGps(boolean refreshGps) {
        isRefreshGps = refreshGps;
    }
}
