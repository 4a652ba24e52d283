/*
 * Dialog that sends typed text for one connected vehicle through ServerUtils.sendText. Empty input
 * stops with a toast. Otherwise the reply is parsed, a toast reports the outcome on the UI thread,
 * and only a success dismisses the dialog.
 */
package com.symetia.ceibaii.view

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.utils.ServerUtils
import com.symetia.ceibaii.utils.ToastUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 下发文字: a text for the vehicle's screen (CB3 servers, by the vehicle's numeric id). An empty
 * text is not sent; a sent text closes the dialog, a failed one keeps it for another try.
 */
class SendTextDialogFragment(var entity: ConnectedCarInfoEntity) : BaseDialogFragment() {

    override fun onStart() {
        super.onStart()
        // The width is 90 percent of the screen, e.g. 1080 px gives 972, and the height wraps the
        // content.
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun bindLayout(): Int {
        return R.layout.dialog_send_text
    }

    override fun initViews(view: View?) {
        mContextView.findViewById<TextView>(R.id.tv_send_text_title).text = entity.name
        val text = mContextView.findViewById<EditText>(R.id.et_send_text)
        mContextView.findViewById<View>(R.id.tv_send_text_cancel).setOnClickListener { dismiss() }
        mContextView.findViewById<View>(R.id.tv_send_text_send).setOnClickListener {
            // Only a completely empty field is blocked; input of spaces alone is still sent.
            if (text.text.isEmpty()) {
                showToast(getString(R.string.send_text_empty))
                return@setOnClickListener
            }
            ServerUtils.getInstance().sendText(entity.vehicleId, text.text.toString()) { msg ->
                // Success: code 200 (CB3)
                val sent = try {
                    // Success needs what equal to 0 and a JSON body whose code is 200. A null body
                    // becomes an empty string, which fails to parse and counts as a failure, as
                    // does any other parse error.
                    msg.what == 0 && JSONObject(msg.msg ?: "").optInt("code") == 200
                } catch (e: JSONException) {
                    false
                }
                // The callback may run off the main thread, so the toast and the dismiss are moved
                // onto it.
                baseActivity.runOnUiThread {
                    ToastUtils.getInstance().showToast(baseActivity, baseActivity.getString(if (sent) R.string.send_text_success else R.string.send_text_fail))
                    if (sent) dismiss()
                }
            }
        }
    }
}
