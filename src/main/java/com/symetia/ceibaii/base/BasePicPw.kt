/*
 * Base popup for a screenshot viewer: a strip of thumbnails in a HorizontalScrollView tied to a
 * ViewPager of full images. setThumbnailsAdapter inflates one thumbnail per image, loads it
 * through Glide from a local path or a URL, and keeps it in an array by index. Tapping a thumbnail
 * or selecting a pager page calls setImageBackground. That method moves the highlight and, after
 * layout, scrolls the strip toward the selected thumbnail. Subclasses must set mSlipViewPager and
 * mHorizontalScrollView before any thumbnail is tapped or highlighted.
 */
package com.symetia.ceibaii.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.viewpager.widget.ViewPager

import com.symetia.ceibaii.R
import com.symetia.ceibaii.utils.GlideUtils
import com.symetia.ceibaii.utils.LogUtils

/**
 * 截图相关view的设置
 *
 */
open class BasePicPw(var context: Context) : PopupWindow(), ViewPager.OnPageChangeListener {

    protected lateinit var mHorizontalScrollView: HorizontalScrollView
    protected lateinit var mSlipViewPager: ViewPager
    /**
     * Stays null until setThumbnailsAdapter runs, so earlier page changes do nothing.
     */
    private var mThumbnaiImageViews: Array<ImageView?>? = null
    protected lateinit var mPopupCapture: PopupWindow

    protected fun setThumbnailsAdapter(linearLayout: LinearLayout, inflater: LayoutInflater, isLocal: Boolean, urlStrs: List<String>) {
        // One slot per URL, filled in the same order, so slot i matches pager page i.
        mThumbnaiImageViews = arrayOfNulls(urlStrs.size)
        mThumbnaiImageViews?.run {
            for (i in 0 until urlStrs.size) {
                val captureView = inflater.inflate(R.layout.layout_thumbnails_item, linearLayout, false)
                captureView.findViewById<ImageView>(R.id.iv_capture).run {
                    // The size is fixed before Glide loads anything, so every thumbnail has the
                    // same box whatever the image size.
                    setImageViewSize(this)
                }

                if (isLocal) {
                    GlideUtils.getInstance().loadLocalImage(urlStrs[i], captureView.findViewById(R.id.iv_capture))
                } else {
                    GlideUtils.getInstance().loadUrlImage(context, urlStrs[i], captureView.findViewById(R.id.iv_capture))
                }
                this[i] = captureView.findViewById(R.id.iv_capture)
                captureView.findViewById<ImageView>(R.id.iv_capture).setOnClickListener {
                    // i is captured per loop pass, so each thumbnail opens its own page.
                    mSlipViewPager.currentItem = i
                    setImageBackground(this, i)
                }
                linearLayout.addView(captureView)
            }
            // The first thumbnail starts highlighted.
            setImageBackground(this, 0)
        }
    }

    /**
     * 动态设置ImageView背景
     *
     * @param intPosition position图片
     */
    internal fun setImageBackground(mThumbnaiImageViews: Array<ImageView?>, intPosition: Int) {

        //清除所有图片的背景
        for (imageView in mThumbnaiImageViews) {
            if (imageView != null) {
                // Color 0 is transparent, so this removes the previous highlight.
                imageView.setBackgroundColor(0)
            }
        }
        //设置选中位置的背景
        mThumbnaiImageViews[intPosition]?.apply {
            // Only the selected slot gets the highlight drawable; a null slot is skipped.
            setBackgroundResource(R.drawable.img_bg)
            //在这里等View加载完再调用
            mHorizontalScrollView.post { horizontalScrollViewLeftMove(this, intPosition) }
        }
    }

    private fun setImageViewSize(view: View) {
        val layoutParams = view.layoutParams
        // Width follows a 16:9 ratio from the dimen height; for example, a height of 90 px gives
        // 90 * 16 / 9 = 160 px.
        layoutParams.height = context.resources.getDimension(R.dimen.video_bottom_height).toInt()
        layoutParams.width = (layoutParams.height.toFloat() * 16 * 1.0f / 9).toInt()
        view.layoutParams = layoutParams
    }

    /**
     * 水平滑动ScrollView
     */
    internal  fun horizontalScrollViewLeftMove(imageView: ImageView, intPosition: Int) {
        //ScrollView宽度与图片宽度之差的一半
        val intHalfScrollViewWidth = (mHorizontalScrollView.width - imageView.width) / 2
        //目标滚动位置：图片居中后再偏移 intPosition 个图片宽度
        val intScrollX = imageView.left - intHalfScrollViewWidth + intPosition * imageView.width
        // Example: a 1000 px strip and 160 px thumbnails give half = 420; for position 2 with left
        // = 320, the target is 320 - 420 + 2 * 160 = 220.
        mHorizontalScrollView.smoothScrollTo(intScrollX, 0)
    }

    override fun onPageScrollStateChanged(index: Int) {
        LogUtils.d("onPageScrollStateChanged")
    }

    override fun onPageScrolled(index: Int, positionOffset: Float, positionOffsetPixels: Int) {
        LogUtils.d("onPageScrolled")
    }

    override fun onPageSelected(index: Int) {
        // Ignores page changes that arrive before the thumbnails exist.
        if (mThumbnaiImageViews != null) {
            setImageBackground(mThumbnaiImageViews!!, index)
        }
    }


}
