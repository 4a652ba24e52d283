/*
 * A ListView that measures itself to the full height of all its rows rather than to a bounded
 * height.
 */
package com.symetia.ceibaii.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

class MyListView: ListView {
    constructor(context: Context): this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int
                ):super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs,0)


    /**
     * Int.MAX_VALUE shr 2 fits in a MeasureSpec's 30 size bits, which the two mode bits would
     * otherwise overwrite. AT_MOST lets ListView sum its item heights up to that limit.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure with the largest possible height so every item is shown
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }


}
