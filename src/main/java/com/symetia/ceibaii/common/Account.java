/*
 * A Parcelable value that carries a device's preview settings between screens: the name, the two
 * channel counts, the selected and visible channel masks as longs, the current channel and the
 * frame type. curChannel is the only field that can change after construction. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order through the public constructor, so changing either order alone makes the fields read wrong
 * values.
 */
package com.symetia.ceibaii.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频预览的设备信息: 设备名、通道数、显示的通道数、选中与可见通道位、焦点通道和画面布局
 */
public class Account implements Parcelable {
    private final String devName;
    private final int channelCount;
    private final int realChannelCount;
    private final long selectedChannels;
    /**
     * Not final, because the screen changes it through setCurChannel.
     */
    private int curChannel;
    private final long visibleChannels;
    private final int frameType;

    public Account(String devName, int channelCount, int realChannelCount, long selectedChannels,
                   int curChannel, long visibleChannels, int frameType) {
        this.devName = devName;
        this.channelCount = channelCount;
        this.realChannelCount = realChannelCount;
        this.selectedChannels = selectedChannels;
        this.curChannel = curChannel;
        this.visibleChannels = visibleChannels;
        this.frameType = frameType;
    }

    private Account(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in the same order that
        // writeToParcel writes the fields.
        this(in.readString(), in.readInt(), in.readInt(), in.readLong(), in.readInt(), in.readLong(), in.readInt());
    }

    public String getDevName() {
        return devName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getRealChannelCount() {
        return realChannelCount;
    }

    public long getSelectedChannels() {
        return selectedChannels;
    }

    public int getCurChannel() {
        return curChannel;
    }

    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }

    public long getVisibleChannels() {
        return visibleChannels;
    }

    public int getFrameType() {
        return frameType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devName);
        dest.writeInt(channelCount);
        dest.writeInt(realChannelCount);
        dest.writeLong(selectedChannels);
        dest.writeInt(curChannel);
        dest.writeLong(visibleChannels);
        dest.writeInt(frameType);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android uses this to rebuild an Account from a Parcel and to create typed arrays of it.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
