/*
 * Shows one vehicle's recordings and GPS track for a single day. onCreate takes the day from the
 * gpsTime extra, or today when there is none, and builds that month's day buttons. loadDay then
 * requests the day's file list and, when the version shows playback GPS, the day's points. Every
 * server reply goes through answer, which parses it and drops a reply meant for a day that is no
 * longer selected. Each day gets its own TrackMapBDUtil. The seek bar counts seconds from the
 * track's first point, and clicking a file seeks the track to that file's start.
 */
package com.symetia.ceibaii.back.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.google.gson.Gson
import com.symetia.baidumapsdk.BDMapView
import com.symetia.baidumapsdk.TrackMapBDUtil
import com.symetia.ceibaii.R
import com.symetia.ceibaii.back.entity.BackVideoFile
import com.symetia.ceibaii.base.BaseActivity
import com.symetia.ceibaii.common.Constant
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.utils.MapManager
import com.symetia.ceibaii.utils.ServerUtils
import com.symetia.ceibaii.version.VersionHolder
import com.symetia.rmmapdemo.api.TrackInfoMap
import com.symetia.rmmapdemo.entity.RMGPSPoint
import com.symetia.rmmapdemo.entity.RMTrack
import com.symetia.rmmapdemo.utils.DateUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

/**
 * 视频回放: 一辆车一天的录像 (旧服务器: video dates / filelist; CB3: 月/日日历) 与当天的GPS轨迹回放.
 * Opens on the day of the popup's gpsTime; the month's days with recordings are marked.
 */
class PlaybackActivity : BaseActivity() {
    /**
     * isCb3Server decides which request set is used: CB3 requests key on vehicleId, the older
     * server's on id.
     */
    private val server = ServerUtils.getInstance()
    private lateinit var info: ConnectedCarInfoEntity
    private lateinit var mapView: BDMapView
    private lateinit var daysLayout: LinearLayout
    private lateinit var filesEmpty: TextView
    private lateinit var trackText: TextView
    private lateinit var playButton: Button
    private lateinit var speedButton: Button
    private lateinit var seekBar: SeekBar
    private lateinit var timeText: TextView
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Runs parallel to the adapter's rows: index i holds the full start time of row i, which the
     * click listener reads back.
     */
    private val fileStarts = ArrayList<String>()
    /**
     * Stays null until a day with GPS points is shown, and again after stopTrack; playOrPause and
     * playFrom do nothing while it is null.
     */
    private var track: TrackInfoMap? = null
    private var trackStart = 0      // 轨迹第一点的 secondTime, 进度条的 0
    /**
     * The selected day as yyyy-MM-dd. It is also the tag of that day's button and the midnight
     * that secondOfDay counts from.
     */
    private var day = ""
    private var playing = false
    /**
     * The playback multiplier, always 1, 2, 4 or 8.
     */
    private var speed = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)
        info = intent.getSerializableExtra(Constant.CONNECTED_CARINFO) as ConnectedCarInfoEntity
        daysLayout = findViewById(R.id.ll_playback_days)
        filesEmpty = findViewById(R.id.tv_playback_files_empty)
        trackText = findViewById(R.id.tv_playback_track)
        playButton = findViewById(R.id.btn_playback_play)
        speedButton = findViewById(R.id.btn_playback_speed)
        seekBar = findViewById(R.id.sb_playback)
        timeText = findViewById(R.id.tv_playback_time)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        val listView = findViewById<ListView>(R.id.lv_playback_files)
        listView.adapter = adapter
        listView.emptyView = filesEmpty
        // Turns the clicked row back into seconds since the selected day's midnight.
        listView.setOnItemClickListener { _, _, position, _ -> playFrom(secondOfDay(fileStarts[position])) }

        // The map goes in at index 0, so it sits under the frame's other children. Its onCreate,
        // onResume, onPause and onDestroy are forwarded from this activity's own lifecycle.
        mapView = MapManager().getRmMapView(this) as BDMapView
        findViewById<FrameLayout>(R.id.fl_playback_map).addView(mapView, 0)
        mapView.onCreate(savedInstanceState)
        // loadDay checks the same flag before asking for GPS, so a hidden map never receives a
        // track.
        if (!VersionHolder.tab.showPlaybackGps()) {
            findViewById<View>(R.id.fl_playback_map).visibility = View.GONE
            findViewById<View>(R.id.ll_playback_controls).visibility = View.GONE
        }
        playButton.setOnClickListener { playOrPause() }
        speedButton.text = getString(R.string.playback_speed, speed)
        speedButton.setOnClickListener { speedUp() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {
                // Seeks to the absolute second of the day, the first point's second plus the bar's
                // offset.
                track?.seekTrack(trackStart + bar.progress, !playing)
            }
        })

        val gpsTime = intent.getStringExtra(GPS_TIME)
        // Keeps the first ten characters, the yyyy-MM-dd part, of the popup's GPS time.
        val first = if (gpsTime != null && gpsTime.length >= 10) gpsTime.substring(0, 10)
        else DateUtils.second2Date(System.currentTimeMillis() / 1000, 0).substring(0, 10)
        // Must run before loadDay, because loadDay looks up and selects the button that loadMonth
        // has just added.
        loadMonth(first)
        loadDay(first)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        // The track is stopped before the map it draws on is destroyed.
        track?.stop(TRACK_ID)
        mapView.onDestroy()
        super.onDestroy()
    }

    /** 当月每天一个按钮; 有录像的天 activated, 选中的天 selected */
    private fun loadMonth(first: String) {
        // The first eight characters, "yyyy-MM-", which with a two-digit day give tags in the same
        // form as day, such as "yyyy-MM-05".
        val month = first.substring(0, 8)
        // The month's length (28 to 31) comes from a Calendar set to the first day's midnight.
        val count = Calendar.getInstance().apply { timeInMillis = DateUtils.date2Millisecond("$first 00:00:00") }
            .getActualMaximum(Calendar.DAY_OF_MONTH)
        // 40 dp converted to pixels, so each day button is square.
        val size = (40 * resources.displayMetrics.density).toInt()
        for (d in 1..count) {
            daysLayout.addView(TextView(this).apply {
                text = d.toString()
                tag = month + "%02d".format(d)
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.bg_playback_day)
                setOnClickListener { loadDay(tag as String) }
            }, LinearLayout.LayoutParams(size, size).apply { setMargins(2, 2, 2, 2) })
        }
        val begin = month + "01 00:00:00"
        val end = month + "%02d".format(count) + " 23:59:59"
        // Not tied to a day, so it applies whenever it arrives. Each returned date string marks
        // the button with that tag; a date with no button is ignored.
        val listener = answer(null) { dates ->
            for (i in 0 until dates.length()) daysLayout.findViewWithTag<View>(dates.getString(i))?.isActivated = true
        }
        if (server.isCb3Server) server.searchAllCalendarFromCb3(info.vehicleId, begin, end, ALL, listener)
        else server.getMonthFromServer(info.id, begin, end, listener)
    }

    /** 一天的录像与轨迹 */
    private fun loadDay(d: String) {
        // Clears the previous day's highlight before day changes.
        daysLayout.findViewWithTag<View>(day)?.isSelected = false
        day = d
        daysLayout.findViewWithTag<View>(day)?.let { v ->
            v.isSelected = true
            // Posted so that it runs after layout has given v its position. It scrolls the parent
            // so the chosen day sits three button widths from the left edge; for example, left 400
            // and width 80 scroll to 160.
            daysLayout.post { (daysLayout.parent as View).scrollTo(v.left - v.width * 3, 0) }
        }
        title = "${info.name} $day"
        adapter.clear()
        fileStarts.clear()
        // Blanked so the empty list shows no "no recordings" text while the request is pending;
        // showFiles sets the text once a reply arrives.
        filesEmpty.text = ""
        // The old day's track and overlays are cleared before the new requests go out.
        stopTrack()
        val begin = "$day 00:00:00"
        val end = "$day 23:59:59"
        if (server.isCb3Server) {
            // Each CB3 entry lists one channel's files; they are flattened into (channel, begin,
            // end) triples, and a missing channelNo becomes 0.
            server.getVideoFileFromCb3(info.vehicleId, begin, end, ALL, answer(day) { data ->
                showFiles(Gson().fromJson(data.toString(), Array<BackVideoFile>::class.java)
                    .flatMap { f -> f.fileList.map { Triple(f.channelNo ?: 0, it.beginTime, it.endTime) } })
            })
        } else {
            // Each entry of the older server's reply is one file with chn, starttime and endtime.
            server.getFileListFromServer(info.id, begin, end, ALL_CHANNELS, answer(day) { data ->
                showFiles((0 until data.length()).map { i ->
                    data.getJSONObject(i).run { Triple(getInt("chn"), getString("starttime"), getString("endtime")) }
                })
            })
        }
        if (VersionHolder.tab.showPlaybackGps()) server.searchGpsDetail(info.id, begin, end, answer(day, ::showTrack))
    }

    /** 录像: 通道 (0起), 开始, 结束 */
    private fun showFiles(files: List<Triple<Int, String, String>>) {
        // Times are "yyyy-MM-dd HH:mm:ss" strings, so sorting them as text puts the files in time
        // order. Each row shows a 1-based channel and the HH:mm:ss part of each time.
        for ((chn, start, end) in files.sortedBy { it.second }) {
            adapter.add(getString(R.string.playback_file_item, chn + 1, start.substring(11), end.substring(11)))
            // Added in the same order as the row, so index i in fileStarts and index i in the
            // adapter describe the same file.
            fileStarts.add(start)
        }
        filesEmpty.setText(R.string.playback_no_recordings)   // shown only while the list is empty
    }

    private fun showTrack(data: JSONArray) {
        val points = (0 until data.length()).map { i ->
            data.getJSONObject(i).run {
                RMGPSPoint(getDouble("lat"), getDouble("lng")).also {
                    it.speed = getDouble("speed").toFloat()
                    it.direction = optInt("direction")
                    it.gpsTime = getString("gpstime")
                    // secondTime is counted from the selected day's midnight, so a point at
                    // 08:30:15 gets 30615.
                    it.secondTime = secondOfDay(it.gpsTime)
                }
            }
        }
        trackText.visibility = if (points.isEmpty()) View.VISIBLE else View.GONE
        if (points.isEmpty()) return
        // The seek bar spans the first to the last point. For example, 08:00:00 (28800) to
        // 09:30:00 (34200) gives max 5400.
        trackStart = points[0].secondTime
        seekBar.max = points.last().secondTime - trackStart
        timeText.text = points[0].gpsTime.substring(11)
        // one per day: a stopped TrackMapBDUtil keeps its old points and no longer centres the map
        track = TrackMapBDUtil(this, mapView).apply {
            // Track line width 5, with a separate colour for the part already played.
            addTrack(RMTrack(TRACK_ID, info.name, info.id, points, TRACK_COLOR, 5, PLAYED_COLOR))
            prepare(TRACK_ID, true)
            setOnUpdateTrackTimeListener { gps ->
                runOnUiThread {
                    // The listener is wrapped in runOnUiThread because it may be called off the
                    // main thread. Each point it reports moves the bar and the time label.
                    seekBar.progress = secondOfDay(gps.mGpsTime) - trackStart
                    timeText.text = gps.mGpsTime.substring(11)
                    if (seekBar.progress == seekBar.max) { // 终点: 轨迹已停
                        playing = false
                        playButton.setText(R.string.playback_play)
                    }
                }
            }
        }
    }

    private fun stopTrack() {
        track?.stop(TRACK_ID)
        track = null
        // Clearing the map removes the previous day's overlays before another TrackMapBDUtil is
        // built.
        mapView.baiduMap.clear()
        trackText.visibility = View.GONE
        playing = false
        playButton.setText(R.string.playback_play)
        seekBar.progress = 0
        timeText.text = ""
    }

    private fun playOrPause() {
        // Does nothing when no track is shown.
        val t = track ?: return
        playing = !playing
        playButton.setText(if (playing) R.string.playback_pause else R.string.playback_play)
        if (playing) {
            t.play(0)
            // Checked after play(0): when the bar is at its end, both the bar and the track go
            // back to the first point before playback continues.
            if (seekBar.progress == seekBar.max) { // 在终点: 从头再播
                seekBar.progress = 0
                t.seekTrack(trackStart, false)
            }
            // For example, 4x gives 1000 / 4 = 250 ms per point.
            t.setSpeed(TRACK_ID, PERIOD / speed, false)
        } else {
            t.pause(TRACK_ID, true)
        }
    }

    private fun speedUp() {
        // Cycles 1, 2, 4, 8 and back to 1.
        speed = if (speed >= MAX_SPEED) 1 else speed * 2
        speedButton.text = getString(R.string.playback_speed, speed)
        // While paused, only the label changes; playOrPause applies the speed when playback
        // starts.
        if (playing) track?.setSpeed(TRACK_ID, PERIOD / speed, false)
    }

    /** 所选录像: 轨迹从它的开始时间播放 */
    private fun playFrom(second: Int) {
        val t = track ?: return
        seekBar.progress = second - trackStart
        // Playback is started first (that call may rewind from the end), and the seek comes after
        // it so that the file's start time is where playback ends up.
        if (!playing) playOrPause()
        t.seekTrack(second, false)
    }

    private fun secondOfDay(time: String) =
        ((DateUtils.date2Millisecond(time) - DateUtils.date2Millisecond("$day 00:00:00")) / 1000).toInt()

    /**
     * 回复的 data 数组在主线程交给 use (forDay 非空时只在仍是那天时); 失败提示 playback_connect_fail.
     * Success: errorcode 0 (old paths), 200 (/api paths), or code 200 (CB3).
     */
    private fun answer(forDay: String?, use: (JSONArray) -> Unit) = ServerUtils.OnHttpListener { msg ->
        val data = try {
            // A null body becomes an empty string, which fails to parse and leads to the failure
            // toast.
            val json = JSONObject(msg.msg ?: "")
            // "code" is read when present and "errorcode" otherwise; a missing value gives -1,
            // which counts as failure.
            val code = json.optInt(if (json.has("code")) "code" else "errorcode", -1)
            // msg.what must be 0 as well. A successful reply without a data array is treated as an
            // empty array, so use still runs.
            if (msg.what == 0 && (code == 0 || code == 200)) json.optJSONArray("data") ?: JSONArray() else null
        } catch (e: JSONException) {
            null
        }
        runOnUiThread {
            // Drops a reply for a day that has since been replaced by another choice.
            if (forDay != null && forDay != day) return@runOnUiThread
            if (data == null) showToast(getString(R.string.playback_connect_fail)) else use(data)
        }
    }

    companion object {
        private const val GPS_TIME = "gpsTime"
        private const val TRACK_ID = 1
        private const val TRACK_COLOR = 0xFF1E88E5.toInt()
        private const val PLAYED_COLOR = 0xFFFF0000.toInt()
        private const val ALL = "ALL"             // CB3: every storage type
        /**
         * The older server's file-list value for all channels.
         */
        private const val ALL_CHANNELS = "-1"
        private const val PERIOD = 1000           // TrackMapBDUtil: milliseconds per point at 1x
        private const val MAX_SPEED = 8

        /** 打开回放: 车辆与它的GPS时间 (yyyy-MM-dd HH:mm:ss), 其日期为回放的天 */
        @JvmStatic
        fun start(context: Context, info: ConnectedCarInfoEntity, gpsTime: String?) {
            // Both extras are read back in onCreate; a null gpsTime makes it open on today.
            context.startActivity(Intent(context, PlaybackActivity::class.java)
                .putExtra(Constant.CONNECTED_CARINFO, info).putExtra(GPS_TIME, gpsTime))
        }
    }
}
