package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.widget.CheckedTextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.ChannelInfo;

import java.util.List;

/**
 * 抓拍通道列表: one row per channel (1-based numbers), the chosen row checked.
 */
public class MapCaptureListAdapter extends CommonAdapter<ChannelInfo> {
    private int mIndex;

    /**
     * @param type the list's use ("map_capture": the capture dialog of the map's vehicle popup)
     */
    public MapCaptureListAdapter(Context context, List<ChannelInfo> datas, String type) {
        super(context, datas, R.layout.item_map_capture);
    }

    /**
     * 选中的行
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    @Override
    public void convert(ViewHolder holder, ChannelInfo item, int position) {
        CheckedTextView row = (CheckedTextView) holder.getConvertView();
        row.setText(mContext.getString(R.string.capture_channel, item.getChannel()));
        row.setChecked(position == mIndex);
    }
}
