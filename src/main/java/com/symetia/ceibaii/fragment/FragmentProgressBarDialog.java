/*
 * A dialog fragment showing a fixed-size, centered, non-cancelable window inflated from a layout
 * resource. getInstance builds it as non-cancelable, and onCreate adjusts the screen density
 * before normal fragment setup. onCreateDialog then builds the window. The overridden dismiss and
 * show calls tolerate a detached fragment and a repeated show.
 */
package com.symetia.ceibaii.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.baselibary.utils.LogManager;

public class FragmentProgressBarDialog extends DialogFragment implements DialogInterface.OnKeyListener{

    private final static String TAG = "FragmentProgressBarDialog";
    boolean isNeed = true;

    public FragmentProgressBarDialog(){
        LogManager.d(TAG,"FragmentProgressBarDialog()");
    }

    /**
     * setCancelable(false) stops the back key from dismissing the dialog. An empty arguments
     * bundle is attached.
     */
    public static FragmentProgressBarDialog getInstance(){
        FragmentProgressBarDialog fragmentProgressBarDialog = new FragmentProgressBarDialog();
        fragmentProgressBarDialog.setCancelable(false);
        Bundle args = new Bundle();
        fragmentProgressBarDialog.setArguments(args);
        return fragmentProgressBarDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Density is adjusted before super.onCreate, so it is already in effect when
        // onCreateDialog reads dimensions.
        ScreenUtil.setCustomDensityByLongEdge(getActivity(), getActivity().getApplication());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreateDialog()");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        //获取布局视图
        View view = inflater.inflate(R.layout.fragment_login_dialog, null);

        // The given theme styles the bare Dialog. The inflated view becomes its entire content.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        //将布局设置给Dialog
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // Width and height come from the same dimension, so the window is square and its size is
        // set in resources.
        lp.width = (int)getResources().getDimension(R.dimen.progressbar_dialog_size);
        lp.height = (int)getResources().getDimension(R.dimen.progressbar_dialog_size);
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void dismiss() {
        // getFragmentManager is null when the fragment is not attached, and dismissing is then
        // skipped. When attached, dismiss routes to the state-loss variant, so it can run after
        // the host has saved its state.
        if(getFragmentManager() != null) {
            LogManager.d("ServerDialog", "dismiss");
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if(getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        LogManager.d("FragmentManager", tag);
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Removing this fragment first lets show run again on an instance that was already
            // added. Any exception, such as a commit after the host saved its state, is logged
            // instead of thrown.
            ft.remove(this).commit();
            super.show(manager,tag);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage());
        }

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back and home key events are reported as handled, so they do nothing while this listener
        // is attached to the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return false;
    }
}
