/*
 * Numeric edit field that a length filter caps at six characters. After each text change, it calls
 * onComplete with the full text once the length reaches six, and onInput at any other length.
 * Deleting a digit from a complete code therefore reports onInput.
 */
package com.symetia.ceibaii.login.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 验证码输入框: a field of CODE_LENGTH digits that reports each edit and the complete code.
 */
class VerificationCodeInputView(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    var onInputListener: OnInputListener? = null

    /** 获取焦点 */
    val etFocus: Boolean
        get() = requestFocus()

    init {
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        inputType = InputType.TYPE_CLASS_NUMBER
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (text?.length == CODE_LENGTH) onInputListener?.onComplete(text.toString()) else onInputListener?.onInput()
    }

    interface OnInputListener {
        fun onComplete(code: String?)

        fun onInput()
    }

    private companion object {
        /**
         * Both the length filter and the completion check read this value, so the code length is
         * set in one place.
         */
        const val CODE_LENGTH = 6
    }
}
