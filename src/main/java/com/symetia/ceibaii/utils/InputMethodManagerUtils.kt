/*
 * Hides the soft keyboard for the window that holds view; with a null context nothing happens.
 */
package com.symetia.ceibaii.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 输入法工具
 */
object InputMethodManagerUtils {

    fun closeInputMethod(context: Context?, view: View?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
