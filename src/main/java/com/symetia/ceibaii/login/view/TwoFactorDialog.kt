/*
 * Shows a dialog where the user types a verification code and submits it with a button. The submit
 * button stays disabled until the input view reports a complete code through onComplete, and
 * onInput disables it again. Pressing it closes the keyboard and passes the stored code to
 * authenticationListener. The back button dismisses the dialog and calls backPrevious.
 */
package com.symetia.ceibaii.login.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.utils.InputMethodManagerUtils

class TwoFactorDialog : BaseDialogFragment(), VerificationCodeInputView.OnInputListener {

    var authenticationListener: AuthenticationListener? = null

    /**
     * Holds the last complete code; onInput does not clear it, but the submit button is disabled
     * while input is incomplete.
     */
    private var authenticationCode = ""

    override fun bindLayout(): Int {
        return R.layout.dialog_two_factor
    }

    override fun initViews(view: View?) {
        setOnClickListener()
        mContextView.findViewById<VerificationCodeInputView>(R.id.et_input).onInputListener = this
        mContextView.findViewById<ImageView>(R.id.iv_verify_code).apply { isEnabled = false }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContextView.findViewById<VerificationCodeInputView>(R.id.et_input).etFocus
    }

    private fun setOnClickListener() {
        mContextView.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
            authenticationListener?.backPrevious()
        }

        mContextView.findViewById<ImageView>(R.id.iv_verify_code).setOnClickListener {
            verifyCode()
        }

    }

    private fun verifyCode() {
        InputMethodManagerUtils.closeInputMethod(context, mContextView.findViewById<VerificationCodeInputView>(R.id.et_input))
        // Without a listener set, the code is dropped and nothing happens.
        authenticationListener?.authenticationCode(authenticationCode)
    }

    override fun onComplete(code: String?) {
        // A null code becomes the string "null" through toString.
        authenticationCode = code.toString()
        mContextView.findViewById<ImageView>(R.id.iv_verify_code).apply { isEnabled = true }
    }

    override fun onInput() {
        mContextView.findViewById<ImageView>(R.id.iv_verify_code).apply { isEnabled = false }
    }

    interface AuthenticationListener {
        fun authenticationCode(code: String)

        fun backPrevious()
    }

    companion object {
        private val TAG = TwoFactorDialog::class.java.simpleName

        /**
         * Returns a new instance on each call, not a shared one.
         */
        fun getInstance(): TwoFactorDialog {
            return TwoFactorDialog()
        }
    }
}
