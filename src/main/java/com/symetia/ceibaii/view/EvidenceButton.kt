/*
 * A compound button that inflates evidence_button into itself and fills its text and image from
 * the EvidenceButton attributes set in XML. After construction, setText and getText both work on
 * that same TextView.
 */
package com.symetia.ceibaii.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.symetia.ceibaii.R

class EvidenceButton(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var mEvidenceText: TextView? = null
    private var mEvidenceIv: ImageView? = null

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        // defStyleAttr and defStyleRes are 0, so only attrs and the theme supply values. recycle
        // must come after the last read from typeArray.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.EvidenceButton, 0, 0)
        // Passing this as the root attaches the inflated views to this LinearLayout and returns
        // it, so the lookups below search this view.
        val view = LayoutInflater.from(context).inflate(R.layout.evidence_button, this)
        mEvidenceText = view.findViewById(R.id.evidence_btn_text)
        mEvidenceIv = view.findViewById(R.id.evidence_btn_img)
        // Either attribute may be absent, which leaves the text null or the image empty.
        val text = typeArray.getString(R.styleable.EvidenceButton_text)
        val imgDrawable = typeArray.getDrawable(R.styleable.EvidenceButton_img)
        mEvidenceText?.text = text
        mEvidenceIv?.setImageDrawable(imgDrawable)

        typeArray.recycle()
    }

    fun setText(text: String) {
        mEvidenceText?.text = text
    }

    fun getText(): String {
        // If the TextView were null, calling toString on the null text would give the string
        // "null".
        return mEvidenceText?.text.toString()
    }
}
