/*
 * Focusable popup of radio buttons for picking the video aspect option, where each button's child
 * index is the option value.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

/**
 * 画面比例选择: 0 铺满, 1 16:9, 2 4:3, 3 原始比例; 选中项为保存的比例
 */
public class AspectRadioPopWnd extends PopupWindow {

    public AspectRadioPopWnd(Context context, OnAspectRadioClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_aspect_radio, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RadioGroup group = (RadioGroup) getContentView();
        ((RadioButton) group.getChildAt(SharedPreferencesUtil.getInstance().getVideoScale())).setChecked(true);
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // The value reported is the checked button's position in the group, and the popup then
            // closes.
            listener.onAspectRadioClick(radioGroup.indexOfChild(radioGroup.findViewById(checkedId)));
            dismiss();
        });
    }

    public interface OnAspectRadioClickListener {
        void onAspectRadioClick(int line);
    }
}
