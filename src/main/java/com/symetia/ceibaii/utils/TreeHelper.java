package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.tab.utils.NameComparator;
import com.symetia.rmmapdemo.entity.AlarmState;
import com.symetia.treeview.helper.TypeComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 车辆树工具: node lists are in tree order (each group followed by its subtree); a vehicle node has
 * groupId Node.VEHICLE_GROUPID, a group node keeps its plain name in carLicence.
 */
public class TreeHelper {

    /**
     * Siblings: groups before vehicles, then alarming, then online, then by name.
     */
    private static final Comparator<Node> SIBLING_ORDER = new TypeComparator()
            .thenComparing(n -> n.getAlarmState() != AlarmState.ALARM)
            .thenComparing(n -> n.getOlState() == 0)
            .thenComparing(new NameComparator(true));

    /**
     * 排序并按层级展开: levels below defaultExpandLevel start expanded
     */
    @SuppressWarnings("unchecked")
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) {
        List<Node> nodes = (List<Node>) datas;
        for (Node node : nodes) {
            node.setExpand(node.getLevel() < defaultExpandLevel);
        }
        return sortTree(nodes);
    }

    /**
     * 过滤出可见节点 (roots and the children of expanded nodes), setting their icon and logo
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> visible = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot() || node.isParentExpand()) {
                boolean isVehicle = node.getGroupId() == Node.VEHICLE_GROUPID;
                node.setIcon(isVehicle ? -1 : node.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
                node.setLogo(!isVehicle ? R.drawable.tree_group
                        : node.getAlarmState() == AlarmState.ALARM ? R.drawable.car_alarm
                        : node.getOlState() != 0 ? R.drawable.car_online : R.drawable.car_offline);
                visible.add(node);
            }
        }
        return visible;
    }

    public static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> roots = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                roots.add(node);
            }
        }
        return roots;
    }

    /**
     * 排序: the trees under the roots of nodes, in tree order, siblings sorted
     */
    public static List<Node> sortTree(List<Node> nodes) {
        List<Node> roots = getRootNodes(nodes);
        roots.sort(SIBLING_ORDER);
        List<Node> sorted = new CopyOnWriteArrayList<>();
        for (Node root : roots) {
            addSubtree(root, sorted);
        }
        return sorted;
    }

    private static void addSubtree(Node node, List<Node> out) {
        out.add(node);
        node.getChildren().sort(SIBLING_ORDER);
        for (Node child : node.getChildren()) {
            addSubtree(child, out);
        }
    }

    /**
     * 按关键字搜索: prunes the trees under rootNodes to the vehicles whose name holds keyStr (any
     * case) and their groups, and adds what is left to result in tree order
     */
    public static List<Node> filterNodeByKey(List<Node> rootNodes, List<Node> result, String keyStr) {
        String key = keyStr.toLowerCase(Locale.ROOT);
        for (Node root : rootNodes) {
            if (keepMatches(root, key)) {
                addSubtree(root, result);
            }
        }
        return result;
    }

    private static boolean keepMatches(Node node, String key) {
        if (node.getGroupId() == Node.VEHICLE_GROUPID) {
            return node.getName() != null && node.getName().toLowerCase(Locale.ROOT).contains(key);
        }
        node.getChildren().removeIf(child -> !keepMatches(child, key));
        return !node.getChildren().isEmpty();
    }

    /**
     * 搜索模式: every group of the results is open
     */
    public static void setEnterSearchMark(List<Node> nodes) {
        for (Node node : nodes) {
            if (!node.isLeaf()) {
                node.setExpand(true);
            }
        }
    }

    /**
     * 分组车辆数: a group reads "name(online/all)" over the vehicles under it
     */
    public static void setGroupCount(List<Node> nodes) {
        for (Node node : nodes) {
            if (node.getGroupId() == Node.VEHICLE_GROUPID) {
                continue;
            }
            List<Node> vehicles = getLeafNodes(node);
            int online = 0;
            for (Node vehicle : vehicles) {
                if (vehicle.getOlState() != 0) {
                    online++;
                }
            }
            node.setName(node.getCarLicence() + "(" + online + "/" + vehicles.size() + ")");
        }
    }

    /**
     * The search results are pruned trees, so their groups count the vehicles found.
     */
    public static void setSearchGroupCount(List<Node> nodes) {
        setGroupCount(nodes);
    }

    /**
     * 车辆节点 under node (node itself when it is a vehicle)
     */
    public static List<Node> getLeafNodes(Node node) {
        List<Node> leaves = new ArrayList<>();
        if (node.getGroupId() == Node.VEHICLE_GROUPID) {
            leaves.add(node);
        }
        for (Node child : node.getChildren()) {
            leaves.addAll(getLeafNodes(child));
        }
        return leaves;
    }

    public static Map<Integer, Object> getExpandMap(List<Node> nodes) {
        Map<Integer, Object> expandMap = new HashMap<>();
        for (Node node : nodes) {
            if (node.getGroupId() != Node.VEHICLE_GROUPID) {
                expandMap.put(node.getGroupId(), node.isExpand());
            }
        }
        return expandMap;
    }

    public static void expandTree(Map<Integer, Object> expandMap, List<Node> nodes) {
        for (Node node : nodes) {
            Object expand = expandMap.get(node.getGroupId());
            if (node.getGroupId() != Node.VEHICLE_GROUPID && expand != null) {
                node.setExpand((Boolean) expand);
            }
        }
    }

    /**
     * 勾选: pnode and everything under it; a group is checked when all its children are
     */
    public static void setNodeCheckedStatus(boolean checked, Node pnode, List<Node> nodes) {
        for (Node node : getSubtree(pnode)) {
            node.setChecked(checked);
        }
        refreshGroupChecked(nodes);
    }

    /**
     * The search results are copies with their own groups, so they are checked the same way.
     */
    public static void setSearchNodeCheckedStatus(boolean checked, Node pnode, List<Node> nodes) {
        setNodeCheckedStatus(checked, pnode, nodes);
    }

    private static List<Node> getSubtree(Node node) {
        List<Node> subtree = new ArrayList<>();
        addSubtree(node, subtree);
        return subtree;
    }

    /**
     * Bottom up: nodes are in tree order, so children come after their group.
     */
    private static void refreshGroupChecked(List<Node> nodes) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            if (node.getChildren().isEmpty()) {
                continue;
            }
            boolean all = true;
            for (Node child : node.getChildren()) {
                all &= child.isChecked();
            }
            node.setChecked(all);
        }
    }

    /**
     * 订阅GPS的车辆: the checked vehicles
     */
    public static Set<String> getGPSSubscribe(List<Node> nodes) {
        Set<String> subscribed = new HashSet<>();
        for (Node node : nodes) {
            if (node.getGroupId() == Node.VEHICLE_GROUPID && node.isChecked()) {
                subscribed.add(node.getId());
            }
        }
        return subscribed;
    }

    public static void setGPSSubscribe(Set<String> subscribedCids, List<Node> nodes) {
        for (Node node : nodes) {
            if (node.getGroupId() == Node.VEHICLE_GROUPID) {
                node.setChecked(subscribedCids.contains(node.getId()));
            }
        }
        refreshGroupChecked(nodes);
    }

    /**
     * 上下线状态 of the vehicles in statusMap
     */
    public static void setNodeOLStatus(Map<String, Integer> statusMap, List<Node> nodes) {
        for (Node node : nodes) {
            Integer state = node.getId() == null ? null : statusMap.get(node.getId());
            if (state != null) {
                node.setOlState(state);
            }
        }
    }

    /**
     * 报警状态: the vehicles in alarmTypeMap alarm since its time (ms), the others do not
     */
    public static void refreshNodeAlarmStatus(Map<String, Long> alarmTypeMap, List<Node> nodes) {
        for (Node node : nodes) {
            Long time = node.getId() == null ? null : alarmTypeMap.get(node.getId());
            node.setAlarmState(time != null ? AlarmState.ALARM : AlarmState.NORMAL);
            if (time != null) {
                node.setAlarmTimeMillis(time);
            }
        }
    }

    /**
     * 报警状态: the vehicles in alarmCids alarm, the others do not
     *
     * @return whether a vehicle's state changed
     */
    public static boolean setNodeAlarmStatus(Set<String> alarmCids, List<Node> nodes) {
        boolean changed = false;
        for (Node node : nodes) {
            if (node.getGroupId() != Node.VEHICLE_GROUPID) {
                continue;
            }
            AlarmState state = alarmCids.contains(node.getId()) ? AlarmState.ALARM : AlarmState.NORMAL;
            if (node.getAlarmState() != state) {
                node.setAlarmState(state);
                changed = true;
            }
        }
        return changed;
    }
}
