/*
 * Reads the current process name from /proc. startBugly returns at once unless
 * VersionHolder.setup.uploadBuglyLog() is true; otherwise it collects the package name and the
 * process name.
 */
package com.symetia.ceibaii.utils

import android.content.Context
import android.text.TextUtils
import com.symetia.ceibaii.version.VersionHolder
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object BuglyUtil {

    fun startBugly(context: Context) {
        if (!VersionHolder.setup.uploadBuglyLog()) {
            return
        }

        var pkgname = context.packageName
        var bugName = getProcessName(android.os.Process.myPid())
    }

    /**
     * 获取进程的名字
     */
    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // /proc/<pid>/cmdline has no newline, so readLine returns its whole content, or null
            // if it is empty. Trimming characters <= ' ' strips the trailing NUL bytes.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        // Reached only after reading threw. The error is printed and the reader has already been
        // closed in finally.
        return null
    }
}
