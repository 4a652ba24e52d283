/*
 * Shows one connected vehicle's details in a bottom-anchored dialog as a two-column list, with
 * four tabs: current location, last trip, today's driving and IO sensor states. Each tab loads its
 * data over HTTP on an IO thread and handles the result on the main thread. The result is turned
 * into DetailCommon title/value rows and fed to one shared adapter. When a response has
 * coordinates, a reverse-geocoding lookup also runs, and its address is written straight into the
 * visible row chosen by mCurrentAddressItem, bypassing the adapter. Switching tabs disposes any
 * pending lookup before the new load starts, and missing values show as "-".
 */
package com.symetia.ceibaii.map.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView

import butterknife.OnCheckedChanged
import butterknife.OnClick

import com.symetia.ceibaii.R
import com.symetia.ceibaii.adapter.CommonAdapter
import com.symetia.ceibaii.adapter.ViewHolder
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.common.Constant
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.map.OnAddressListener
import com.symetia.ceibaii.map.entity.DayTrip
import com.symetia.ceibaii.map.entity.DetailCommon
import com.symetia.ceibaii.map.entity.IoState
import com.symetia.ceibaii.map.entity.LastTrip
import com.symetia.ceibaii.map.entity.Location
import com.symetia.ceibaii.network.HttpApi
import com.symetia.ceibaii.utils.ServerUtils
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.UnitUtils
import com.symetia.ceibaii.version.VersionHolder
import com.symetia.rmmapdemo.utils.DateUtils
import com.symetia.rmmapdemo.utils.StringUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FragmentDetailDialog : BaseDialogFragment(), OnAddressListener {

    /**
     * Set whenever the user switches tab in onCheckedChangeListener.
     */
    private enum class DetailType {
        LOCATION, TRIP, DAY, SENSOR
    }
    companion object {
        private val TAG = FragmentDetailDialog::class.java.simpleName
        /**
         * The entity travels as a Serializable in the arguments Bundle, so it survives fragment
         * recreation; initViews reads it back under the same key.
         */
        fun getInstance(carInfoEntity: ConnectedCarInfoEntity): FragmentDetailDialog {
            val dialog = FragmentDetailDialog()
            val bundle = Bundle()
            bundle.putSerializable(Constant.CONNECTED_CARINFO, carInfoEntity)
            dialog.arguments = bundle
            return dialog
        }
    }
    private var carInfoEntity: ConnectedCarInfoEntity? = null
    private var detailType = DetailType.LOCATION
    /**
     * Filled once by addLocationTitle; its six titles line up by index with the six values built
     * in refreshLocationItem.
     */
    private val locationTitleArr = ArrayList<String>()
    // Row of the detail list that receives the address looked up from the map service
    private var mCurrentAddressItem = 0
    /**
     * Holds only the latest lookup; each new lookup replaces it. Each is also added to the
     * dialog's subscriptions, so dismiss() disposes it.
     */
    private var mAddressDisposable: Disposable? = null


    /**
     * Sizes the window to the full screen width and three fifths of the height, anchored to the
     * bottom; for example, 1920 px tall gives 1920 * 3 / 5f = 1152 px.
     */
    override fun onStart() {
        super.onStart()
        val dm = resources.displayMetrics
        val dialogWidth = dm.widthPixels
        val dialogHeight = dm.heightPixels * 3 / 5f
        dialog?.window?.setLayout(dialogWidth, dialogHeight.toInt())
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }
    private var mDetailAdapter: DetailAdapter? = null

    override fun initViews(rootView: View?) {
        carInfoEntity = arguments?.getSerializable(Constant.CONNECTED_CARINFO) as ConnectedCarInfoEntity?
        rootView?.findViewById<TextView>(R.id.tv_detail_title)?.text = carInfoEntity?.name
        // Order matters: the titles must exist before defaultLocation builds its placeholder rows,
        // and those rows must be on screen before the GPS response arrives, because
        // refreshLocationItem only writes into existing row views.
        addLocationTitle()
        defaultLocation()
        loadGpsDetail()
    }

    /**
     * Loads the latest position, starts an address lookup for row 0 when both coordinates are
     * present, then writes the values into the visible rows; on error the list is replaced by an
     * empty one.
     */
    private fun loadGpsDetail() {
        val httpService = HttpApi.instance.createCommon()
        addSubscription(
            httpService.getGpsDetail(ServerUtils.getInstance().key, carInfoEntity?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    LogUtils.d(TAG, "location == $it")
                    it.data?.let {location ->
                        if (StringUtil.isNotEmpty(location.lat) && StringUtil.isNotEmpty(location.lng)) {
                            // Row 0 is the address row, the first title added by addLocationTitle.
                            mCurrentAddressItem = 0
                            getAddressFromMap(arrayListOf(location.lat, location.lng), this)
                        }
                        // This writes the coordinate string into row 0 first; the address lookup
                        // answers later on the main thread and overwrites it.
                        refreshLocationItem(location)
                    }
                }) {
                    LogUtils.e(TAG, "loadGpsDetail err == ${it.localizedMessage}")
                    setDetailAdapter(ArrayList())
                }
        )
    }

    /**
     * An empty speed shows "-"; otherwise the string is parsed as a float, and a non-numeric value
     * makes toFloat throw.
     */
    private fun getLastSpeedStr(speed: String): String {
        return if (StringUtil.isEmpty(speed)) "-" else UnitUtils.getLastSpeedStr(context, speed.toFloat())
    }

    /**
     * For example, lat "22.5" and lng "113.9" give "(22.5,113.9)"; if either is empty, the result
     * is "-".
     */
    private fun getLastLatlngStr(lat: String, lng: String): String {
        return if (StringUtil.isEmpty(lat) || StringUtil.isEmpty(lng)) "-" else String.format("(%s,%s)", lat, lng)
    }

    /**
     * The values are written into the views only, while the adapter's data keeps the "-"
     * placeholders, so any rebind of a row shows the placeholder again.
     */
    private fun refreshLocationItem(location: Location) {
        // Rows 0 and 4 both get the coordinate text; only row 0 is replaced by the looked-up
        // address.
        val valueArr = arrayListOf(
            getLastLatlngStr(location.lat, location.lng),
            getLastStr(location.gpstime),
            getLastSpeedStr(location.speed),
            getLastSpeedStr(location.maxspeed),
            getLastLatlngStr(location.lat, location.lng),
            getLastTripDuration(location.parktime)
        )

        // Only rows that currently have views are written, by visible position, so this assumes
        // the list shows from row 0 and has at most the six rows of valueArr.
        for (i in 0 until (mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)?.childCount
            ?: 0)) {
            // getChildAt counts visible children, not adapter positions.
            val convertView = mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)?.getChildAt(i)
            val talRight = convertView?.findViewById<TextView>(R.id.tv_detail_right)
            talRight?.text = valueArr[i]
        }
    }

    /**
     * Loads the last trip; when the body or its data is null, nothing is set and the list keeps
     * whatever the previous tab showed.
     */
    private fun loadLastTrip() {
        val httpService = HttpApi.instance.createCommon()
        addSubscription(
            httpService.getLastTrip(ServerUtils.getInstance().key, carInfoEntity?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == null) {
                        return@subscribe
                    }
                    LogUtils.d(TAG, "location == $it")
                    if (it.data != null) {
                        setDetailAdapter(detailCommonFromLastTrip(it.data))
                    }
                }) {
                    setDetailAdapter(ArrayList())
                    LogUtils.e(TAG, "loadLastTrip err == ${it.localizedMessage}")
                }
        )
    }

    /**
     * Same flow as loadLastTrip, for today's driving totals.
     */
    private fun loadDayTrip() {
        val httpService = HttpApi.instance.createCommon()
        addSubscription(
            httpService.getDayTrip(ServerUtils.getInstance().key, carInfoEntity?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == null) {
                        return@subscribe
                    }
                    LogUtils.d(TAG, "location == $it")
                    if (it.data != null) {
                        setDetailAdapter(detailCommonFromDayTrip(it.data))
                    }
                }) {
                    setDetailAdapter(ArrayList())
                    LogUtils.e(TAG, "loadDayTrip err == ${it.localizedMessage}")
                }
        )
    }

    /**
     * Same flow as loadLastTrip, for the list of IO input states.
     */
    private fun loadIoState() {
        val httpService = HttpApi.instance.createCommon()
        addSubscription(
            httpService.getIoState(ServerUtils.getInstance().key, carInfoEntity?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == null) {
                        return@subscribe
                    }
                    LogUtils.d(TAG, "location == $it")
                    if (it.data != null) {
                        setDetailAdapter(detailCommonFromIoState(it.data))
                    }
                }) {
                    LogUtils.e(TAG, "loadIoState err == ${it.localizedMessage}")
                    setDetailAdapter(ArrayList())
                }
        )
    }

    @OnClick(R.id.iv_close)
    fun close(v: View?) {
        dismiss()
    }

    @OnCheckedChanged(R.id.rb_detail_location, R.id.rb_detail_trip,
        R.id.rb_detail_day, R.id.rb_detail_sensors)
    /**
     * isChecked drops the event from the button being unchecked, and isPressed drops checks made
     * from code, so only a user's tap starts a load.
     */
    fun onCheckedChangeListener(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked && buttonView.isPressed) {
            ServerUtils.getInstance().cancelHttpHandler()
            // Stops the previous tab's address lookup, so a late address cannot overwrite a row of
            // the new tab.
            mAddressDisposable?.dispose()
            when (buttonView.id) {
                R.id.rb_detail_location -> {
                    detailType = DetailType.LOCATION
                    // Reset to placeholder rows first, so refreshLocationItem has six row views to
                    // write into.
                    defaultLocation()
                    loadGpsDetail()
                }
                R.id.rb_detail_trip -> {
                    detailType = DetailType.TRIP
                    loadLastTrip()
                }
                R.id.rb_detail_day -> {
                    detailType = DetailType.DAY
                    loadDayTrip()
                }
                else -> {
                    detailType = DetailType.SENSOR
                    loadIoState()
                }
            }
        }
    }

    private fun addLocationTitle() {
        locationTitleArr.add(getString(R.string.detail_location_address))
        locationTitleArr.add(getString(R.string.detail_location_time))
        locationTitleArr.add(getString(R.string.detail_location_speed))
        locationTitleArr.add(getString(R.string.detail_location_maxspeed))
        locationTitleArr.add(getString(R.string.detail_location_location))
        locationTitleArr.add(getString(R.string.detail_location_parking_duration))
    }

    private fun defaultLocation() {
        val defaultArr = ArrayList<DetailCommon>()
        locationTitleArr.forEach { defaultArr.add(DetailCommon(it, "-"))}
        setDetailAdapter(defaultArr)
    }

    private fun getLastStr(last: String): String {
        return if (StringUtil.isEmpty(last)) "-" else last
    }

    /**
     * Builds the rows in fixed order: start time, end time, start address, duration, distance and
     * overspeed count, then one row per door input.
     */
    private fun detailCommonFromLastTrip(lastTrip: LastTrip): List<DetailCommon> {
        val detailList = ArrayList<DetailCommon>()

        detailList.add(DetailCommon(getString(R.string.detail_trip_start_time),
            getLastStr(lastTrip.starttime)))
        detailList.add(DetailCommon(getString(R.string.detail_trip_end_time),
            getLastStr(lastTrip.endtime)))
        if (StringUtil.isNotEmpty(lastTrip.lat) && StringUtil.isNotEmpty(lastTrip.lng)) {
            // Index 2 is the start address row added just below.
            mCurrentAddressItem = 2
            getAddressFromMap(arrayListOf(lastTrip.lat, lastTrip.lng), this)
        }
        detailList.add(DetailCommon(getString(R.string.detail_trip_start_address),
            getLastLatlngStr(lastTrip.lat, lastTrip.lng)))
        detailList.add(DetailCommon(getString(R.string.detail_trip_duration),
            getLastTripDuration(lastTrip.triptime)))
        detailList.add(DetailCommon(getString(R.string.detail_trip_distance),
            getLastDistanceStr(lastTrip.distance)))
        detailList.add(DetailCommon(getString(R.string.detail_trip_over_count),
            getLastStr(lastTrip.overspeedcount)))
        // Door entries whose usage is not a door input are skipped; each remaining one adds a row
        // whose title is the usage name plus the door label, and whose value is open/close counts,
        // e.g. 3 and 2 give "3/2".
        if (lastTrip.doorcount.isNotEmpty()) {
            for (doorCount in lastTrip.doorcount) {
                if (isNotDoor(doorCount.iousage)) {
                    continue
                }
                detailList.add(
                    DetailCommon(String.format("%s %s", getIoUseStr(doorCount.iousage),
                        getString(R.string.detail_trip_door)),
                        String.format("%s/%s", doorCount.opencount, doorCount.closecount)))
            }
        }

        return detailList
    }

    /**
     * Looks up the string resource named "detail_io_" plus the usage, e.g. usage 11 gives
     * "detail_io_11". If no such resource exists, getIdentifier returns 0, getString then throws,
     * and "" is returned. The context!! calls throw when the fragment is detached.
     */
    private fun getIoUseStr(iousage: Int): String {
        val res = context!!.applicationContext.resources
        return try {
            context!!.getString(res.getIdentifier("detail_io_$iousage", "string", context?.packageName))
        } catch (e: Exception) {
            LogUtils.e("", "getIdentifier err ")
            ""
        }
    }

    /**
     * An empty state gives "-"; state 1 reads as open or on, depending on the usage group, and any
     * other integer reads as close or off. A non-integer state makes toInt throw.
     */
    private fun getIoState(ioState: IoState): String {
        if (StringUtil.isEmpty(ioState.state)) {
            return "-"
        }
        return if (isNotDealUsage(ioState.usage)) {
            when (ioState.state.toInt()) {
                1 -> getString(R.string.detail_io_open)
                else -> getString(R.string.detail_io_close)
            }
        } else {
            when (ioState.state.toInt()) {
                1 -> getString(R.string.detail_io_on)
                else -> getString(R.string.detail_io_off)
            }
        }
    }

    // Door inputs are the IO usages 1, 3, 11, 14 and 46..50
    private fun isNotDoor(usage: Int): Boolean {
        // For example, usage 47 is a door (false), while 8 and 51 are not (true).
        return (usage < 46 && usage != 14 && usage != 11&& usage != 3&& usage != 1)
                || (usage > 50)
    }

    // These IO usages are shown as open/close instead of on/off
    private fun isNotDealUsage(usage: Int): Boolean {
        // Usage 8 also reads as open/close, even though isNotDoor does not treat it as a door.
        return (usage == 8 || usage == 11 || usage == 14 || (usage in 46..50))
    }

    private fun getLastDistanceStr(distance: String): String {
        return if (StringUtil.isEmpty(distance)) "-"
            else UnitUtils.getLastDistanceStr(context, distance.toFloat())
    }

    /**
     * The duration is parsed as seconds in a float and formatted by DateUtils with ":" as the
     * separator; an empty value gives "-".
     */
    private fun getLastTripDuration(duration: String): String {
        return if (StringUtil.isEmpty(duration)) "-"
            else DateUtils.getInstance().getSecond2Timestamp(duration.toFloat(), ":")
    }

    /**
     * Always five rows in this order; each empty field shows "-".
     */
    private fun detailCommonFromDayTrip(dayTrip: DayTrip): List<DetailCommon> {
        val detailList = ArrayList<DetailCommon>()
        detailList.add(DetailCommon(getString(R.string.detail_day_duration),
            getLastTripDuration(dayTrip.triptime)))
        detailList.add(DetailCommon(getString(R.string.detail_day_distance),
            getLastDistanceStr(dayTrip.distance)))
        detailList.add(DetailCommon(getString(R.string.detail_day_stop_count),
            getLastStr(dayTrip.stopcount)))
        detailList.add(DetailCommon(getString(R.string.detail_day_over_count),
            getLastStr(dayTrip.overspeedcount)))
        detailList.add(DetailCommon(getString(R.string.detail_day_maxspeed),
            getLastSpeedStr(dayTrip.maxspeed)))
        return detailList
    }

    /**
     * Each row's title is the localized usage name when the usage is nonzero and a matching
     * resource exists; otherwise it falls back to the name sent by the server.
     */
    private fun detailCommonFromIoState(ioStateList: List<IoState>): List<DetailCommon> {
        val detailList = ArrayList<DetailCommon>()
        for (ioState in ioStateList) {
            detailList.add(DetailCommon(if (ioState.usage == 0 || StringUtil.isEmpty(getIoUseStr(ioState.usage))) {
                ioState.name
            } else {
                getIoUseStr(ioState.usage)
            }, getIoState(ioState)))
        }
        return detailList
    }

    /**
     * Binds the title to the left text and the value to the right text, showing "-" for an empty
     * value.
     */
    private inner class DetailAdapter(context: Context, datas: List<DetailCommon>, itemLayoutId: Int)
        : CommonAdapter<DetailCommon>(context, datas, itemLayoutId){

        override fun convert(holder: ViewHolder?, detail: DetailCommon, position: Int) {
            holder?.convertView?.apply {
                val talLeft = findViewById<TextView>(R.id.tv_detail_left)
                talLeft.text = detail.title
                val talRight = findViewById<TextView>(R.id.tv_detail_right)
                talRight.text = if (StringUtil.isEmpty(detail.value)) "-" else detail.value
            }
        }
    }

    /**
     * The first call creates the adapter and attaches it to the list; later calls swap its data
     * and notify it. If the context is null, the adapter stays null and the next call tries again.
     */
    private fun setDetailAdapter(detailList: List<DetailCommon>) {
        if (mDetailAdapter == null) {
            mDetailAdapter = context?.let { DetailAdapter(it, detailList, R.layout.item_detail) }
            mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)?.adapter = mDetailAdapter

        } else {
            mDetailAdapter?.apply {
                this.setDatas(detailList)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Uses the Baidu lookup when the login version shows that map and its key is set, otherwise
     * the Google lookup when its key is set. The return inside let skips the fallback, so
     * OpenStreetMap is used only when the chosen key is empty.
     */
    private fun getAddressFromMap(latlngArr: List<String>, onAddressListener: OnAddressListener) {
        if (VersionHolder.login.showBaiduMap()) {
            ServerUtils.getInstance().baiduMapKey.let {
                if (StringUtil.isNotEmpty(it)) {
                    getAddressFromBdMap(latlngArr, it, onAddressListener)
                    return
                }
            }
        } else {
            ServerUtils.getInstance().googleMapKey.let {
                if (StringUtil.isNotEmpty(it)) {
                    getAddressFromGoogleMap(latlngArr, it, onAddressListener)
                    return
                }
            }
        }
        getAddressFromOpenstreetMap(latlngArr, onAddressListener)
    }

    /**
     * 开源地图
     * @param latlngArr 经纬度
     */
    private fun getAddressFromOpenstreetMap(latlngArr: List<String>, onAddressListener: OnAddressListener) {
        val httpService = HttpApi.instance.createOpenStreet()
        // Index 0 is latitude and index 1 is longitude; both are parsed as doubles.
        mAddressDisposable = httpService.getAddressFromOpenStreet(lat = latlngArr[0].toDouble(),
            lon = latlngArr[1].toDouble())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A missing display_name writes an empty string into the row.
                onAddressListener.setAddressFromMap(it.display_name ?: "")
            }) {
                // On failure, the row shows the connection-failed message instead of an address.
                onAddressListener.setAddressFromMap(context?.getString(R.string.playback_connect_fail).toString())
            }
        addSubscription(mAddressDisposable)
    }

    /**
     * google地图
     * @param latlngArr 经纬度
     */
    private fun getAddressFromGoogleMap(latlngArr: List<String>, googleMapKey: String, onAddressListener: OnAddressListener) {
        val httpService = HttpApi.instance.createGoogle()
        mAddressDisposable = httpService.getAddressFromGoogle(String.format("%s,%s",
            latlngArr[0], latlngArr[1]), googleMapKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the first result's formatted_address is used; with no results, the row gets
                // an empty string.
                onAddressListener.setAddressFromMap(it.results?.firstOrNull()?.formatted_address ?: "")
            }) {
                onAddressListener.setAddressFromMap(context?.getString(R.string.playback_connect_fail).toString())
            }
        addSubscription(mAddressDisposable)
    }

    /**
     * 百度地图
     * @param latlngArr 经纬度
     * @param baiduMapKey 百度地图key
     */
    private fun getAddressFromBdMap(latlngArr: List<String>, baiduMapKey: String, onAddressListener: OnAddressListener) {
        val httpService = HttpApi.instance.createBd()
        mAddressDisposable = httpService.getAddressFromBd(String.format("%s,%s",
            latlngArr[0], latlngArr[1]), ak = baiduMapKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A missing result writes an empty string into the row.
                onAddressListener.setAddressFromMap(it.result?.formatted_address ?: "")
            }) {
               onAddressListener.setAddressFromMap(context?.getString(R.string.playback_connect_fail).toString())
            }
        addSubscription(mAddressDisposable)
    }

    /**
     * All three lookups call this on the main thread, with the address or the failure text.
     */
    override fun setAddressFromMap(address: String) {
        refreshVisibleItem(address)
    }

    /**
     * Writes into the visible child at mCurrentAddressItem. It does nothing when the list has no
     * children, and nothing when that index is past the last child, because getChildAt then
     * returns null.
     */
    private fun refreshVisibleItem(address: String) {
        val detailListView = mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)
        if ((detailListView?.childCount ?: 0) == 0) {
            return
        }
        val convertView = mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)
            ?.getChildAt(mCurrentAddressItem)
        val talRight = convertView?.findViewById<TextView>(R.id.tv_detail_right)
        talRight?.text = address
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_vehicle_detail
    }
}
