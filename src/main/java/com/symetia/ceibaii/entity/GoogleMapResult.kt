/*
 * Address lookup reply with an error message and a list of results carrying formatted_address.
 */
package com.symetia.ceibaii.entity

import java.util.ArrayList

class GoogleMapResult {

    var error_message: String = ""
    val results: ArrayList<Result> = ArrayList()
    class Result{
        var formatted_address: String = ""
    }

}
