/*
 * Main map screen. It builds the map view and loads the vehicle tree; checking tree rows puts
 * vehicles on the map, and tapping a marker opens a popup whose buttons start playback, text
 * sending, capture, talk or live video. Device messages from the event bus refresh the tree's
 * online and alarm marks, the markers of checked vehicles, the open popup and the live-video
 * screen's small map. mSubscribedIds records which vehicles are on the map; onMarkClick adds and
 * removes ids, and search and onDeviceMsg read it. The tree adapter exists only after loading
 * succeeds, so search, onMarkClick and onDeviceMsg do nothing before then.
 */
package com.symetia.ceibaii.tab.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.symetia.ceibaii.R
import com.symetia.ceibaii.adapter.CarListTreeAdapter
import com.symetia.ceibaii.adapter.TreeListViewAdapter
import com.symetia.ceibaii.back.view.PlaybackActivity
import com.symetia.ceibaii.base.BaseActivity
import com.symetia.ceibaii.common.Constant
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.entity.Node
import com.symetia.ceibaii.listener.BackHandleKeyDown
import com.symetia.ceibaii.map.utils.MapTabUtils
import com.symetia.ceibaii.real.view.RealVideoActivityCons
import com.symetia.ceibaii.utils.GlobalDataUtils
import com.symetia.ceibaii.map.view.FragmentVehicleState
import com.symetia.ceibaii.talk.TalkDialogFragment
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.MapManager
import com.symetia.ceibaii.utils.AlarmTypeUtils
import com.symetia.ceibaii.utils.ServerUtils
import com.symetia.ceibaii.utils.TreeHelper
import com.symetia.ceibaii.utils.VehicleTreeUtils
import com.symetia.ceibaii.version.VersionHolder
import com.symetia.ceibaii.view.DeviceInfoPopWindow
import com.symetia.ceibaii.view.RemoteCaptureWindow_back
import com.symetia.ceibaii.view.SendTextDialogFragment
import com.symetia.netdevice.devtype.STNetDevMsgType
import com.symetia.rmmapdemo.api.RmMapView
import com.symetia.rmmapdemo.entity.RMGPSData
import com.symetia.rmmapdemo.entity.RMGPSPoint
import com.symetia.rmmapdemo.utils.DateUtils
import com.symetia.rmmapdemo.utils.MapUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主界面: the map with the checked vehicles, the vehicle tree with its search box, a vehicle's
 * popup on a marker tap, and the options container (fl_options) that the vehicle-state list is
 * shown in.
 */
class MainActivity : BaseActivity(), DeviceInfoPopWindow.OnDeviceInfoPopWndListener {

    /**
     * Set in onCreate before any other member touches it.
     */
    private lateinit var mMapView: RmMapView
    /**
     * Null until loadVehicleTree succeeds, and still null if loading fails.
     */
    private var mTreeAdapter: CarListTreeAdapter<Node>? = null
    private var mPopWindow: DeviceInfoPopWindow? = null
    /**
     * The vehicle whose popup was opened last; onDeviceMsg sends that vehicle's updates to
     * mPopWindow.
     */
    private var mPopVehicleId: String? = null
    /**
     * Set by a page in fl_options so it can take over the back key. addOptionsFragment clears it
     * when it removes that page.
     */
    private var mBackHandleKeyDown: BackHandleKeyDown? = null
    /** 勾选的车辆 (their GPS is shown on the map) */
    private val mSubscribedIds = HashSet<String>()
    /**
     * Shared tree data, looked up here by device id in NODE_STATE_MAP, NODE_GPS_MAP and
     * NODE_ALARM_MAP.
     */
    private val mTree = VehicleTreeUtils.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mMapView = MapManager().getRmMapView(this)
        // Index 0 places the map beneath any views already in fl_map.
        findViewById<FrameLayout>(R.id.fl_map).addView(mMapView, 0)
        // The map view's lifecycle is forwarded by hand: onCreate here, then onResume, onPause and
        // onDestroy in the matching callbacks.
        mMapView.onCreate(savedInstanceState)
        // zoom buttons, so that the user can zoom out to see all the checked vehicles
        mMapView.baseInfoMapUtil.showZoomControls(true)
        // A marker tap opens the device popup with that marker's data.
        mMapView.setOnMyMarkerClickListener { showDeviceInfo(it) }
        findViewById<View>(R.id.iv_vehicle_state).apply {
            visibility = if (VersionHolder.map.showRightVehicleStateIcon()) View.VISIBLE else View.GONE
            setOnClickListener {
                // replace rather than add keeps a single page in fl_options. No back-stack entry
                // is added, so the back key reaches the page only through setBackHandleKeyDown.
                supportFragmentManager.beginTransaction().replace(R.id.fl_options, FragmentVehicleState.getInstance()).commit()
            }
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            // Every edit reruns the search on the trimmed text, so a query of only spaces counts
            // as empty.
            override fun afterTextChanged(s: Editable) = search(s.toString().trim())

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        if (ServerUtils.getInstance().isLater241()) ServerUtils.getInstance().getMapKey()   // 2.4.1 及以前没有系统配置接口
        // Started last, after the search box is wired. Edits made before the tree arrives are
        // dropped by search because the adapter is still null.
        loadVehicleTree()
    }

    private fun loadVehicleTree() {
        // Results are handled on the main thread because they touch the list view.
        addSubscription(mTree.loadVehicleTree()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ nodes ->
                MapTabUtils.get().treeNodeList = nodes
                val listView = findViewById<ListView>(R.id.lv_car_tree)
                val adapter = CarListTreeAdapter<Node>(listView, this, nodes, 1)
                adapter.setOnTreeMarkClickListener { onMarkClick(it as CheckBox) }
                listView.adapter = adapter
                mTreeAdapter = adapter
                // what the message server sent while the tree loaded
                adapter.updateTreeOLState(mTree.NODE_OL_MAP)
                adapter.updateTreeAlarmState(mTree.NODE_ALARM_MAP.keys)
            }, { e ->
                LogUtils.e(TAG, "loadVehicleTree err == " + e.message)
                showToast(getString(R.string.main_load_fleet_fail))
            }))
    }

    /**
     * 搜索: the tree shows the vehicles whose name holds key (all of them when key is empty); the
     * checks made meanwhile carry over.
     */
    private fun search(key: String) {
        // Search is a no-op until the tree has loaded.
        val adapter = mTreeAdapter ?: return
        adapter.setShowState(TreeListViewAdapter.ShowState.NORMAL_STATUS)
        // The adapter is handed the checked set before the list is rebuilt.
        adapter.setGPSSubscribe(mSubscribedIds)
        if (key.isEmpty()) {
            adapter.onSearchByKey(key) // drops a search still being made
            adapter.refreshList()
        } else {
            adapter.setShowState(TreeListViewAdapter.ShowState.SEARCH_STATUS)
            adapter.onSearchByKey(key)
        }
    }

    /**
     * 勾选: the vehicles under the row's node go on the map (centred on the last one) or off it.
     */
    private fun onMarkClick(mark: CheckBox) {
        // The row's node is read from the checkbox's tag.
        val node = mark.tag as Node
        // Read now so the callback below uses the state of this click.
        val checked = mark.isChecked
        val adapter = mTreeAdapter ?: return
        // The map changes only after the adapter has finished updating the checks under node.
        addSubscription(adapter.updateTreeCheckedState(checked, node).subscribe {
            // Leaf nodes are the vehicles. Leaves without an entry in NODE_STATE_MAP are skipped.
            val vehicles = TreeHelper.getLeafNodes(node).mapNotNull { mTree.NODE_STATE_MAP[it.id] }
            val map = mMapView.baseInfoMapUtil
            if (checked) {
                // add returns false for a vehicle already shown. For example, checking a group of
                // three vehicles, one of which is already on the map, draws only the other two.
                // Vehicles with no GPS yet are recorded in mSubscribedIds but not drawn.
                val added = vehicles.filter { mSubscribedIds.add(it.id) }.mapNotNull { gpsData(it) }
                map.addVehicleGPSOnMap(added)
                // The map centres on the last vehicle drawn. If none of them had GPS, the map does
                // not move.
                added.lastOrNull()?.let { map.setVehicleToMapCenter(it.mVehicleName) }
            } else {
                // Only ids that were really removed lose their marker, and the marker is removed
                // by name, not id.
                vehicles.filter { mSubscribedIds.remove(it.id) }.forEach { map.removeVehicle(it.name) }
            }
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * 一辆车的GPS数据 for the map and the popup; null before its first position
     */
    private fun gpsData(node: Node): RMGPSData? {
        // No position yet means no data, so callers skip map and popup work for this vehicle.
        val gps = mTree.NODE_GPS_MAP[node.id] ?: return null
        val alarm = mTree.NODE_ALARM_MAP[node.id]
        // The stored speed is divided by 100 and the direction multiplied by 100; for example, a
        // stored speed of 6000 is shown as 60.
        return RMGPSData.RMGPSDataBuild().setVehicleID(node.id).setVehicleName(node.name)
            .setGpsTime(DateUtils.second2Date(gps.time, 0))
            .setRMGPSPoint(RMGPSPoint(gps.latitude, gps.longitude))
            .setSpeed(gps.speed / 100).build().apply {
                // The group name is the parent node's carLicence, or null for a node without a
                // parent.
                mGroupName = node.parent?.carLicence
                course = gps.direction * 100
                isHasAlarm = MapUtils.isAlarm(mTree.NODE_ALARM_MAP, node.id)
                // An alarm name is set only when the vehicle has an alarm entry. A type with no
                // string resource gives "".
                mAlarmName = alarm?.let { AlarmTypeUtils.getAlarmNameByType(this@MainActivity, it.alarmType) }
            }
    }

    private fun showDeviceInfo(data: RMGPSData) {
        // Only one popup is open at a time: the old one is dismissed before mPopVehicleId moves to
        // the new vehicle.
        mPopWindow?.dismiss()
        mPopVehicleId = data.mVehicleID
        mPopWindow = DeviceInfoPopWindow(this, data).also {
            it.setOnDeviceInfoPopWndListener(this)
            it.showPopupWindow(findViewById(R.id.fl_map))
        }
    }

    /**
     * 消息服务器推送: the tree's online and alarm state, the vehicle's marker and its open popup
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceMsg(msg: MsgEvent.DeviceMsg) {
        val adapter = mTreeAdapter ?: return
        // Any message type other than online is treated as an alarm change.
        if (msg.type == STNetDevMsgType.NMSG_MSG_ONLINE) {
            adapter.updateTreeOLState(mTree.NODE_OL_MAP)
        } else {
            adapter.updateTreeAlarmState(mTree.NODE_ALARM_MAP.keys)
        }
        // For an unknown id or a vehicle without GPS, only the tree marks above are refreshed.
        val data = mTree.NODE_STATE_MAP[msg.devIdno]?.let { gpsData(it) } ?: return
        if (msg.devIdno in mSubscribedIds) {
            mMapView.baseInfoMapUtil.updateVehicleGPS(listOf(data))
        }
        if (msg.devIdno == mPopVehicleId) {
            mPopWindow?.updateView(false, data)
        }
        // 实时视频页的小地图: a fresh copy, since the video screen moves the point it gets
        if (msg.devIdno == GlobalDataUtils.getInstance().deviceId) {
            // The non-null assertion holds because the state lookup above already succeeded for
            // this id.
            gpsData(mTree.NODE_STATE_MAP[msg.devIdno]!!)?.let { eventBusPost(MsgEvent.GpsInfoByVideo(it)) }
        }
    }

    /**
     * 车辆状态列表 (in fl_options): a vehicle picked there is centred on the map with its popup;
     * the list closes either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addOptionsFragment(event: MsgEvent.AddOptionsFragment) {
        // The list page is removed whatever the event carries.
        supportFragmentManager.findFragmentById(R.id.fl_options)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        // Cleared together with the page, so the back key returns to the activity's default
        // handling.
        mBackHandleKeyDown = null
        // A null node, or one without GPS, only closes the list.
        val data = event.node?.let { gpsData(it) } ?: return
        val map = mMapView.baseInfoMapUtil
        // The current zoom level is kept; only the centre moves.
        map.setMapCenter(data.mRMGPSPoint.latitude, data.mRMGPSPoint.longitude, map.mapZoomLevel)
        showDeviceInfo(data)
    }

    /**
     * 返回键 goes to the page shown in fl_options while it has set a handler
     */
    fun setBackHandleKeyDown(backHandleKeyDown: BackHandleKeyDown) {
        mBackHandleKeyDown = backHandleKeyDown
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val handler = mBackHandleKeyDown
        // Only the back key is diverted, and only while a page has set a handler; the event is
        // then consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && handler != null) {
            handler.onKeyDownByFragment()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPlayBack(info: ConnectedCarInfoEntity, gpsTime: String?) {
        PlaybackActivity.start(this, info, gpsTime)
    }

    override fun onSendText(info: ConnectedCarInfoEntity) {
        SendTextDialogFragment(info).show(supportFragmentManager, "SendTextDialogFragment")
    }

    override fun onCapture(info: ConnectedCarInfoEntity) {
        RemoteCaptureWindow_back(info.name, info.id, info.visibleChannels).show(supportFragmentManager, "RemoteCaptureWindow")
    }

    override fun onTalk(view: View, info: ConnectedCarInfoEntity) {
        val talk = TalkDialogFragment(info)
        // view is enabled again when the dialog is destroyed, however the dialog was closed.
        talk.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) view.isEnabled = true })
        talk.show(supportFragmentManager, "TalkDialogFragment")
    }

    override fun onRealTimeVideo(info: ConnectedCarInfoEntity) {
        startActivity(Intent(this, RealVideoActivityCons::class.java).putExtra(Constant.CONNECTED_CARINFO, info))
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    /**
     * The popup is dismissed first, then the map view is destroyed, both before super.onDestroy().
     */
    override fun onDestroy() {
        mPopWindow?.dismiss()
        mMapView.onDestroy()
        super.onDestroy()
    }

    private companion object {
        private val TAG: String = MainActivity::class.java.simpleName
    }
}
