package com.symetia.ceibaii.base

import android.view.View

/**
 * What each BaseDialogFragment supplies: its layout and view set-up, and its message-server
 * connect handling.
 */
interface IBaseDialog {
    fun bindLayout(): Int

    fun initViews(view: View?)

    fun dealConnectMsgServerSuccess()

    fun dealConnectMsgServerTimeOut()
}
