/*
 * Encryption settings reply made of an error code and one Data block. That block holds a type,
 * keys read from the JSON names EncryptionKey and AESKey, and lists of AES and RSA secret keys.
 */
package com.symetia.ceibaii.entity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class EncryptEntity {

    var errorcode: Int = 0
    var data: Data = Data()

    inner class Data {
        var type: Int = 0
        @SerializedName("EncryptionKey")
        var encryptionKey: String = ""

        @SerializedName("AESKey")
        var aesKey: String = ""
        var aesSecretKey: ArrayList<AesSecretKey> = ArrayList()
        var rsaSecretKey: ArrayList<RsaSecretKey> = ArrayList()
    }

    /**
     * Unlike Data, this class is nested rather than inner, so it needs no outer instance.
     */
    class AesSecretKey {
        var aesSecretType: Int = 0
        var secretKey: String = ""
        var secretKeyIndex: String = ""
    }

    class RsaSecretKey {
        var secretKey: String = ""
        var secretKeyIndex: String = ""
    }
}
