/*
 * Shows a dialog with a captured image under a license-text title and lets the user save the image
 * or cancel. The two-argument constructor stores both values in the arguments, and initViews reads
 * them back to fill the views. On save, the dialog dismisses first, copies the image to the media
 * store on an IO thread, and then calls TextUtils.saveCaptureImage with true. On cancel, it calls
 * the same method with false. onStart sizes the window each time the dialog becomes visible.
 */
package com.symetia.ceibaii.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.symetia.ceibaii.R
import com.symetia.ceibaii.activity.CeibaiiApp
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.utils.CeibaUtils
import com.symetia.ceibaii.utils.GlideUtils
import com.symetia.ceibaii.utils.TextUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class CaptureSaveDialogFragment() : BaseDialogFragment() {

    // The two values go in the arguments, which the system gives back when it creates the dialog
    // again (rotation, process restore) through the no-argument constructor.
    constructor(imgPath: String, carLicense: String) : this() {
        arguments = Bundle().apply { putString("imgPath", imgPath); putString("carLicense", carLicense) }
    }

    /**
     * These are read from the arguments on each access. requireArguments throws if no Bundle was
     * set, and a missing key yields an empty string.
     */
    val imgPath: String get() = requireArguments().getString("imgPath", "")
    val carLicense: String get() = requireArguments().getString("carLicense", "")

    override fun onStart() {
        super.onStart()

        // The width is 90% of the screen width, so a screen 1080 px wide gives a 972 px dialog. It
        // runs after super.onStart, which shows the dialog.
        val width = resources.displayMetrics.widthPixels * 0.9

        // The null-safe calls turn every step into a no-op when there is no dialog or window.
        val params = dialog?.window?.attributes
        params?.dimAmount = 0.5f
        params?.width = width.toInt()
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun bindLayout(): Int {
        return R.layout.map_capture_save_window
    }

    /**
     * view must be non-null, because both the cast below and view!! throw otherwise.
     */
    override fun initViews(view: View?) {
        (view?.findViewById<View>(R.id.pop_save_capture_title) as TextView).text = carLicense

        val mapCaptureSave: TextView = view!!.findViewById(R.id.map_capture_save)
        val mapSaveCaptureCancle: TextView = view.findViewById(R.id.map_save_capture_cancle)
        val imgView: ImageView = view.findViewById(R.id.pop_capture_image)
        GlideUtils.getInstance().loadUrlImage(context, imgPath, imgView)

        mapCaptureSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                // The callable returns 0 because RxJava 2 rejects a null result from fromCallable.
                // The subscriber ignores the value.
                val saveSubscription = Observable.fromCallable {
                    //保存图片到媒体库
                    CeibaUtils.saveImgToMediaStore(CeibaiiApp.getInstance().applicationContext, imgPath)
                    0
                }.subscribeOn(Schedulers.io())
                    .subscribe {
                        // There is no observeOn, so this runs on the IO thread as well, and only
                        // after saveImgToMediaStore has returned.
                        TextUtils.saveCaptureImage(CeibaiiApp.getInstance().applicationContext, imgPath, true)
                    }
                // The subscription is handed to the base class's addSubscription rather than kept
                // locally.
                addSubscription(saveSubscription)
            }
        })
        mapSaveCaptureCancle.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                dismiss()
                // Cancel skips the media store and calls saveCaptureImage with false directly on
                // the click thread.
                TextUtils.saveCaptureImage(CeibaiiApp.getInstance().applicationContext, imgPath, false)
            }

        })

    }
}
