/*
 * Shows a searchable, sortable list of vehicles with a state icon, speed, GPS time and a looked-up
 * street address, and rebuilds it on a 15-second timer. The rows come from VehicleTreeUtils'
 * NODE_STATE_MAP, and the GPS data from its NODE_GPS_MAP. Startup, search, both sort toggles and
 * each timer tick all go through lastDataFromSort, which filters by the search text, orders the
 * nodes and hands them to setVehicleStateAdapter. VehicleCommonAdapter.convert binds each row and
 * either shows a cached address or starts a lookup through getAddressFromMap. Lookups are held in
 * mAddressDisposables and dropped whenever rows are rebound or the view is destroyed. The timer
 * stops on touch scroll, back, item click and onStop, and restarts when scrolling goes idle.
 */
package com.symetia.ceibaii.map.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import butterknife.OnClick

import com.symetia.rmmapdemo.entity.AlarmState
import com.symetia.ceibaii.R
import com.symetia.ceibaii.adapter.CommonAdapter
import com.symetia.ceibaii.adapter.ViewHolder
import com.symetia.ceibaii.base.BaseFragment
import com.symetia.ceibaii.entity.BdMapResult
import com.symetia.ceibaii.entity.GoogleMapResult
import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.entity.OpenStreetResult
import com.symetia.ceibaii.listener.BackHandleKeyDown
import com.symetia.ceibaii.network.HttpApi
import com.symetia.ceibaii.utils.ServerUtils
import com.symetia.ceibaii.tab.utils.TimeComparator
import com.symetia.ceibaii.tab.view.MainActivity
import com.symetia.ceibaii.utils.InputMethodManagerUtils
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.UnitUtils
import com.symetia.ceibaii.utils.VehicleTreeUtils
import com.symetia.ceibaii.version.VersionHolder
import com.symetia.rmmapdemo.utils.DateUtils
import com.symetia.rmmapdemo.utils.StringUtil
import com.symetia.ceibaii.entity.Node
import com.symetia.ceibaii.tab.utils.NameComparator

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

class FragmentVehicleState : BaseFragment() {

    /**
     * Created on the first setVehicleStateAdapter call only. Later calls swap the data into it, so
     * the header, scroll listener and adapter are attached to the ListView just once.
     */
    private var vehicleCommonAdapter: VehicleCommonAdapter? = null

    companion object {
        private val TAG = FragmentVehicleState::class.java.simpleName

        /**
         * Returns a new fragment with an empty argument Bundle; this class reads nothing from it.
         */
        fun getInstance(): FragmentVehicleState {
            val args = Bundle()

            val vehicleState = FragmentVehicleState()
            vehicleState.arguments = args
            return vehicleState
        }

        /**
         * The period, in seconds, of the interval in startLooperRefresh. Observable.interval also
         * waits one full period before its first tick, so the first automatic rebuild comes 15
         * seconds after a start.
         */
        private const val LOOPER_REFRSH_TIME = 15L
    }

    /**
     * Starts as TIME_DOWN, so the first build in initViews takes the time branch of
     * lastDataFromSort with TimeComparator(false).
     */
    private var sortType = SortType.TIME_DOWN
    /**
     * Stays non-null after dispose, which is why stopLooperRefresh checks isDisposed before
     * disposing.
     */
    private var mLooperDisposable: Disposable? = null
    /** The running address lookups, one per row that asked. */
    private val mAddressDisposables = CompositeDisposable()
    /**
     * Set true on TOUCH_SCROLL and false only on IDLE, so it stays true through a fling that
     * follows a drag. While it is true, convert starts no address lookups; refreshVisibleItem
     * makes up for them once scrolling stops.
     */
    private var scrollIsTouchScroll = false
    /**
     * Address cache keyed by node id, filled by lookup replies. An entry that is null or empty
     * counts as missing, so the next bind of that vehicle asks again.
     */
    private val locationMapFromDeviceId = HashMap<String, String>()

    /**
     * Casts context to MainActivity, so this fragment must be hosted there. The back key stops the
     * timer and posts AddOptionsFragment(null), the same as backPrevious; then the timer is
     * started.
     */
    override fun doBusiness() {
        (context as MainActivity).setBackHandleKeyDown(object : BackHandleKeyDown {
            override fun onKeyDownByFragment() {
                stopLooperRefresh()
                eventBusPost(MsgEvent.AddOptionsFragment(null))
            }
        })
        startLooperRefresh()
    }

    /**
     * Builds the list once from the current state map before any timer tick. The text watcher
     * rebuilds the list on every edit, so the list filters as the user types, and clearing the box
     * shows all vehicles again.
     */
    override fun initViews() {
        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
        mBaseView?.findViewById<EditText?>(R.id.et_carstate_search)?.imeOptions = EditorInfo.IME_ACTION_SEARCH
        mBaseView?.findViewById<EditText?>(R.id.et_carstate_search)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                editTextChange2Search()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                LogUtils.d(TAG, "beforeTextChanged()")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtils.d(TAG, "onTextChanged()")
            }
        })

        // Only an ENTER key-down with non-empty text is consumed. Editor actions that arrive
        // without a KeyEvent return false and leave the default handling in place.
        mBaseView?.findViewById<EditText?>(R.id.et_carstate_search)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN){
                    LogUtils.d(TAG, "onEditorAction(${event.keyCode})")

                    val searchText = mBaseView.findViewById<EditText>(R.id.et_carstate_search).text.toString()

                    if (StringUtil.isEmpty(searchText)){
                        return false
                    }

                    editTextChange2Search()
                    return true
                }
                return false
            }

        })
    }

    /**
     * Rereads the whole state map instead of filtering the rows already shown, so narrowing and
     * widening the search both work from the full set.
     */
    private fun editTextChange2Search() {
        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
    }

    /**
     * Each rebuild clears the pending lookups first. Otherwise replies for the old rows would keep
     * arriving after the rows are bound to new data.
     */
    private fun setVehicleStateAdapter(list: List<Node>) {
        // The running address lookups are cancelled before the rows are rebound; a rebound row
        // with no address yet asks again.
        mAddressDisposables.clear()
        // The adapter is only built while the fragment has a context; if context is null, the
        // field stays null and the next call tries again.
        if (vehicleCommonAdapter == null) {
            vehicleCommonAdapter = context?.let {
                VehicleCommonAdapter(
                    it, list, R.layout.item_vehicle_state)
            }
            mBaseView?.findViewById<ListView?>(R.id.lv_vehicle_state)?.adapter = vehicleCommonAdapter
            mBaseView?.findViewById<ListView?>(R.id.lv_vehicle_state)?.addHeaderView(ViewStub(context))
            // A drag stops the timer, so the list isn't reordered under the finger. When scrolling
            // goes idle, the rows now on screen get their addresses and the timer starts again.
            mBaseView?.findViewById<ListView?>(R.id.lv_vehicle_state)?.setOnScrollListener(object : AbsListView.OnScrollListener{
                override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    LogUtils.d(TAG, "onScroll")
                }

                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                    when(scrollState){
                        AbsListView.OnScrollListener.SCROLL_STATE_IDLE ->{
                            scrollIsTouchScroll = false
                            LogUtils.d("onScrollStateChanged", "滑动停止")

                            refreshVisibleItem(view)
                            startLooperRefresh()
                        }
                        AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ->{
                            scrollIsTouchScroll = true
                            LogUtils.d("onScrollStateChanged", "正在滑动...")
                            stopLooperRefresh()
                        }
                        AbsListView.OnScrollListener.SCROLL_STATE_FLING ->{
                            LogUtils.d("onScrollStateChanged", "滑动惯性")
                        }
                    }
                }

            })
        } else {
            // Reuses the existing adapter, so the ListView keeps its scroll position across timer
            // rebuilds.
            vehicleCommonAdapter?.setDatas(list)
            vehicleCommonAdapter?.notifyDataSetChanged()
        }
        // Set on every call so that the listener reads the list now shown. The header stub shifts
        // positions by one: a tap on the first vehicle gives position 1, which maps to list[0].
        mBaseView?.findViewById<ListView?>(R.id.lv_vehicle_state)?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                InputMethodManagerUtils.closeInputMethod(
                    context,
                    mBaseView?.findViewById<EditText?>(R.id.et_carstate_search))
                stopLooperRefresh()
                // Position 0 is the header stub
                eventBusPost(MsgEvent.AddOptionsFragment(list[position - 1]))
            }
        }
    }

    /**
     * Walks only the ListView's current child views, which are the on-screen rows. These may have
     * been bound during a touch scroll, when convert skipped the lookup.
     */
    private fun refreshVisibleItem(view: AbsListView?) {
        val childCount = view?.childCount ?: 0

        for (position in 0 until childCount){
            val locationTextView = view?.getChildAt(position)?.findViewById<TextView>(R.id.tv_state_location)
            // Only bound rows carry a Node tag; a node with no GPS info is passed over below. The
            // header stub has no location view, so it is skipped as well.
            if(null == locationTextView?.tag){
                LogUtils.d(TAG, "position == $position")
                continue
            }
            val node = locationTextView.tag as Node
            // Needs a GPS entry and at least one non-zero coordinate. Because of the ||, a point
            // with latitude 0.0 and longitude 12.5 is still looked up.
            VehicleTreeUtils.getInstance().NODE_GPS_MAP[node.id]?.let { gpsInfo ->
                if (0.0 != gpsInfo.latitude || 0.0 != gpsInfo.longitude) {
                    // The cached address is reused unless the node is flagged isRefreshGps. The
                    // flag is cleared before asking, so later binds use the cache once a reply has
                    // filled it.
                    if(!node.isRefreshGps() && !locationMapFromDeviceId[node.id].isNullOrEmpty()) {
                        locationTextView.text = locationMapFromDeviceId[node.id]
                        locationTextView.visibility = View.VISIBLE
                    } else {
                        LogUtils.d(TAG, "scrollIsTouchScroll == " + scrollIsTouchScroll + " , start showLocation")

                        node.setRefreshGps(false)
                        // Coordinates travel as strings. The OpenStreetMap path parses them back
                        // to Double, while the Google and Baidu paths join them as "lat,lng".
                        val locationArr = ArrayList<String>()
                        locationArr.add(gpsInfo.latitude.toString())
                        locationArr.add(gpsInfo.longitude.toString())
                        getAddressFromMap(locationArr, locationTextView, node.id)
                    }
                }
            }
        }
    }

    /**
     * Makes the location view visible at once; its text stays empty until a reply arrives. A
     * non-Baidu build uses Google when googleMapKey is set, and a Baidu build uses Baidu when
     * baiduMapKey is set. Any other case falls through to OpenStreetMap, for example a Baidu build
     * with an empty key.
     */
    private fun getAddressFromMap(latlngArr: List<String>, locationTextView: TextView, id: String) {
        locationTextView.visibility = View.VISIBLE

        if (!VersionHolder.login.showBaiduMap()) {
            val googleMapKey = ServerUtils.getInstance().googleMapKey
            if(StringUtil.isNotEmpty(googleMapKey)){
                getAddressFromGoogleMap(latlngArr, googleMapKey, locationTextView, id)
                return
            }
        } else {
            val baiduMapKey = ServerUtils.getInstance().baiduMapKey
            if(StringUtil.isNotEmpty(baiduMapKey)){
                getAddressFromBdMap(latlngArr, baiduMapKey, locationTextView, id)
                return
            }
        }

        // No usable map key: fall back to OpenStreetMap
        getAddressFromOpenstreetMap(latlngArr, locationTextView, id)
    }

    /** A reply reaches its row only while the row still shows that vehicle; a recycled row keeps its own text. */
    private fun showAddress(locationTextView: TextView, id: String, text: String?) {
        // The row's tag is set in convert to the Node it shows. If a row that asked for vehicle A
        // is recycled to show B, A's reply finds tag B and is dropped. The cache is still written
        // by the caller.
        if ((locationTextView.tag as? Node)?.id == id) locationTextView.text = text
    }

    /**
     * On success, shows display_name, or error when display_name is empty, and caches display_name
     * either way. On failure, shows playback_connect_fail and caches nothing, so the next bind
     * asks again.
     */
    private fun getAddressFromOpenstreetMap(latlngArr: List<String>, locationTextView: TextView, id: String) {
        mAddressDisposables.add(HttpApi.instance.createOpenStreet()
            .getAddressFromOpenStreet(lat = latlngArr[0].toDouble(), lon = latlngArr[1].toDouble())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object :io.reactivex.functions.Consumer<OpenStreetResult> {
                override fun accept(result: OpenStreetResult) {
                    showAddress(locationTextView, id, if (StringUtil.isEmpty(result.display_name)) result.error else result.display_name)
                    // Written even when the row has moved on to another vehicle, since the cache
                    // is keyed by vehicle id, not by row.
                    locationMapFromDeviceId[id] = result.display_name
                }
            },object :io.reactivex.functions.Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    showAddress(locationTextView, id, getString(R.string.playback_connect_fail))
                }
            }))
    }

    /**
     * An empty results list shows error_message and caches nothing. Otherwise the first result's
     * formatted_address is shown and cached.
     */
    private fun getAddressFromGoogleMap(latlngArr: List<String>, googleMapKey: String, locationTextView: TextView, id:String) {
        mAddressDisposables.add(HttpApi.instance.createGoogle()
            .getAddressFromGoogle(latlngArr[0] + "," + latlngArr[1], googleMapKey)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.functions.Consumer<GoogleMapResult> {
                override fun accept(result: GoogleMapResult) {
                    if (result.results.isEmpty()) {
                        showAddress(locationTextView, id, result.error_message)
                    } else {
                        showAddress(locationTextView, id, result.results[0].formatted_address)
                        locationMapFromDeviceId[id] = result.results[0].formatted_address
                    }
                }
            },
                object : io.reactivex.functions.Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        showAddress(locationTextView, id, getString(R.string.playback_connect_fail))
                    }
                }))
    }

    /**
     * Shows formatted_address, or message when it is empty. It caches formatted_address or ""
     * through orEmpty, and an empty entry is asked again on the next bind.
     */
    private fun getAddressFromBdMap(latlngArr: List<String>, baiduMapKey: String, locationTextView: TextView, id: String) {
        mAddressDisposables.add(HttpApi.instance.createBd()
            .getAddressFromBd(latlngArr[0] + "," + latlngArr[1], ak = baiduMapKey)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.functions.Consumer<BdMapResult> {
                override fun accept(result: BdMapResult) {
                    showAddress(locationTextView, id, if (StringUtil.isEmpty(result.result?.formatted_address)) result.message else result.result?.formatted_address)
                    locationMapFromDeviceId[id] = result.result?.formatted_address.orEmpty()
                }
            }, object : io.reactivex.functions.Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    showAddress(locationTextView, id, getString(R.string.playback_connect_fail))
                }
            }))
    }

    /**
     * Same exit path as the back key in doBusiness: stop the timer, then post
     * AddOptionsFragment(null).
     */
    @OnClick(R.id.iv_back_previous)
    fun backPrevious(view: View) {
        stopLooperRefresh()
        eventBusPost(MsgEvent.AddOptionsFragment(null))
    }

    /**
     * Empty text is ignored here, because the text watcher has already rebuilt the full list when
     * the box was cleared.
     */
    @OnClick(R.id.tv_search_btn)
    fun searchFromKey(view: View) {
        val searchText = mBaseView.findViewById<EditText>(R.id.et_carstate_search).text.toString()

        if (StringUtil.isEmpty(searchText)){
            return
        }

        editTextChange2Search()
    }

    /**
     * From either time mode the first tap gives PLATE_DOWN; after that each tap toggles between
     * PLATE_DOWN and PLATE_UP. The time arrow is reset and the plate arrow shows the new
     * direction.
     */
    @OnClick(R.id.tv_plate_sort_btn, R.id.iv_plate_sort_btn, R.id.ll_plate_sort_btn)
    fun sortByPlate(view: View) {
        sortType = when (sortType) {
            SortType.TIME_UP, SortType.TIME_DOWN -> SortType.PLATE_DOWN
            SortType.PLATE_DOWN -> SortType.PLATE_UP
            else -> SortType.PLATE_DOWN
        }

        mBaseView?.findViewById<ImageView?>(R.id.iv_sort_time)?.setImageResource(R.drawable.ic_arrow_default)
        mBaseView?.findViewById<ImageView?>(R.id.iv_sort_plate)?.setImageResource(
            if (sortType == SortType.PLATE_UP) R.drawable.ic_arrow_up
        else R.drawable.ic_arrow_down)

        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
    }

    /**
     * Sorts lastNodes in place with Collections.sort. Every caller passes a fresh toList() copy of
     * the map values, so the map itself is never reordered.
     */
    private fun lastDataFromSort(nodes: List<Node>) {
        val lastNodes =
            if (StringUtil.isNotEmpty(mBaseView.findViewById<EditText>(R.id.et_carstate_search).text.toString())) {
                searchDataByKey(mBaseView.findViewById<EditText>(R.id.et_carstate_search).text.toString(),
                    nodes)
            } else
                nodes

        if (sortType == SortType.PLATE_UP || sortType == SortType.PLATE_DOWN) {
            Collections.sort(lastNodes, NameComparator(sortType == SortType.PLATE_UP))
            setVehicleStateAdapter(lastNodes)
        } else {
            // Nodes with a GPS time are sorted; the rest follow unsorted
            val timeList = ArrayList<Node>()
            val noTimeList = ArrayList<Node>()
            val lastList = ArrayList<Node>()

            for (gpsNode in lastNodes){
                val gpsInfo = VehicleTreeUtils.getInstance().NODE_GPS_MAP[gpsNode.id]
                if (gpsInfo != null && 0L != gpsInfo.time){
                    timeList.add(gpsNode)
                } else {
                    noTimeList.add(gpsNode)
                }
            }

            Collections.sort(timeList, TimeComparator(sortType == SortType.TIME_UP))
            lastList.addAll(timeList)
            lastList.addAll(noTimeList)

            setVehicleStateAdapter(lastList)
        }
    }

    /**
     * Matches by case-insensitive substring on name, using Locale.ROOT, so "ab" matches "XAB12".
     * No match gives an empty list, and the list then shows no rows.
     */
    private fun searchDataByKey(keyStr: String, nodes: List<Node>): List<Node> {
        val searchList = ArrayList<Node>()
        for (node in nodes){
            if (node.name.lowercase(Locale.ROOT).contains(keyStr.lowercase(Locale.ROOT))){
                searchList.add(node)
            }
        }

        return searchList
    }

    /**
     * From either plate mode the first tap gives TIME_DOWN; after that each tap toggles, with
     * TIME_UP going to TIME_DOWN and TIME_DOWN going to TIME_UP. The plate arrow is reset to the
     * default.
     */
    @OnClick(R.id.tv_time_sort_btn, R.id.iv_time_sort_btn, R.id.ll_time_sort_btn)
    fun sortByTime(view: View) {
        sortType = when (sortType) {
            SortType.PLATE_UP, SortType.PLATE_DOWN -> SortType.TIME_DOWN
            SortType.TIME_UP -> SortType.TIME_DOWN
            else -> SortType.TIME_UP
        }

        mBaseView?.findViewById<ImageView?>(R.id.iv_sort_plate)?.setImageResource(R.drawable.ic_arrow_default)
        mBaseView?.findViewById<ImageView?>(R.id.iv_sort_time)?.setImageResource(
            if (sortType == SortType.TIME_UP) R.drawable.ic_arrow_up
        else R.drawable.ic_arrow_down)

        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_vehicle_state
    }

    private enum class SortType {
        PLATE_UP, PLATE_DOWN, TIME_UP, TIME_DOWN,
    }

    /**
     * Stops any running timer first, so repeated starts (one per idle scroll) never leave two
     * intervals running. Ticks arrive on the main thread, where the list is rebuilt.
     */
    private fun startLooperRefresh(){
        stopLooperRefresh()
        LogUtils.d(TAG, "looperRefresh start")
        mLooperDisposable = Observable.interval(LOOPER_REFRSH_TIME, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.functions.Consumer<Long> {
                override fun accept(aLong: Long) {
                    lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
                    LogUtils.d(TAG, "startLooperRefresh time == " + System.currentTimeMillis())
                }
            })
    }

    /**
     * Safe to call repeatedly; it only disposes a live subscription.
     */
    private fun stopLooperRefresh(){
        if(mLooperDisposable != null && !mLooperDisposable!!.isDisposed) {
            LogUtils.d(TAG, "looperRefresh stop")
            mLooperDisposable?.dispose()
        }
    }

    /**
     * Only the timer is stopped here; pending address lookups run on until the next rebind or
     * onDestroyView.
     */
    override fun onStop() {
        super.onStop()
        stopLooperRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A late reply must not reach the rows, or getString, of a list that is gone.
        mAddressDisposables.clear()
    }

    /**
     * An inner class, so convert can read scrollIsTouchScroll and locationMapFromDeviceId and call
     * getAddressFromMap on the fragment.
     */
    private inner class VehicleCommonAdapter(context: Context, datas: List<Node>, itemLayoutId: Int) :
        CommonAdapter<Node>(context, datas, itemLayoutId) {

        /**
         * Builds the title as name plus " -- " plus the speed, only when a GPS entry exists. The
         * speed is divided by 100 before formatting, so a stored 6500 is passed as 65.
         */
        override fun convert(holder: ViewHolder?, item: Node, position: Int) {
            holder?.convertView?.let { view ->
                (view.findViewById<ImageView>(R.id.iv_car_state)).setImageResource(
                    getIcon(item))
                val nodeBuilder = StringBuilder()
                nodeBuilder.append(item.name)

                // Row views are recycled, so name, time and location are reset first, also for a
                // vehicle with no GPS entry. This keeps another vehicle's values from showing
                // until this row's data is set.
                view.findViewById<TextView>(R.id.tv_state_name).text = item.name
                view.findViewById<TextView>(R.id.tv_state_time).text = ""
                view.findViewById<TextView>(R.id.tv_state_time).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_state_location).text = ""
                view.findViewById<TextView>(R.id.tv_state_location).visibility = View.GONE
                // This tag is what showAddress and refreshVisibleItem use to tell which vehicle
                // the row now shows.
                view.findViewById<TextView>(R.id.tv_state_location).tag = item
                VehicleTreeUtils.getInstance().NODE_GPS_MAP[item.id]?.let { gpsInfo ->
                    nodeBuilder.append(" -- ")
                        .append(UnitUtils.getLastSpeedStr(view.context, gpsInfo.speed / 100))


                    view.findViewById<TextView>(R.id.tv_state_name).text = nodeBuilder.toString()
                    // A time of 0 leaves the time view hidden. Any other value is formatted by
                    // second2Date as seconds.
                    if (0L != gpsInfo.time) {
                        view.findViewById<TextView>(R.id.tv_state_time).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_state_time).text =
                            DateUtils.second2Date(gpsInfo.time, 0)
                    }
                    // This return leaves convert itself, because let is inline. The location view
                    // stays hidden and empty when both coordinates are zero, or during a touch
                    // scroll until refreshVisibleItem runs.
                    if (0.0 == gpsInfo.latitude && 0.0 == gpsInfo.longitude || this@FragmentVehicleState.scrollIsTouchScroll) {
                        return
                    }

                    // Same cache-or-lookup rule as refreshVisibleItem, so a bound row and an idle
                    // refresh handle one vehicle the same way.
                    if(!item.isRefreshGps() && !locationMapFromDeviceId[item.id].isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.tv_state_location).text = locationMapFromDeviceId[item.id]
                        view.findViewById<TextView>(R.id.tv_state_location).visibility = View.VISIBLE
                    } else {
                        LogUtils.d(TAG, "scrollIsTouchScroll == " + this@FragmentVehicleState.scrollIsTouchScroll + " , start showLocation")

                        item.setRefreshGps(false)
                        val locationArr = ArrayList<String>()
                        locationArr.add(gpsInfo.latitude.toString())
                        locationArr.add(gpsInfo.longitude.toString())
                        getAddressFromMap(locationArr,
                            view.findViewById<TextView>(R.id.tv_state_location),
                            item.id)
                    }
                }
            }
        }

        /**
         * An olState of 1 with ALARM gives the warning icon, and an olState of 1 otherwise gives
         * the car icon. Any other olState gives the offline icon, whatever the alarm state.
         */
        private fun getIcon(node: Node): Int {
            val iconId: Int
            if (node.olState == 1) {
                iconId = if (node.alarmState == AlarmState.ALARM) {
                    R.drawable.car_warning_icon
                } else {
                    R.drawable.car_icon
                }
            } else {
                iconId = R.drawable.car_offline_icon
            }

            return iconId
        }
    }
}
