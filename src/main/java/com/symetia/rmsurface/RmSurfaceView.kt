/*
 * A compound view that inflates a fixed layout into itself, styles its channel and name labels
 * from XML attributes, and wraps a VideoSurfaceView. Everything is wired in init through
 * initViews, so the label fields and videoSurfaceView are set before any setter runs. Visibility
 * changes are copied to the inner surface. setSurfaceDimensionRatio rebuilds the constraints of
 * the view with id view so it sits below the channel label at an optional aspect ratio, and both
 * frame-colour methods replace the parent layout's background.
 */
package com.symetia.rmsurface

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

class RmSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    var layoutParent: ConstraintLayout? = null
    var channelTextView: TextView? = null
    var nameTextView: TextView? = null
    /**
     * Kept as a property because initViews reads it; it is declared above the init block, so it is
     * already assigned when init runs.
     */
    var attrs: AttributeSet? = attrs
    lateinit var videoSurfaceView: VideoSurfaceView

    fun setChannelTextView(channelStr: String) {
        channelTextView?.text = channelStr
    }

    fun setNameTextView(nameStr: String) {
        nameTextView?.text = nameStr
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        videoSurfaceView.visibility = visibility
    }


    init {
        initViews()
    }

    private fun initViews() {
        // With attachToRoot true the layout's children are added to this view and the returned
        // view is this view itself.
        var view = LayoutInflater.from(context).inflate(R.layout.rm_surfaceview,this,true)
        val attr = context.obtainStyledAttributes(attrs, R.styleable.RmSurfaceView, 0, 0)
        layoutParent = view.findViewById<ConstraintLayout>(R.id.rm_surfaceview)
        // A missing background colour defaults to 0, which is fully transparent; the label colours
        // below default to -0x1, opaque white.
        val bgColor = attr.getColor(R.styleable.RmSurfaceView_surfaceBgColor, 0)
        layoutParent?.setBackgroundColor(bgColor)
        channelTextView = view.findViewById<TextView>(R.id.rm_surface_channel)
        //通道显示字体颜色
        val channelColor = attr.getColor(R.styleable.RmSurfaceView_surfaceChannelColor, -0x1)
        channelTextView?.setTextColor(channelColor)
        //通道显示标题高度
        val channelHeight = attr.getDimension(R.styleable.RmSurfaceView_surfaceTitleHeight, 25.0f)
        // getDimension defaults are raw pixels, not dp, so without the attributes the title is 25
        // px tall and both labels are 12 px; the height is truncated to an int.
        channelTextView?.layoutParams?.height = channelHeight.toInt()
        //通道显示字体大小 单位像素
        val channelSize = attr.getDimension(R.styleable.RmSurfaceView_surfaceChannelSize, 12.0f)
        channelTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, channelSize)
        nameTextView = view.findViewById<TextView>(R.id.rm_surface_name)
        //名称显示字体颜色
        val nameColor = attr.getColor(R.styleable.RmSurfaceView_surfaceNameColor, -0x1)
        nameTextView?.setTextColor(nameColor)
        //名称显示字体大小 单位像素
        val nameSize = attr.getDimension(R.styleable.RmSurfaceView_surfaceNameSize, 12.0f)
        nameTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize)
        videoSurfaceView = view.findViewById<VideoSurfaceView>(R.id.rm_surface_view)
        // Recycled only after the last attribute read, since a TypedArray must not be read once
        // recycled.
        attr.recycle()
    }

    /**
     * Clones the current constraints, drops all of view's, then pins it to the parent's start, end
     * and bottom with its top under the channel label; a ratio such as "16:9" is applied only when
     * non-empty. layoutParent!! throws if it was never found.
     */
    fun setSurfaceDimensionRatio(dimensionRatio: String) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(layoutParent)
        constraintSet.clear(R.id.view)
        constraintSet.connect(R.id.view, ConstraintSet.START, layoutParent!!.id, ConstraintSet.START)
        constraintSet.connect(R.id.view, ConstraintSet.BOTTOM, layoutParent!!.id, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.view, ConstraintSet.END, layoutParent!!.id, ConstraintSet.END)
        constraintSet.connect(R.id.view, ConstraintSet.TOP, R.id.rm_surface_channel, ConstraintSet.BOTTOM)
        if (!TextUtils.isEmpty(dimensionRatio)) {
            constraintSet.setDimensionRatio(R.id.view, dimensionRatio)
        }
        constraintSet.applyTo(layoutParent)
    }

    fun restoreCheckedChannelFrameColor(drawableId: Int) {
        layoutParent?.setBackgroundResource(drawableId);
    }

    fun setCheckedChannelFrameColor(drawableId: Int) {
        layoutParent?.setBackgroundResource(drawableId);
    }
}
