/*
 * Shows a full-screen popup that pages through the pictures of a BackCapture, with a thumbnail
 * strip, and lets the user save or delete them. The constructor stores the capture and builds
 * everything at once through initViews. If no entry gives a usable picture path, a toast is shown
 * instead and no popup is built. The pager, thumbnail scroll view and popup fields are inherited
 * from BasePicPw, and the class itself is registered as the pager's page-change listener. Both
 * action buttons lead to dealCapture, which works through the picture files and then closes the
 * popup.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.SlipViewPageAdapter;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.base.BasePicPw;
import com.symetia.ceibaii.utils.CeibaUtils;
import com.symetia.ceibaii.utils.GlideUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.TextUtils;
import com.symetia.ceibaii.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CapturePopWindow extends BasePicPw {

    private static final String TAG = CapturePopWindow.class.getSimpleName();

    /**
     * Source for both the pictures on display and the later save or delete pass, which walks the
     * same picInfos array again.
     */
    private final BackCapture mBackCapture;

    public CapturePopWindow(Activity context, BackCapture picFileInfo) {
        super(context);
        mBackCapture = picFileInfo;
        initViews();
    }

    /**
     * Builds one ImageView and one path per usable entry, adding them together so that index i in
     * the pager and in the thumbnails is the same picture. For example, picInfos of ["a.bmp",
     * "dir/", null] yields one page and one thumbnail. The trailing-slash test calls charAt(length
     * - 1), so it expects a non-empty name.
     */
    public void initViews() {
        if (null == mBackCapture.picInfos || 0 == mBackCapture.picInfos.length) {
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.map_snapshot_tip_fail));
            return;
        }
        int channelLineCount = mBackCapture.picInfos.length;
        List<ImageView> mImageViews = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mPopViewer = inflater.inflate(R.layout.capture_image_viewer, null);
        LogUtils.INSTANCE.d(TAG, "capture mPopViewer");
        List<String> mLocalPath = new CopyOnWriteArrayList<>();
        for (int i = 0; i < channelLineCount; i++) {
            BackCapture.PicInfo cInfo = mBackCapture.picInfos[i];
            // Skip entries that only name a directory
            if (null != cInfo && cInfo.picName !=null && cInfo.picName.charAt(cInfo.picName.length() - 1) != '/') {
                ImageView imageView = new ImageView(getContext());
                GlideUtils.getInstance().loadLocalImage(cInfo.picName, imageView);
                mImageViews.add(imageView);
                mLocalPath.add(cInfo.picName);
            }
        }
        // The two lists grow together, so either size being zero means every entry was null,
        // nameless or a directory.
        if (mImageViews.size() == 0 || mLocalPath.size() == 0) {
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.map_snapshot_tip_fail));
            return;
        }

        mSlipViewPager = mPopViewer.findViewById(R.id.popup_capture_viewpager);
        mSlipViewPager.addOnPageChangeListener(this);

        SlipViewPageAdapter mViewPagerAdapter = new SlipViewPageAdapter(mImageViews);
        mSlipViewPager.setAdapter(mViewPagerAdapter);

        mHorizontalScrollView = mPopViewer.findViewById(R.id.pop_capture_imgScroll);
        LinearLayout thumbnailLayout = mPopViewer.findViewById(R.id.capture_layout_imgThumbnail);
        setThumbnailsAdapter(thumbnailLayout, inflater, true, mLocalPath);

        // The popup is focusable and ignores outside touches, so it closes only through the save
        // or delete handlers.
        mPopupCapture = new PopupWindow(mPopViewer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupCapture.setOutsideTouchable(false);
        mPopupCapture.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.select_device_bg));
        mPopupCapture.showAtLocation(mPopViewer, Gravity.CENTER, 0, 0);
        mPopupCapture.update();

        mPopViewer.findViewById(R.id.capture_saveImg).setOnClickListener(view -> {
            dealCapture(true);
        });

        mPopViewer.findViewById(R.id.capture_deleteImg).setOnClickListener(view -> {
            dealCapture(false);
        });
    }

    /**
     * Walks picInfos again rather than the filtered list and acts only on names containing ".bmp".
     * A save copies the file to the MediaStore on an IO thread and then calls
     * TextUtils.saveCaptureImage. With no observeOn, that call also runs off the main thread. A
     * delete runs right away on the calling thread, and its result is only logged. The popup is
     * dismissed at once, without waiting for pending saves.
     */
    private void dealCapture(boolean isSave) {
        if (null == mBackCapture || null == mBackCapture.picInfos) {
            LogUtils.INSTANCE.d(TAG, "null == mBackCapture || null == mBackCapture.picInfos");
            return;
        }
        for (int i = 0; i < mBackCapture.picInfos.length; i++) {
            BackCapture.PicInfo cInfo = mBackCapture.picInfos[i];
            if (null != cInfo && null != cInfo.picName && cInfo.picName.contains(".bmp")) {
                final String picName = cInfo.picName;
                if (isSave) {
                    Observable.fromCallable(() -> {
                        CeibaUtils.saveImgToMediaStore(getContext(), picName);
                        return 0;
                    }).subscribeOn(Schedulers.io()).subscribe(result -> TextUtils.saveCaptureImage(getContext(), picName, true));
                } else {
                    final File file = new File(cInfo.picName);
                    boolean isDelete = file.delete();
                    LogUtils.INSTANCE.d(TAG, "isDelete = " + isDelete);
                }

            }
        }
        mPopupCapture.dismiss();
    }
}
