/*
 * Gson fills this from JSON: a channel number and, under the fileList key, an array of file
 * entries with size, time range, type and id.
 */
package com.symetia.ceibaii.back.entity

import com.google.gson.annotations.SerializedName

class BackVideoFile {

    var channelNo: Int? = 0
    @SerializedName("fileList") var fileList: Array<FileList> = arrayOf()

    inner class FileList {
        var fileSize: Long = 0
        var beginTime: String = ""
        var endTime: String = ""
        var vodFileType: String = ""
        var storageType: String = ""
        var fileId: String = ""
    }
}
