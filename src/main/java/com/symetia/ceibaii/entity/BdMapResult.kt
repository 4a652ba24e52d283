/*
 * Address lookup reply made of a numeric status, a nested result that carries formatted_address,
 * and a message.
 */
package com.symetia.ceibaii.entity

class BdMapResult {
    var status:Int = 0

    var result:Result? = Result()
    class Result{
        var formatted_address:String = ""

        override fun toString(): String {
            return "Result(formatted_address='$formatted_address')"
        }
    }

    var message:String = ""

    override fun toString(): String {
        // The message field is left out of this string form.
        return "BdMapResult(status=$status, result=$result)"
    }
}
