/*
 * Turns a numeric login error code into the string resource id of the message to show for it.
 */
package com.symetia.ceibaii.common;

import com.symetia.ceibaii.R;

/**
 * 登录错误码 -> 提示文字
 */
public class ErrorCode {

    public static int parseCode(int errorCode) {
        switch (errorCode) {
            case -1:
                return R.string.login_error_server;
            case 201:
                return R.string.login_error_user;
            case 202:
                return R.string.login_error_password;
            case 203:
                return R.string.login_error_key;
            case 204:
                return R.string.verification_code_error_tip;
            case 205:
                return R.string.login_error_two_factor;
            // Any code not listed, 0 included, falls back to the generic login-failure text, so
            // every input gets a message.
            default:
                return R.string.login_error_failed;
        }
    }
}
